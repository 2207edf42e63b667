/*
 * Shows and edits the user's profile. When the view is created, the stored currency list from
 * Prefs feeds the currency picker. A GET request then fills the text fields and selects the
 * profile's currency by matching its id against that same list, so the list must be loaded before
 * getProfile runs. Pressing update trims and checks the fields, reports the first empty one, and
 * otherwise posts them. When the reply parses, the full name that was sent is written back to
 * Prefs, which is where the header name is read on the next load.
 */
package com.app.umx.profile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.umx.CurrencyModal;
import com.app.umx.R;
import com.app.umx.SelectField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements View.OnClickListener {

    private EditText et_company_name, et_full_name, et_phone_number, et_email;
    private TextView tv_full_name;
    private EditText et_address, et_country, et_city, et_state, et_zip_code;
    private Button btn_update;
    /**
     * Picker filled with the same currencyList; the setSelection call in getProfile passes an
     * index computed over that list.
     */
    private SelectField et_currency;

    public EditProfileFragment() {
    }

    /**
     * Replaced in onCreateView by the list from Prefs. getProfile searches this same list, so it
     * and the picker's data must keep the same items in the same order.
     */
    private List<CurrencyModal> currencyList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        tv_full_name = view.findViewById(R.id.tv_full_name);
        et_company_name = view.findViewById(R.id.et_company_name);
        et_full_name = view.findViewById(R.id.et_full_name);
        et_phone_number = view.findViewById(R.id.et_phone_number);
        et_email = view.findViewById(R.id.et_email);
        et_currency = view.findViewById(R.id.et_currency);
        et_address = view.findViewById(R.id.et_address);
        et_country = view.findViewById(R.id.et_country);
        et_city = view.findViewById(R.id.et_city);
        et_state = view.findViewById(R.id.et_state);
        et_zip_code = view.findViewById(R.id.et_zip_code);
        btn_update = view.findViewById(R.id.btn_update);

        Prefs prefs = new Prefs(getActivity());
        // Loaded before getProfile starts, so the currency search in its callback sees the filled
        // list.
        currencyList = prefs.getCurrencies();
        et_currency.setData(currencyList);

        getProfile();

        btn_update.setOnClickListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.getString("image", null);
        return view;
    }

    private void getProfile() {
        new Network(getActivity()).executeGet(Network.U_GET_PROFILE, new VResponse() {
            @Override
            public void output(String response) {
                try {

                    Prefs prefs = new Prefs(getContext());
                    // The header name comes from Prefs, not from this response, so it shows the
                    // name last saved on the device.
                    tv_full_name.setText(prefs.getFullName());

                    // Fields are filled in order, and getString throws on a missing key. Fields
                    // after the first missing key keep their previous text, the currency lookup
                    // below is skipped, and the catch shows the error as a toast.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    et_company_name.setText(jsonObject.getString("company_name"));
                    et_full_name.setText(jsonObject.getString("full_name"));
                    et_phone_number.setText(jsonObject.getString("phone_no"));
                    et_email.setText(jsonObject.getString("email"));
                    et_address.setText(jsonObject.getString("streat_address"));
                    et_country.setText(jsonObject.getString("country"));
                    et_city.setText(jsonObject.getString("city"));
                    et_state.setText(jsonObject.getString("state"));
                    et_zip_code.setText(jsonObject.getString("zip"));

                    // Position of the profile's currency in the list, or the list size if absent
                    int currencyId = Integer.parseInt(jsonObject.getString("currency_id"));
                    int position = 0;
                    // With currency ids 5, 9, 12 and currency_id "9", the loop stops at position
                    // 1. With "7", no id matches and position ends at 3. A non-numeric id makes
                    // parseInt throw before this loop, which the catch turns into a toast.
                    for(CurrencyModal model : currencyList) {
                        if (currencyId == model.getId()) {
                            break;
                        }
                        position++;
                    }
                    et_currency.setSelection(position);

                } catch (Exception e) {
                    e.printStackTrace();
                    Ext.toast(getActivity(), e.getLocalizedMessage());
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Checks run in field order and stop at the first empty value; trimmed input made only of
        // spaces counts as empty. A null picker selection counts as no currency chosen. The
        // country field is filled by getProfile but is not read here.
        if (id == R.id.btn_update) {
            String company = et_company_name.getText().toString().trim();
            String full_name = et_full_name.getText().toString().trim();
            String phone = et_phone_number.getText().toString().trim();
            String email = et_email.getText().toString().trim();
            CurrencyModal currencyModal = (CurrencyModal) et_currency.getSelected();
            String address = et_address.getText().toString().trim();
            String city = et_city.getText().toString().trim();
            String state = et_state.getText().toString().trim();
            String zip = et_zip_code.getText().toString().trim();

            String error = null;
            if (company.isEmpty()) {
                error = "Please enter company name";
            } else if (full_name.isEmpty()) {
                error = "Please enter full name";
            } else if (phone.isEmpty()) {
                error = "Please enter phone number";
            } else if (email.isEmpty()) {
                error = "Please enter email address";
            } else if (currencyModal == null) {
                error = "Please select currency";
            } else if (address.isEmpty()) {
                error = "Please enter  your address";
            } else if (city.isEmpty()) {
                error = "Please enter your city";
            } else if (state.isEmpty()) {
                error = "Please enter your state";
            } else if (zip.isEmpty()) {
                error = "Please enter your zip code";
            }

            if (error != null) {
                Ext.toast(getActivity(), error);
            } else {
                // The second address line is always passed as an empty string from here.
                sendDetails(company, full_name, phone, email, currencyModal.getId(), address, "", city, state, zip);
            }
        }
    }

    private void sendDetails(String company, String fullname, String phone, String email,
                             int currencyId, String address, String address2,
                             String city, String state, String zip) {
        // Keys match the names in the profile GET response, including streat_address, so a value
        // saved here is read back under the same key.
        Map<String, String> map = new HashMap<>();
        map.put("company_name", company);
        map.put("full_name", fullname);
        map.put("phone_no", phone);
        map.put("email", email);
        map.put("currency_id", String.valueOf(currencyId));
        map.put("streat_address", address);
        map.put("streat_address_2", address2);
        map.put("city", city);
        map.put("state", state);
        map.put("zip", zip);

        new Network(getActivity()).executeObjectPost(Network.U_UPDATE_PROFILE, map,
                new VResponse() {
                    @Override
                    public void output(String response) {
                        try {
                            // The reply is parsed before anything is stored, so a non-JSON reply
                            // throws here and the saved full name stays unchanged.
                            JSONObject object = new JSONObject(response);
                            Prefs prefs = new Prefs(getActivity());
                            // The name saved is the value that was sent, not one taken from the
                            // reply. tv_full_name is set only in getProfile, so this callback does
                            // not refresh the header on this screen.
                            prefs.setFullName(fullname);
                            // If the message key is missing, this throws after the name has
                            // already been saved, and the exception text is toasted instead.
                            Ext.toast(getActivity(), object.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Ext.toast(getActivity(), e.getLocalizedMessage());
                        }
                    }
                }, true);
    }
}
