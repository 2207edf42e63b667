/*
 * Launch screen that fetches shared app data once, then routes the user on. A response whose
 * status is RC200 has its data object stored in Prefs as a JSON string, and the user then moves
 * on. Any other status shows the server message, and confirming it closes the app screen. A
 * response that cannot be parsed still moves on, leaving the stored data as it was. move() waits
 * two seconds, then opens MainActivity or LoginActivity depending on Prefs.isLogin().
 */
package com.app.umx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.app.classes.AlertDialogManager;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getData();
    }


    private void getData() {
        new Network(this).executeGet(Network.U_GET_DATA, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // The status is matched case-insensitively, so "rc200" also counts as success.
                    if (status.equalsIgnoreCase("RC200")) {
                        new Prefs(SplashActivity.this).setData(jsonObject.getJSONObject("data").toString());
                        move();
                    } else {
                        AlertDialogManager.showMessage(SplashActivity.this, jsonObject.getString("message"), new AlertDialogManager.OnDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }
                        }, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key lands here. The user is still sent on, so
                    // the splash never stays stuck on a bad response.
                    move();
                }
            }
        }, false);
    }

    private void move() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The login state is read when the delayed task runs, not when it is scheduled.
                if (new Prefs(getApplicationContext()).isLogin()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // The splash closes itself so Back from the next screen does not return to it.
                finish();
            }
        }, 2000);
    }
}
