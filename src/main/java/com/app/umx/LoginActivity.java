/*
 * Login screen that checks that email and password are non-blank, posts them to the login endpoint
 * and, on an RC200 reply, stores the returned token and username in Prefs before opening
 * MainActivity and closing itself. All taps go through the single onClick, which also toggles
 * password visibility and switches to the register or forgot-password screens. A Google sign-in
 * client is built in onCreate. Server error messages and parse exceptions are shown as toasts.
 */
package com.app.umx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.umx.password.ForgotPasswordActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back, img_eye;

    private EditText et_email, et_password;

    private Button btn_login;

    private TextView tv_forgot_password;

    private GoogleSignInClient mGoogleSignInClient;

    private GoogleSignInOptions mGoogleSignInOptions;

    private static int GOOGLE_SIGN_IN = 100;

    private LinearLayout cl_signup;

    private ConstraintLayout cl_eye;

    /**
     * True while the password is masked; each tap on cl_eye swaps the icon and input type, then
     * flips it.
     */
    private boolean hidePassword = true;

    /**
     * Callers may pass an application context, which cannot start an activity without
     * FLAG_ACTIVITY_NEW_TASK, so the flag is always set.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run right after setContentView, since it looks views up in that layout and the
        // listeners below use them.
        findViewById();

        cl_eye.setOnClickListener(this);
        cl_signup.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions);

    }

    /**
     * The reply must be JSON with a status string; only exactly RC200 counts as success, and
     * anything else shows the server's message field. A missing key such as data.token throws into
     * the catch and is shown as a toast, so nothing is saved.
     */
    private void doLogin(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        Network network = new Network(this);
        network.executeObjectPost(Network.U_LOGIN, params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("RC200")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        String full_name = jsonData.getString("username");
                        Ext.toast(getApplicationContext(), "Welcome, " + full_name);
                        Prefs prefs = new Prefs(getApplicationContext());
                        // The token is saved with the Bearer scheme passed to Prefs as a separate
                        // argument.
                        prefs.setToken("Bearer", jsonData.getString("token"));
                        prefs.setFullName(jsonData.getString("username"));
                        MainActivity.start(getApplicationContext());
                        // Finishing here means back navigation from MainActivity does not return
                        // to this login screen.
                        finish();

                    } else {
                        Ext.toast(getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Ext.toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }
        }, true);
    }

    private void findViewById() {
        img_back = findViewById(R.id.img_back);

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);

        cl_eye = findViewById(R.id.cl_eye);
        img_eye = findViewById(R.id.img_eye);

        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        btn_login = findViewById(R.id.btn_login);

        cl_signup = findViewById(R.id.cl_signup);

    }

    @Override
    public void onClick(View v) {
        // The ifs below are independent, but a view has one id, so at most one branch runs per
        // tap.
        int id = v.getId();

        if (id == R.id.cl_eye){
            if (hidePassword){
                img_eye.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_eye));
                et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                img_eye.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_eye_off));
                et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }

            hidePassword = !hidePassword;

            // Changing the input type can move the cursor; this puts it back after the last
            // character.
            et_password.setSelection(et_password.getText().length());
        }
        if (id == R.id.btn_login) {

            // Both values are trimmed, so whitespace-only input counts as empty and spaces around
            // the password are not sent.
            String email = et_email.getText().toString().trim();
            String password = et_password.getText().toString().trim();

            // When both fields are blank, both toasts are shown, one after the other.
            if (email.isEmpty() || password.isEmpty()) {
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter email address", Toast.LENGTH_SHORT).show();
                }
                if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_SHORT).show();
                }
            } else {
                doLogin(email, password);
            }
        }
        if (id == R.id.cl_signup) {
            RegisterActivity.start(getApplicationContext());
            // The login screen is finished, so returning to it means starting it again, as
            // RegisterActivity does through LoginActivity.start.
            finish();
        }
        if (id == R.id.tv_forgot_password) {
            ForgotPasswordActivity.start(getApplicationContext());
            finish();
        }
    }
}
