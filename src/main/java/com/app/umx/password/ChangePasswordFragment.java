/*
 * Lets a signed-in user change their password. The fragment inflates its layout, wires every
 * clickable view to one shared click handler, and on submit checks that the three fields are
 * non-empty before posting them to the change-password endpoint. A parsed response is shown as a
 * toast and the inputs are emptied through clear(). Three flags keep each field's masked or shown
 * state between taps. The logout icon asks for confirmation before clearing stored login data and
 * opening the login screen.
 */
package com.app.umx.password;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.classes.AlertDialogManager;
import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.umx.LoginActivity;
import com.app.umx.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Change-password screen. One click handler serves the submit button, the back and logout icons
 * and the three eye toggles, dispatching on view id.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    private EditText et_old_password, et_new_password, et_confirm_password;
    private Button btn_edit_password;
    private ImageView img_back, img_logout;
    private ImageView img_eye1, img_eye2, img_eye3;
    /**
     * Each flag is true while its field is treated as masked. It starts true and flips on every
     * tap of the matching eye container, so its current value picks which branch the next tap
     * takes.
     */
    private boolean hidePassword = true, hidePassword2 = true, hidePassword3 = true;
    /**
     * Taps are registered on these containers, not on the eye icons; the icons only have their
     * drawable swapped.
     */
    private ConstraintLayout cl_eye1, cl_eye2, cl_eye3;

    public ChangePasswordFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // framework adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        img_back = view.findViewById(R.id.img_back);
        img_logout = view.findViewById(R.id.img_logout);

        img_eye1 = view.findViewById(R.id.img_eye1);
        img_eye2 = view.findViewById(R.id.img_eye2);
        img_eye3 = view.findViewById(R.id.img_eye3);

        et_old_password = view.findViewById(R.id.et_old_password);
        et_new_password = view.findViewById(R.id.et_new_password);
        et_confirm_password = view.findViewById(R.id.et_confirm_password);

        btn_edit_password = view.findViewById(R.id.btn_edit_password);
        cl_eye1 = view.findViewById(R.id.cl_eye1);
        cl_eye2 = view.findViewById(R.id.cl_eye2);
        cl_eye3 = view.findViewById(R.id.cl_eye3);

        // Every listener is this fragment, so onClick must tell the sources apart by view id.
        img_back.setOnClickListener(this);
        img_logout.setOnClickListener(this);

        btn_edit_password.setOnClickListener(this);
        cl_eye1.setOnClickListener(this);
        cl_eye2.setOnClickListener(this);
        cl_eye3.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Values are trimmed, so input made only of spaces counts as empty. The checks run in
        // field order and only the first missing field is reported. The new and confirm values are
        // sent without being compared here.
        if (id == R.id.btn_edit_password) {
            String old_password = et_old_password.getText().toString().trim();
            String new_password = et_new_password.getText().toString().trim();
            String confirm_password = et_confirm_password.getText().toString().trim();

            String error = null;
            if (old_password.isEmpty()) {
                error = "Please enter old password";
            } else if (new_password.isEmpty()) {
                error = "Please enter new password";
            } else if (confirm_password.isEmpty()) {
                error = "Please enter confirm passowrd";
            }
            if (error != null) {
                Ext.toast(getActivity(), error);
            } else {
                updatePassword(old_password, new_password, confirm_password);
            }
        }

        // The first tap, with hidePassword true, shows the text as a visible password with the
        // ic_eye icon. The next tap restores the masked type and ic_eye_off, and later taps keep
        // alternating.
        if (id == R.id.cl_eye1) {
            if (hidePassword) {
                img_eye1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eye));
                et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                img_eye1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eye_off));
                et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            hidePassword = !hidePassword;
            // Moves the cursor to the end of the text after the input type change, so further
            // typing appends rather than inserting elsewhere.
            et_old_password.setSelection(et_old_password.getText().length());
        }

        // Same toggle as the old-password field, driven by hidePassword2 for the new-password
        // input.
        if (id == R.id.cl_eye2) {
            if (hidePassword2) {
                img_eye2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eye));
                et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                img_eye2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eye_off));
                et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            hidePassword2 = !hidePassword2;
            et_new_password.setSelection(et_new_password.getText().length());
        }

        // Same toggle again, driven by hidePassword3 for the confirm-password input.
        if (id == R.id.cl_eye3) {
            if (hidePassword3) {
                img_eye3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eye));
                et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                img_eye3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eye_off));
                et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            hidePassword3 = !hidePassword3;
            et_confirm_password.setSelection(et_confirm_password.getText().length());
        }

        if (id == R.id.img_back) {
            // Hands off to the host activity's back handling instead of removing the fragment
            // here.
            getActivity().onBackPressed();
        }

        if (id == R.id.img_logout) {
            // Only onPositiveClick is overridden, so nothing is cleared unless the user confirms.
            AlertDialogManager.showMessage(getActivity(),
                    "Are you sure you want to Logout?",
                    new AlertDialogManager.OnDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // Stored login data is cleared before the login screen is started.
                            Prefs prefs = new Prefs(getActivity());
                            prefs.logout();
                            LoginActivity.start(getActivity());
                        }
                    });
        }
    }

    /**
     * Called from the change-password response handler after the message is read. It empties all
     * three inputs but leaves the eye icons and flags as they are.
     */
    public void clear() {
        et_old_password.setText("");
        et_new_password.setText("");
        et_confirm_password.setText("");
    }

    private void updatePassword(String current, String newPass, String confirm) {
        // These keys are the request field names sent to the endpoint; renaming one changes what
        // the server receives.
        Map<String, String> map = new HashMap<>();
        map.put("current_password", current);
        map.put("new_password", newPass);
        map.put("new_confirm_password", confirm);

        // Posts the map; the reply reaches output as a raw string.
        new Network(getActivity()).executeObjectPost(Network.U_CHANGE_PASSWORD, map,
                new VResponse() {
                    @Override
                    public void output(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws if the reply has no message key. The catch then
                            // only prints the trace, so no toast appears and the fields keep their
                            // text.
                            String message = object.getString("message");
                            Ext.toast(getActivity().getApplicationContext(), message);
                            clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
    }
}
