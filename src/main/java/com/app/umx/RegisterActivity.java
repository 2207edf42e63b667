/*
 * Registration screen with ten required fields. The save button checks the fields in order and
 * reports the first missing one; when all are filled it posts them to the register endpoint and,
 * on an RC200 reply, stores the returned token and username in Prefs, opens MainActivity and shows
 * the server's message. The eye control toggles password visibility through its own listener,
 * while the back arrow and sign-in link both return to LoginActivity.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back, img_eye;

    private LinearLayout cl_signIn, cl_eye;

    private EditText et_full_name, et_password, et_company_name, et_phone_number, et_email,
            et_address, et_country, et_city, et_state, et_zip_code;

    private Button btn_save;

    /**
     * True while the password is masked; flipped after each toggle.
     */
    private boolean hidePassword = true;

    private Prefs prefs;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from an application context, as LoginActivity
     * does.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Views must be bound before the listeners below are attached to them.
        findViewById();

        prefs = new Prefs(this);

        // cl_eye has its own listener rather than going through onClick, which has no branch for
        // it.
        cl_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hidePassword) {
                    img_eye.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_eye_off));
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    img_eye.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_eye));
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }

                hidePassword = !hidePassword;

                // Puts the cursor back at the end after the input type change.
                et_password.setSelection(et_password.getText().length());
            }
        });

        img_back.setOnClickListener(this);
        cl_signIn.setOnClickListener(this);
        btn_save.setOnClickListener(this);

    }

    private void findViewById() {
        img_back = findViewById(R.id.img_back);
        img_eye = findViewById(R.id.img_eye);
        cl_eye = findViewById(R.id.cl_eye);

        cl_signIn = findViewById(R.id.cl_signIn);

        et_full_name = findViewById(R.id.et_full_name);
        et_password = findViewById(R.id.et_password);
        et_company_name = findViewById(R.id.et_company_name);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_email = findViewById(R.id.et_email);
        et_address = findViewById(R.id.et_address);
        et_country = findViewById(R.id.et_country);
        et_city = findViewById(R.id.et_city);
        et_state = findViewById(R.id.et_state);
        et_zip_code = findViewById(R.id.et_zip_code);

        btn_save = findViewById(R.id.btn_save);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_save) {
            // Every value is trimmed, so whitespace-only fields count as empty and the password
            // loses surrounding spaces.
            String full_name = et_full_name.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            String company_name = et_company_name.getText().toString().trim();
            String phone_number = et_phone_number.getText().toString().trim();
            String email = et_email.getText().toString().trim();
            String address = et_address.getText().toString().trim();
            String country = et_country.getText().toString().trim();
            String city = et_city.getText().toString().trim();
            String state = et_state.getText().toString().trim();
            String zip_code = et_zip_code.getText().toString().trim();

            // Stays null only when every field is filled; the chain sets just the first missing
            // field's message, so each tap's toast names one field.
            String message = null;

            if (full_name.isEmpty())
                message = "Please enter full name";
            else if (password.isEmpty())
                message = "Please enter password";
            else if (company_name.isEmpty())
                message = "Please enter company name";
            else if (phone_number.isEmpty())
                message = "Please enter phone number";
            else if (email.isEmpty())
                message = "Please enter email address";
            else if (address.isEmpty())
                message = "Please enter  your address";
            else if (country.isEmpty())
                message = "Please enter your country";
            else if (city.isEmpty())
                message = "Please enter your city";
            else if (state.isEmpty())
                message = "Please enter your state";
            else if (zip_code.isEmpty())
                message = "Please enter your zip code";

            if (message != null) {
                Ext.toast(getApplicationContext(), message);
            } else {
                sendDetails(full_name, password, company_name, phone_number, email, address, country, city, state, zip_code);
            }
        }
        // The sign-in link and the back arrow do the same thing: start a new login screen and
        // finish this one.
        if (id == R.id.cl_signIn) {
            LoginActivity.start(getApplicationContext());
            finish();
        }
        if (id == R.id.img_back) {
            LoginActivity.start(getApplicationContext());
            finish();
        }
    }

    /**
     * The request map carries every field, plus the endpoint name again under action; keys follow
     * the server's spelling, streat_address included. The one password fills both password and
     * conf_password, and the one address fills both street address keys.
     */
    private void sendDetails(String full_name, String password, String company_name, String phone_number, String email, String address, String country, String city, String state, String zip_code) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.U_REGISTER);
        params.put("full_name", full_name);
        params.put("password", password);
        params.put("conf_password", password);
        params.put("company_name", company_name);
        params.put("phone_no", phone_number);
        params.put("email", email);
        params.put("streat_address", address);
        params.put("streat_address_2", address);
        params.put("country", country);
        params.put("city", city);
        params.put("state", state);
        params.put("zip", zip_code);

        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("email", email);
        loginParams.put("password", password);

        Network network = new Network(this);
        network.executeObjectPost(Network.U_REGISTER, params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only status RC200 counts as success; any other reply shows its message
                    // field, and a reply missing status, data, token or username throws into the
                    // catch and is shown as a toast.
                    if (jsonObject.getString("status").equals("RC200")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        // Each call builds a fresh Prefs over the application context; the token
                        // is saved before the name is read, so a reply lacking username still
                        // leaves the token stored.
                        new Prefs(getApplicationContext()).setToken("Bearer", jsonData.getString("token"));
                        new Prefs(getApplicationContext()).setFullName(jsonData.getString("username"));
                        MainActivity.start(getApplicationContext());
                        // The server's message is shown even on success.
                        Ext.toast(getApplicationContext(), jsonObject.getString("message"));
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
}
