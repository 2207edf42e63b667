/*
 * Saves a red colour with saveRed, opens it for editing from the saved list in MainActivity,
 * changes its pigments and batch, then saves it under a new name. It then checks the server's
 * record and the refreshed list row. The add-pigment dialog is opened twice through btn_add: once
 * for a typed pigment and once for one picked from the saved list. Totals are checked after each
 * step as euros at rate 0.9.
 */
package com.app.umx.custom.edit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.umx.MainActivity;
import com.app.umx.R;
import com.app.umx.SelectField;
import com.app.umx.custom.list.SavedColorsTestBase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditCustomColorActivityTest extends SavedColorsTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsEditsAndSaves() throws Exception {
        saveRed();
        call("profile-update", server.user(EMAIL).put("currency_id", "2")); // Euro, rate 0.9
        MainActivity main = start(MainActivity.class);
        View list = openList(main);
        // The tap goes to the round button inside rb_edit, the view that carries the click.
        rows(list).getChildAt(0).findViewById(R.id.rb_edit).findViewById(R.id.ll_round_btn).performClick();
        Activity edit = next(main);
        RecyclerView rv = edit.findViewById(R.id.recycler_view);
        // Two rows are expected because the saved colour holds two pigments.
        waitUntil(() -> rv.getChildCount() == 2);
        assertEquals("2", text(edit, R.id.et_batch_amount));
        assertEquals("Kilogram (kg)", ((SelectField) edit.findViewById(R.id.sel_field_weight)).getSelected().toString());
        assertEquals("€94.50", text(edit, R.id.tv_approx_dollar));
        assertEquals("2000.00", text(edit, R.id.tv_total_grams));

        rv.getChildAt(1).findViewById(R.id.img_remove).performClick();
        // Removing the second pigment leaves Warm Red alone at 75%.
        assertEquals("75.00%", text(edit, R.id.tv_total_ratio));
        edit.findViewById(R.id.btn_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_pigment_name)).setText("Mix White");
        ((EditText) add.findViewById(R.id.et_cost_per_gram)).setText("0.01");
        ((EditText) add.findViewById(R.id.et_ink_ratio)).setText("15");
        add.findViewById(R.id.btn_add_pigment).performClick();
        edit.findViewById(R.id.btn_add).performClick();
        ((SelectField) add.findViewById(R.id.sel_choose_pigment)).setSelection(4); // Transparent White
        ((EditText) add.findViewById(R.id.et_cp_ink_ratio)).setText("10");
        add.findViewById(R.id.btn_add_pigment_from_list).performClick();
        ((EditText) edit.findViewById(R.id.et_batch_amount)).setText("99999999999");
        assertEquals("Please enter a valid batch amount", toast());
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.et_batch_amount)).setText("3");
        // For 3 kg, Warm Red 2250 g × 0.05, Mix White 450 g × 0.01 and Transparent White 300 g ×
        // 0.01 sum to 120, and × 0.9 gives €108.00, at 75 + 15 + 10 = 100%.
        assertEquals("100.00%", text(edit, R.id.tv_total_ratio));
        assertEquals("€108.00", text(edit, R.id.tv_approx_dollar));

        edit.findViewById(R.id.btn_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.et_name);
        // The save dialog opens with the current name filled in.
        assertEquals("My Red", name.getText().toString());
        name.setText("My Red 2");
        save.findViewById(R.id.btn_save).performClick();
        assertEquals("Custom colour updated", toast());
        waitUntil(edit::isFinishing);

        JSONObject saved = server.user(EMAIL).getJSONArray("custom_colors").getJSONObject(0);
        assertEquals("3", saved.getString("batch_amount"));
        // The unit is unchanged, so batch_weight stays 2.
        assertEquals("2", saved.getString("batch_weight"));
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < saved.getJSONArray("items").length(); i++) {
            JSONObject item = saved.getJSONArray("items").getJSONObject(i);
            items.add(item.getString("pigment_name") + " " + item.getString("pigment_id") + " " + item.getString("ink_ratio"));
        }
        // The typed pigment is saved with id -1, the chosen one keeps its id 5, and the removed
        // pigment is gone.
        assertEquals(List.of("Warm Red 2 75.0", "Mix White -1 15.0", "Transparent White 5 10.0"), items);
        List<String> row = texts(rows(openList(main)).getChildAt(0));
        // Texts 0 and 3 of the row are the name and the batch amount.
        assertEquals(List.of("My Red 2", "3"), List.of(row.get(0), row.get(3)));
    }
}
