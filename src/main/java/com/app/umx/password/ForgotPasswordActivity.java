/*
 * Takes an email, posts it to the forgot-password endpoint through Network, and shows the server's
 * reply as a toast. onCreate binds three views, and onClick sends the submit button through a
 * blank check to sendRequest and the back icon to LoginActivity. Neither exit returns to an
 * earlier screen on its own: each starts LoginActivity itself and then finishes.
 */
package com.app.umx.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.umx.LoginActivity;
import com.app.umx.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reset-password screen. Login was finished when this screen opened, so back and a successful
 * request both reopen login themselves.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back;

    private EditText et_email;

    private Button btn_submit;

    /**
     * Starting an activity from a context that is not an Activity, such as the application
     * context, needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Must run before the listeners are set below, or img_back and btn_submit are still null.
        findViewById();

        img_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Takes no arguments, so it overloads Activity.findViewById(int) rather than overriding it.
     */
    private void findViewById() {
        img_back = findViewById(R.id.img_back);
        et_email = findViewById(R.id.et_email);
        btn_submit = findViewById(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_submit) {
            // Trimmed, so an entry of only spaces counts as empty and sends no request.
            String email = et_email.getText().toString().trim();
            if (email.isEmpty()) {
                Ext.toast(getApplicationContext(), "Please enter email address");
            } else {
                sendRequest(email);
            }
        }
        // This is a separate if, not an else-if, but the ids differ, so at most one branch runs
        // per click.
        if (id == R.id.img_back) {
            LoginActivity.start(getApplicationContext());
            finish();
        }
    }

    /**
     * The server's message is shown for any status; only RC200 goes back to login.
     */
    private void sendRequest(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        new Network(this).executeObjectPost(Network.U_FORGOT_PASSWORD, params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The message is read before the status, so a reply without a message throws
                    // here and skips the status check.
                    Ext.toast(getApplicationContext(), jsonObject.getString("message"));
                    if (jsonObject.getString("status").equals("RC200")) {
                        LoginActivity.start(getApplicationContext());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Ext.toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }
        }, true);
    }
}
