/*
 * Builds Volley requests against SERVICE_URL plus an endpoint name, attaches the stored
 * authorization header, and queues them on AppController's request queue. A successful reply is
 * passed as text to the caller's VResponse and then checked for an expired-session status, while a
 * failed reply is only checked for HTTP 401. When either check fires, the stored login is cleared,
 * the login screen is started and the context, expected to be an Activity, is finished.
 */
package com.app.classes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.umx.LoginActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends authenticated requests through the shared Volley queue. Each call replaces the stored
 * callback, while its listeners dismiss the progress HUD that the call itself created.
 */
public class Network {
    public static final String TAG = "__DATA__";

    public static final String DOMAIN = "https://stage.backend.example/";
    /**
     * Not final, so reassigning it changes the base of every request built afterwards; endpoint
     * names are appended directly, so SERVICE_URL + U_LOGIN ends in "api/login".
     */
    public static String SERVICE_URL = DOMAIN + "api/";

    public static String U_REGISTER = "user-registration";
    public static String U_LOGIN = "login";
    public static String U_LOGOUT = "logout";
    public static String U_UPDATE_PROFILE = "profile-update";
    public static  String U_GET_DATA = "get-data";
    public static String U_GET_PROFILE = "get-profile";
    public static String U_CHANGE_PASSWORD = "change-password";
    public static String U_FORGOT_PASSWORD = "forgot-password";
    public static String U_SAVE_FCM = "fcm-id-update";
    public static String U_GET_COLOR = "get-colors";
    public static String U_COLORS_BY_SYSTEM_ID = "get-color-codes";
    public static String U_CREATE_CUSTOM_COLOR = "create-custom-color";
    public static String U_CREATE_CUSTOM_COLOR_SAVE = "save-custom-color";
    public static String U_EDIT_CUSTOM_COLOR = "edit-custom-color";
    public static String U_EDIT_CUSTOM_COLOR_SAVE = "update-custom-color";
    public static String U_DELETE_CUSTOM_COLOR = "delete-custom-color";
    public static String U_GET_CUSTOM_COLOR_LIST = "get-custom-color-list";

    private Context context;
    /**
     * Shared by every call on this instance: each execute method overwrites it, and each success
     * listener resets it to its own call's output before using it, so a reply reaches the callback
     * of the call that sent it even if another call started in between.
     */
    private VResponse vResponse;

    public Network(Context context) {
        this.context = context;
    }

    public void executeObjectPost(final String url, final Map<String, String> params, final VResponse output, final boolean isLoading) {
        vResponse = output;
        // One HUD per call, captured by that call's listeners; it is created even when isLoading
        // is false, but is then neither shown nor dismissed.
        final KProgressHUD progress = KProgressHUD.create(context);
        if (isLoading)
            progress.show();

        Log.d(TAG, SERVICE_URL+url);
        // The params map is copied into a new JSONObject here, so later changes to the map don't
        // reach the request body.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, SERVICE_URL+url, toJson(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                vResponse = output;
                if (isLoading)
                    progress.dismiss();

                // The callback runs before the session check, so it still receives an
                // expired-session reply before the login screen opens.
                vResponse.output(response.toString());
                checkSession(context, response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller's output is not invoked on failure; only the HUD is dismissed and the
                // 401 check runs.
                error.printStackTrace();
                if (isLoading)
                    progress.dismiss();
                checkSession(context, error);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {

                // Built each time Volley asks for headers, so the token is read from Prefs at that
                // moment rather than when the execute method was called.
                HashMap<String, String> headers = new HashMap<>();
                Prefs prefs = new Prefs(context);
                // The value is the stored token type, a space, then the token, e.g. type "Bearer"
                // and token "abc" give "Bearer abc".
                headers.put("Authorization", prefs.getTokenType() +" "+prefs.getToken());
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

// Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    public void executeGet(final String url, final VResponse output, final boolean isLoading) {
        vResponse = output;
        final KProgressHUD progress = KProgressHUD.create(context);
        if (isLoading)
            progress.show();

        Log.d(TAG, SERVICE_URL+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, SERVICE_URL+url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                vResponse = output;
                // Unlike the JSON methods, the GET callback runs before the HUD is dismissed.
                vResponse.output(response);
                if (isLoading)
                    progress.dismiss();
                // A GET reply that is not a JSON object makes the session check's parsing throw,
                // which it catches, so no logout happens.
                checkSession(context, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (isLoading)
                    progress.dismiss();
                checkSession(context, error);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                Prefs prefs = new Prefs(context);
                headers.put("Authorization", prefs.getTokenType() +" "+prefs.getToken());
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * A null map throws NullPointerException, which escapes since only JSONException is caught; a
     * JSONException from put stops the copy and returns the entries already added.
     */
    public JSONObject toJson(Map<String, String> params) {
        JSONObject temp = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                temp.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "JSON : "+temp.toString());
        return temp;
    }

    /**
     * Like executeObjectPost, but the caller picks the HTTP method and supplies the body as a
     * ready JSONObject, and the URL is not logged.
     */
    public void executePreparedObject(int requestMethod, final String url, final JSONObject params, final VResponse output, final boolean isLoading) {
        vResponse = output;
        final KProgressHUD progress = KProgressHUD.create(context);
        if (isLoading)
            progress.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(requestMethod, SERVICE_URL+url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                vResponse = output;
                if (isLoading)
                    progress.dismiss();
                vResponse.output(response.toString());
                checkSession(context, response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (isLoading)
                    progress.dismiss();
                checkSession(context, error);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                Prefs prefs = new Prefs(context);
                headers.put("Authorization", prefs.getTokenType() +" "+prefs.getToken());
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

// Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    public void checkSession(Context context, VolleyError error) {
        try {
            // networkResponse is null when no HTTP reply arrived, such as on a failed connection;
            // the resulting NullPointerException is caught and nothing else happens.
            if (error.networkResponse.statusCode==401) {
                Ext.toast(context, "Session expired, Please login again...");
                Prefs prefs = new Prefs(context);
                prefs.logout();
                // The cast below throws if context is not an Activity; the exception is caught,
                // but the logout and the login start above have already happened.
                LoginActivity.start(context);
                ((Activity)context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkSession(Context context, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // The reply must be a JSON object with a readable "status"; "RC300" in any letter case
            // counts as an expired session, while a missing field throws and is caught.
            if (jObj.getString("status").equalsIgnoreCase("RC300")) {
                Ext.toast(context, "Session expired, Please login again...");
                Prefs prefs = new Prefs(context);
                prefs.logout();
                LoginActivity.start(context);
                ((Activity)context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
