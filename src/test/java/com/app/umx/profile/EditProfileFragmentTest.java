/*
 * Robolectric test of the profile screen, the third bottom-navigation item. It loads the form from
 * get-profile and refuses a blank phone number. It then saves edits, including a new currency, and
 * checks them in prefs, in the stored user, in the currency symbol that get-colors returns and in
 * a reload of the form.
 */
package com.app.umx.profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.umx.AppTestBase;
import com.app.umx.MainActivity;
import com.app.umx.R;
import com.app.umx.SelectField;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditProfileFragmentTest extends AppTestBase {

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the profile item and waits for get-profile to fill the form. */
    private void openProfile(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.meow_navigation)).getChildAt(2).performClick();
        // A filled zip code is taken as the sign that get-profile has populated the form.
        waitUntil(() -> main.findViewById(R.id.et_company_name) != null && !text(main, R.id.et_zip_code).isEmpty());
    }

    @Test
    public void loadsChecksAndUpdatesProfile() throws Exception {
        login();
        // Reference data from get-data is stored in prefs before the activity starts.
        prefs().setData(getData().toString());
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.nestedscrollview).getVisibility() == View.VISIBLE);
        openProfile(main);
        assertEquals("Demo User", text(main, R.id.tv_full_name));
        assertEquals("Demo Inks Ltd", text(main, R.id.et_company_name));
        assertEquals("Sampleland", text(main, R.id.et_country));
        SelectField currency = main.findViewById(R.id.et_currency);
        // The selected currency comes from the profile loaded from the backend.
        assertEquals("US Dollar (USD)", currency.getSelected().toString());

        ((EditText) main.findViewById(R.id.et_phone_number)).setText(" ");
        ((EditText) main.findViewById(R.id.et_city)).setText("");
        main.findViewById(R.id.btn_update).performClick();
        // The toast names the phone number although the city is empty too.
        assertEquals("Please enter phone number", toast());

        ShadowToast.reset();
        ((EditText) main.findViewById(R.id.et_phone_number)).setText("5550199");
        ((EditText) main.findViewById(R.id.et_city)).setText("Newtown");
        ((EditText) main.findViewById(R.id.et_full_name)).setText("Dana Smith");
        // Index 1 of the currency list, which is stored as currency_id "2" and shows as Euro
        // (EUR).
        currency.setSelection(1);
        main.findViewById(R.id.btn_update).performClick();
        assertEquals("Profile updated successfully", toast());
        assertEquals("Dana Smith", prefs().getFullName());
        JSONObject user = server.user(EMAIL);
        assertEquals("Newtown", user.getString("city"));
        // The second address line, left untouched, is stored as an empty string.
        assertEquals("", user.getString("streat_address_2"));
        assertEquals("2", user.getString("currency_id"));
        // get-colors with -1 ids returns the user's currency symbol, so € shows the new currency
        // took effect.
        assertEquals("€", call("get-colors?system_id=-1&code_id=-1&page=1", null).getJSONObject("data").getString("currency_symbol"));

        // Opening the profile again reloads it from get-profile, so the name and currency are read
        // back from the backend.
        openProfile(main);
        assertEquals("Dana Smith", text(main, R.id.tv_full_name));
        assertEquals("Euro (EUR)", ((SelectField) main.findViewById(R.id.et_currency)).getSelected().toString());
    }
}
