/*
 * Firebase messaging service that keeps the device token in Prefs and turns incoming data messages
 * into system notifications. A new token is always stored and, when a user is logged in, posted to
 * the server. Incoming messages are ignored when no one is logged in; otherwise their image,
 * message, title and id fields are read, and the notification is built either at once or after
 * ImageDownloader fetches the image on a background thread. setMessage builds the notification,
 * its tap intent to MainActivity and its channel.
 */
package com.app.umx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Prefs prefs = new Prefs(getApplicationContext());
        // Stored even when logged out, so MainActivity.sendFCM finds it later and posts it then.
        prefs.setFCM(token);

        if (prefs.isLogin()) {

            Map<String, String> params = new HashMap<>();
            params.put("fcm_id", token);
            params.put("device_type", "0");

            Network network = new Network(this);
            network.executeObjectPost(Network.U_SAVE_FCM, params, new VResponse() {
                @Override
                public void output(String response) {
                }
            }, false);

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Used only for the log line; the JSON below is built from the same data map.
        String message1 = message.getData().toString();

        Log.d("__DATA__", ">> " + message1);

        Prefs prefs = new Prefs(getApplicationContext());
        if (!prefs.isLogin()) {
            Log.d("__DATA__", "Not logged in");
            return;
        }

        try {
            // All four keys must be present and id must parse as an int; otherwise getString or
            // parseInt throws, the exception is logged and no notification is shown.
            JSONObject jsonObject = new JSONObject(message.getData());
            String image = jsonObject.getString("image");
            String messageN = jsonObject.getString("message");
            String title = jsonObject.getString("title");
            int id = Integer.parseInt(jsonObject.getString("id"));

            // An empty image field skips the download and gives the text-only style.
            if (image.isEmpty()) {
                setMessage(title, messageN, null, id);
            } else {
                new ImageDownloader(getApplicationContext(), title, messageN, id).execute(image);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a 12-hour time with an AM/PM marker in the pattern shown and adds 15 minutes (1000 *
     * 60 * 15 = 900000 ms); a string that fails to parse falls back to the current time.
     */
    private long calcTime(String time) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        Date date;
        try {
            date = dateFormat.parse(time);
            Date now = new Date(date.getTime() + (1000 * 60 * 15));

            return now.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * Downloads the image off the main thread and hands the result to setMessage in onPostExecute,
     * which runs on the main thread; the message fields are fixed at construction.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        private Context ctx;
        private String title, message;
        private int id;

        public ImageDownloader(Context ctx, String title, String message, int id) {
            this.ctx = ctx;
            this.title = title;
            this.message = message;
            this.id = id;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            URL url = null;
            try {
                // Only the first argument is used as the URL.
                url = new URL(params[0]);

                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();

                connection.setDoInput(true);

                connection.connect();

                // try-with-resources closes the stream and the finally block disconnects whether
                // decoding succeeds or not; decodeStream returns null for data it cannot decode.
                try (InputStream inputStream = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any failure yields null, and setMessage then falls back to the text-only
            // notification instead of dropping the message.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            setMessage(title, message, bitmap, id);
        }
    }

    private void setMessage(String title, String message, Bitmap bitmap, int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", "notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire only once. The message id as request code gives
        // each message its own tap intent with its own extras; from Android 12 the intent must say
        // that it is immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The app logo serves as the large icon in both styles.
        Bitmap img = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.splash_logo);

        NotificationCompat.Builder notificationBuilder;

        // Without an image the full message is shown in BigTextStyle; with one, BigPictureStyle
        // shows the picture with the title and uses the message as summary.
        if (bitmap == null) {
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.splash_logo)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setLargeIcon(img)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_200))
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .setContentIntent(pendingIntent);
        } else {
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.splash_logo)
                            .setContentTitle(title)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_200))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setLargeIcon(img)
                            .setContentIntent(pendingIntent)
                            .setStyle(
                                    new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                                            .setBigContentTitle(title)
                                            .setSummaryText(message));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 (API 26); the channel is created on every
        // notification with the title as its name, and creating an existing channel id again does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Random random = new Random();
        // nextInt(9000) gives 0 to 8999, so the id falls in 1000 to 9999; each message gets its
        // own random id, and if two happen to match, the later notification replaces the earlier.
        int id_ = random.nextInt(9000) + 1000;

        notificationManager.notify(id_, notificationBuilder.build());
    }
}
