/*
 * Drives the create screen's add-pigment and save dialogs after opening it with system 1, code 1,
 * a batch of 2, 1000 g per unit, rate 0.9 and the euro sign. Rows are read flattened, four texts
 * per pigment, and totals as cost, ratio sum, total grams and whether the warning shows. Each
 * pigment's grams are its ratio times the batch times the unit weight, and its cost is grams times
 * cost per gram times the rate, shown in euros.
 */
package com.app.umx.custom.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.umx.AppTestBase;
import com.app.umx.R;
import com.app.umx.SelectField;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateCustomColorActivityTest extends AppTestBase {
    private CreateCustomColorActivity a;

    /** Logged in, get-data stored (without saved pigments when asked), opened as ColorFragment's + does. */
    private void open(boolean pigments) throws Exception {
        login();
        JSONObject data = getData();
        if (!pigments) {
            data.remove("color_pigments_list");
        }
        prefs().setData(data.toString());
        // start only records an Intent on the application. The test picks that Intent up and
        // builds the activity from it, so the activity reads exactly the extras that start packs.
        CreateCustomColorActivity.start(RuntimeEnvironment.getApplication(), 1, 1, 2, 1000.0, 0.9, "\u20ac");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        a = Robolectric.buildActivity(CreateCustomColorActivity.class, intent).setup().get();
        // Twelve texts are the three base pigments of Signal Red, four texts each.
        waitUntil(() -> rows().size() == 12);
    }

    private void settle() {
        waitUntil(() -> true);
    }

    private List<String> rows() {
        return texts(a.findViewById(R.id.recycler_view));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<String> totals() {
        return Arrays.asList(text(R.id.tv_approx_dollar), text(R.id.tv_total_ratio), text(R.id.tv_total_grams),
                a.findViewById(R.id.tv_warning).getVisibility() == View.VISIBLE ? "warning" : "");
    }

    private Dialog sheet(int button) {
        a.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    private String toastOf(Dialog d, int id) {
        ShadowToast.reset();
        d.findViewById(id).performClick();
        return toast();
    }

    @Test
    public void loadsBasePigmentsForCodeBatchAndWeight() throws Exception {
        open(true);
        assertEquals("Mixing formula for 2 Kilogram (kg) of \nSignal Red (PMS 185 C)", text(R.id.tv_results));
        assertEquals("Kilogram (kg)", ((SelectField) a.findViewById(R.id.sel_field_weight)).getSelected().toString());
        assertEquals("2", text(R.id.et_batch_amount));
        assertEquals(Arrays.asList("Warm Red", "75.0%", "1500.0000", "Buy", "Rubine Red", "12.5%", "250.0000", "Buy",
                "Process Yellow", "12.5%", "250.0000", "Buy"), rows());
        // €90.00 = 2000 g × 0.05 per gram × 0.9.
        assertEquals(Arrays.asList("\u20ac90.00", "100.00%", "2000.00", ""), totals());
    }

    @Test
    public void addsTypedAndSavedPigments() throws Exception {
        open(true);
        Dialog d = sheet(R.id.btn_add);
        type(d, R.id.et_pigment_name, "Mix White");
        type(d, R.id.et_cost_per_gram, "0.5");
        type(d, R.id.et_ink_ratio, "10");
        click(d, R.id.btn_add_pigment);
        assertFalse(d.isShowing());
        // 10% of 2000 g is 200 g, and 200 g × 0.5 × 0.9 adds €90. The ratios now sum to 110%,
        // which shows the warning.
        assertEquals(Arrays.asList("Mix White", "10.0%", "200.0000", "Buy"), rows().subList(12, 16));
        assertEquals(Arrays.asList("\u20ac180.00", "110.00%", "2200.00", "warning"), totals());

        d = sheet(R.id.btn_add);
        ((TabLayout) d.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(View.GONE, d.findViewById(R.id.ll_new_pigment).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_choose_pigment).getVisibility());
        ((SelectField) d.findViewById(R.id.sel_choose_pigment)).setSelection(3);
        // The pigment is chosen but its ratio is still empty, so the add is refused first.
        assertEquals("Please enter ink ratio", toastOf(d, R.id.btn_add_pigment_from_list));
        type(d, R.id.et_cp_ink_ratio, "5");
        click(d, R.id.btn_add_pigment_from_list);
        assertEquals(Arrays.asList("Reflex Blue", "5.0%", "100.0000", "Buy"), rows().subList(16, 20));
        // 5% of 2000 g is 100 g, and at 0.07 per gram × 0.9 that adds €6.30.
        assertEquals(Arrays.asList("\u20ac186.30", "115.00%", "2300.00", "warning"), totals());
    }

    @Test
    public void removesRowsAndRefusesToSaveNone() throws Exception {
        open(true);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // A second quick tap, before the list is laid out again, removes nothing more.
        list.getChildAt(0).findViewById(R.id.img_remove).performClick();
        list.getChildAt(0).findViewById(R.id.img_remove).performClick();
        settle();
        assertEquals(Arrays.asList("Rubine Red", "12.5%", "250.0000", "Buy", "Process Yellow", "12.5%", "250.0000", "Buy"),
                rows());
        // Two pigments of 250 g remain: 500 g × 0.05 × 0.9 = €22.50, at a 25% ratio sum.
        assertEquals(Arrays.asList("\u20ac22.50", "25.00%", "500.00", ""), totals());
        // Each remaining row is removed from the top, with a settle between taps so the list is
        // laid out again.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(0).findViewById(R.id.img_remove).performClick();
            settle();
        }
        assertTrue(rows().isEmpty());
        Dialog d = sheet(R.id.btn_save);
        type(d, R.id.et_name, "Nothing");
        // With no rows left, even a named save is refused.
        assertEquals("Please enter at least one pigment", toastOf(d, R.id.btn_save));
    }

    @Test
    public void newBatchOrWeightRedrawsGramsAndTotals() throws Exception {
        open(true);
        ((EditText) a.findViewById(R.id.et_batch_amount)).setText("");
        settle();
        assertTrue(text(R.id.tv_results).startsWith("Mixing formula for 1 Kilogram (kg)"));
        assertEquals("750.0000", rows().get(2));
        assertEquals(Arrays.asList("\u20ac45.00", "100.00%", "1000.00", ""), totals());

        ((SelectField) a.findViewById(R.id.sel_field_weight)).setSelection(0);
        settle();
        assertTrue(text(R.id.tv_results).startsWith("Mixing formula for 1 Gram (g)"));
        assertEquals("0.7500", rows().get(2));
        ((EditText) a.findViewById(R.id.et_batch_amount)).setText("4");
        settle();
        assertEquals("3.0000", rows().get(2));
        assertEquals(Arrays.asList("\u20ac0.18", "100.00%", "4.00", ""), totals());
    }

    @Test
    public void savesColourForUser() throws Exception {
        open(true);
        Dialog d = sheet(R.id.btn_save);
        type(d, R.id.et_name, "My Red");
        assertEquals("Custom colour saved", toastOf(d, R.id.btn_save));
        // The toast comes on the tap, but the screen finishes later, so finishing is polled.
        waitUntil(a::isFinishing);
        JSONObject saved = server.user(EMAIL).getJSONArray("custom_colors").getJSONObject(0);
        // batch_weight is stored as 2 for the kilogram unit, not as the 1000 g factor the screen
        // was opened with.
        assertEquals("My Red 2 2 1 1", saved.getString("name") + " " + saved.getString("batch_amount") + " "
                + saved.getString("batch_weight") + " " + saved.getString("system_id") + " " + saved.getString("code_id"));
        JSONArray items = saved.getJSONArray("items");
        assertEquals(3, items.length());
        JSONObject item = items.getJSONObject(0);
        // Items keep the base pigment's id, its colour code and the unconverted per-gram cost 0.05
        // rather than a euro figure.
        assertEquals("2 Warm Red #F9423A 0.05 75.0", item.getString("pigment_id") + " " + item.getString("pigment_name")
                + " " + item.getString("color_code") + " " + item.getString("cost") + " " + item.getString("ink_ratio"));
    }

    @Test
    public void emptyFieldsAndNoSavedPigmentGetTheirToasts() throws Exception {
        // Without color_pigments_list there is nothing to choose on the saved tab.
        open(false);
        Dialog d = sheet(R.id.btn_add);
        assertEquals("Please enter pigment name", toastOf(d, R.id.btn_add_pigment));
        type(d, R.id.et_pigment_name, "Mix White");
        assertEquals("Please enter cost per gram", toastOf(d, R.id.btn_add_pigment));
        type(d, R.id.et_cost_per_gram, "0.5");
        assertEquals("Please enter ink ratio", toastOf(d, R.id.btn_add_pigment));
        // A lone dot passes the empty checks but is not a number, so once every field is filled
        // the number check fires.
        type(d, R.id.et_cost_per_gram, ".");
        type(d, R.id.et_ink_ratio, "10");
        assertEquals("Please enter a valid number", toastOf(d, R.id.btn_add_pigment));
        ((TabLayout) d.findViewById(R.id.tabLayout)).getTabAt(1).select();
        type(d, R.id.et_cp_ink_ratio, "5");
        assertEquals("Please select pigment", toastOf(d, R.id.btn_add_pigment_from_list));
        // None of the refused adds changed the list.
        assertEquals(12, rows().size());
        // The save dialog refuses an empty name.
        assertEquals("Please enter name", toastOf(sheet(R.id.btn_save), R.id.btn_save));
    }
}
