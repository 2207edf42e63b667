/*
 * Main screen hosting four fragments behind a bottom navigation bar, with item ids 1 to 4 mapped
 * to color, custom color list, profile edit and password change. Each tap replaces the fragment in
 * frame_layout. On creation it also makes sure the Firebase messaging token is registered with the
 * server: a token already held in Prefs is posted directly, otherwise one is fetched first and the
 * method runs again.
 */
package com.app.umx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.umx.color.ColorFragment;
import com.app.umx.custom.list.CustomColorListFragment;
import com.app.umx.password.ChangePasswordFragment;
import com.app.umx.profile.EditProfileFragment;
import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private MeowBottomNavigation meowBottomNavigation;

    private Handler mHandler;

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK because callers pass application contexts.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FirebaseApp.initializeApp(this);

        meowBottomNavigation = findViewById(R.id.meow_navigation);

        MeowBottomNavigation.Model bm1 = new MeowBottomNavigation.Model(1, R.drawable.ic_color);
        MeowBottomNavigation.Model bm2 = new MeowBottomNavigation.Model(2, R.drawable.ic_bm2);
        MeowBottomNavigation.Model bm3 = new MeowBottomNavigation.Model(3, R.drawable.ic_bm3);
        MeowBottomNavigation.Model bm4 = new MeowBottomNavigation.Model(4, R.drawable.ic_key);

        meowBottomNavigation.add(bm1);
        meowBottomNavigation.add(bm2);
        meowBottomNavigation.add(bm3);
        meowBottomNavigation.add(bm4);

        meowBottomNavigation.setOnClickMenuListener(new MeowBottomNavigation.ClickListener() {
            @Override
            public void onClickItem(MeowBottomNavigation.Model item) {
                // The ids here must match those given to the Model entries above; an id with no
                // case does nothing.
                switch (item.getId()) {
                    case 1:
                        changeFragment(new ColorFragment());
                        break;
                    case 2:
                        changeFragment(new CustomColorListFragment());
                        break;
                    case 3:
                        changeFragment(new EditProfileFragment());
                        break;
                    case 4:
                        changeFragment(new ChangePasswordFragment());
                        break;
                }
            }
        });

        meowBottomNavigation.setOnShowListener(new MeowBottomNavigation.ShowListener() {
            @Override
            public void onShowItem(MeowBottomNavigation.Model item) {

            }
        });
        // Marks item 1 as selected; the matching fragment is then installed directly on the next
        // call, so the bar and the content agree at start.
        meowBottomNavigation.show(1, true);

        changeFragment(new ColorFragment());

        sendFCM();

    }

    /**
     * A new fragment instance is passed on each tap and replace drops the previous one, so a tab's
     * fragment state is not kept when the user comes back to it.
     */
    private void changeFragment(Fragment target) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.frame_layout, target);
        // commit() schedules the transaction rather than running it at once.
        fragmentTransaction.commit();
    }

    private void sendFCM() {
        Prefs prefs = new Prefs(this);

        // An empty stored token means none has been saved yet;
        // MyFirebaseMessagingService.onNewToken also fills this value.
        if (prefs.getFCM().isEmpty()) {
            FirebaseApp.initializeApp(this);
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed fetch is dropped without retry; the next launch, or a new token
                    // reaching the service, tries again.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = task.getResult();
                    prefs.setFCM(token);
                    // With the token now stored, the repeated call takes the else branch and posts
                    // it, as long as the token is non-empty.
                    sendFCM();
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("fcm_id", prefs.getFCM());
            // The same device_type value is sent by the messaging service, and the reply to this
            // post is ignored.
            params.put("device_type", "0");

            Network network = new Network(this);
            network.executeObjectPost(Network.U_SAVE_FCM, params, new VResponse() {
                @Override
                public void output(String response) {

                }
            }, false);
        }
    }

}
