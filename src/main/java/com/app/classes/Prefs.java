/*
 * Stores the login token, the user's name, the messaging token and a cached JSON blob in one
 * private SharedPreferences file, and parses lists of weights, currencies, pigments and color
 * systems from that blob. Every instance opens the same file, so values written through one are
 * read by any other. setData must run before the list getters return anything.
 */
package com.app.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.umx.CurrencyModal;
import com.app.umx.color.ColorSystemModal;
import com.app.umx.custom.PigmentModal;
import com.app.umx.custom.WeightModal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Prefs {

    private SharedPreferences pref;
    private Context context;
    /**
     * Reused by setFullName and logout; the other writers use a local editor.
     */
    private SharedPreferences.Editor editor;

    public Prefs(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences("_umx_app_", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Logged in means a non-empty stored token; logout removes it, which makes this false
        // again.
        return !pref.getString("token", "").isEmpty();
    }

    public void setToken(String tokenType, String token) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.putString("token_type", tokenType);
        editor.apply();
    }

    public String getToken() {
        return pref.getString("token","");
    }
    public String getTokenType() {
        return pref.getString("token_type","");
    }

    public Prefs setFullName(String fullName) {
        editor = pref.edit();
        editor.putString("fullname", fullName);
        editor.apply();
        // Returns this so calls can be chained.
        return this;
    }

    public String getFullName() {
        return pref.getString("fullname", "");
    }

    /**
     * The full name and the cached json_data survive logout; only the username, both token entries
     * and the messaging token are removed.
     */
    public void logout() {
        editor = pref.edit();
        editor.remove("username");
        editor.remove("token");
        editor.remove("token_type");
        editor.remove("firebase_token");
        editor.apply();
    }

    public void setFCM(String token) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firebase_token", token);
        editor.apply();
    }

    public String getFCM() {
        return pref.getString("firebase_token", "");
    }

    public List<WeightModal> getWeights() {
        List<WeightModal> weights = new ArrayList<>();

        try {
            // With nothing stored, the default "{}" has no "weights" array, so getJSONArray
            // throws, the catch logs it and an empty list is returned.
            JSONObject jsonObj = new JSONObject(pref.getString("json_data", "{}"));
            JSONArray jsWeights = jsonObj.getJSONArray("weights");
            // A bad entry throws out of the loop, so the list keeps only the entries parsed before
            // it; e.g. if the third entry lacks "symbol", two weights come back.
            for (int i = 0; i<jsWeights.length(); i++) {
                JSONObject obj = jsWeights.getJSONObject(i);
                // The label joins name and symbol, e.g. name "Gram" and symbol "g" give "Gram
                // (g)"; id and multiply are read as strings and then parsed, so both numeric and
                // quoted JSON values work.
                weights.add(new WeightModal(Integer.parseInt(obj.getString("id")), obj.getString("name")+" ("+obj.getString("symbol")+")", Double.parseDouble(obj.getString("multiply"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weights;
    }

    public List<CurrencyModal> getCurrencies() {
        List<CurrencyModal> currencies = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(pref.getString("json_data", "{}"));
            JSONArray jsCurrency = jsonObject.getJSONArray("currency_list");
            for (int i = 0; i<jsCurrency.length(); i++) {
                JSONObject obj = jsCurrency.getJSONObject(i);
                CurrencyModal item = new CurrencyModal(Integer.parseInt(obj.getString("id")), obj.getString("label"));
                currencies.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currencies;
    }

    public List<PigmentModal> getPigments() {
        List<PigmentModal> pigments = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(pref.getString("json_data", "{}"));
            JSONArray jsPigments = jsonObj.getJSONArray("color_pigments_list");
            for (int i = 0; i<jsPigments.length(); i++) {
                JSONObject obj = jsPigments.getJSONObject(i);
                double cost = 0.0;
                try {
                    // This inner catch turns a missing or non-numeric cost into 0.0 instead of
                    // dropping the pigment.
                    cost = Double.parseDouble(obj.getString("cost"));
                } catch (Exception e){}
                PigmentModal item = new PigmentModal(Integer.parseInt(obj.getString("id")), obj.getString("name"), obj.getString("color_code"), cost, obj.getString("buy_link"));
                pigments.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pigments;
    }

    public List<ColorSystemModal> getColorSystem() {
        List<ColorSystemModal> colors = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(pref.getString("json_data", "{}"));
            JSONArray jsSystems = jsonObject.getJSONArray("color_systems");
            for (int i = 0; i<jsSystems.length(); i++) {
                JSONObject obj = jsSystems.getJSONObject(i);
                colors.add(new ColorSystemModal(Integer.parseInt(obj.getString("id")), obj.getString("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return colors;
    }

    public void setData(String json) {
        SharedPreferences.Editor editor = pref.edit();
        // Overwrites the whole blob; the four list getters reparse it on every call.
        editor.putString("json_data", json);
        editor.apply();
    }

    public String getInfoJson() {
        // Reads info_json, which no method here writes.
        return pref.getString("info_json", "");
    }
}
