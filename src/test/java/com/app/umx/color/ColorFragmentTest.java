/*
 * Opens MainActivity with stored get-data against the test server and checks the colour screen
 * hosted in frame_layout: a carousel of colour cards and, for the selected card, a heading, an
 * approximate cost and the pigment rows. Every helper reads from main and screen, so open must run
 * first in each test. The filter sheet changes system, code, batch amount and weight unit, and the
 * tests follow those choices through to the heading, cost, rows, carousel and the extras handed to
 * the create screen.
 */
package com.app.umx.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.umx.AppTestBase;
import com.app.umx.MainActivity;
import com.app.umx.R;
import com.app.umx.SelectField;
import com.app.umx.custom.create.CreateCustomColorActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ColorFragmentTest extends AppTestBase {
    private MainActivity main;
    private View screen;

    /** Logs in (in euros when asked), stores get-data, opens MainActivity and waits for the colours. */
    private void open(boolean euro) throws Exception {
        login();
        if (euro) {
            // Currency id 2 switches the user to euros at rate 0.9, which later shows as the €
            // symbol and as scaled costs.
            call("profile-update", server.user(EMAIL).put("currency_id", "2"));
        }
        // The data is stored before the activity starts, so it is in prefs when the screen loads.
        prefs().setData(getData().toString());
        main = start(MainActivity.class);
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        waitUntil(() -> list(R.id.recyclerview_color_list).getChildCount() > 0);
    }

    private RecyclerView list(int id) {
        View view = screen.findViewById(id);
        // An id may name the RecyclerView itself or a container whose first child is one.
        return view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) ((ViewGroup) view).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void formula(String title, String cost, String... rows) {
        // Polling on contains and then comparing exactly waits out the async update yet still
        // fails on any extra text. Rows are flattened to four texts per pigment: name, ratio,
        // amount and Buy.
        waitUntil(() -> text(R.id.tv_results).contains(title));
        assertEquals(title, text(R.id.tv_results));
        assertEquals(cost, text(R.id.tv_approx_dollar));
        waitUntil(() -> texts(list(R.id.recyclerview_color_list)).equals(Arrays.asList(rows)));
    }

    /** Opens the filter sheet and waits for the codes of its selected system. */
    private Dialog sheet(String code) {
        screen.findViewById(R.id.fab_filter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The code field is filled asynchronously, so the sheet is returned only once its
        // selection matches.
        waitUntil(() -> code.equals(String.valueOf(field(sheet, R.id.sel_field_color_code).getSelected())));
        return sheet;
    }

    private SelectField field(Dialog sheet, int id) {
        return sheet.findViewById(id);
    }

    @Test
    public void loadsColoursAndShowsTheFirstFormula() throws Exception {
        open(false);
        RecyclerView cards = list(R.id.carouselView);
        waitUntil(() -> cards.getChildCount() > 1);
        // The count is taken from the adapter rather than from laid-out children, which need not
        // include every card.
        assertEquals(3, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(0);
        assertEquals(List.of("Signal Red", "PMS 185 C"), texts(card));
        assertEquals(0xFFE4002B, ((ColorDrawable) card.findViewById(R.id.rl_color).getBackground()).getColor());
        // Each card is two thirds of the screen width, divided before multiplying: 1080 / 3 * 2 =
        // 720.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 3 * 2, card.getLayoutParams().width);
        assertEquals(List.of("Royal Blue", "PMS 286 C"), texts(cards.getChildAt(1)));
        // The default batch is 1 g, so each amount is its ratio times 1 g; for example, 75% gives
        // 0.7500, and $0.05 is the cost of that gram.
        formula("Mixing formula for 1 Gram (g) of \nSignal Red (PMS 185 C)", "$0.05",
                "Warm Red", "75.0%", "0.7500", "Buy", "Rubine Red", "12.5%", "0.1250", "Buy",
                "Process Yellow", "12.5%", "0.1250", "Buy");

        // The second row's Buy opens that pigment's shop page through ACTION_VIEW.
        list(R.id.recyclerview_color_list).getChildAt(1).findViewById(R.id.tv_buy).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/pigment/3", browser.getDataString());
    }

    @Test
    public void scrollingTheCarouselShowsThatColour() throws Exception {
        open(false);
        // A fast horizontal fling moves the carousel to the next card, whose formula must replace
        // the first.
        list(R.id.carouselView).fling(3000, 0);
        formula("Mixing formula for 1 Gram (g) of \nRoyal Blue (PMS 286 C)", "$0.06",
                "Reflex Blue", "80.0%", "0.8000", "Buy", "Transparent White", "15.0%", "0.1500", "Buy",
                "Black", "5.0%", "0.0500", "Buy");
    }

    @Test
    public void filterWithAnotherCodeReloadsThatSystemsColours() throws Exception {
        open(true);
        Dialog sheet = sheet("PMS 185 C");
        // Picking the second system reloads its codes. Waiting for RAL 3020 ensures that index 1
        // below selects from the new list, giving Sky Blue (RAL 5015).
        field(sheet, R.id.sel_field_color_system).setSelection(1);
        waitUntil(() -> "RAL 3020".equals(String.valueOf(field(sheet, R.id.sel_field_color_code).getSelected())));
        field(sheet, R.id.sel_field_color_code).setSelection(1);
        ((EditText) sheet.findViewById(R.id.et_batch_amount)).setText("10");
        // Weight index 1 is kilograms, as the heading below shows.
        field(sheet, R.id.sel_field_weight).setSelection(1);
        sheet.findViewById(R.id.btn_filter).performClick();
        // 10 kg: 5500 g Reflex Blue at 0.07, 4000 g white at 0.01, 500 g black at 0.02 = 435, x 0.9
        formula("Mixing formula for 10 Kilogram (kg) of \nSky Blue (RAL 5015)", "€391.50",
                "Reflex Blue", "55.0%", "5500.0000", "Buy", "Transparent White", "40.0%", "4000.0000", "Buy",
                "Black", "5.0%", "500.0000", "Buy");
        waitUntil(() -> texts(list(R.id.carouselView)).equals(List.of("Sky Blue", "RAL 5015", "Traffic Red", "RAL 3020")));
    }

    @Test
    public void filterWithTheSameCodeRedrawsTheFormulaForTheNewBatch() throws Exception {
        open(false);
        Dialog sheet = sheet("PMS 185 C");
        ((EditText) sheet.findViewById(R.id.et_batch_amount)).setText("2");
        field(sheet, R.id.sel_field_weight).setSelection(1);
        sheet.findViewById(R.id.btn_filter).performClick();
        // The code is unchanged, so only amounts and cost rescale: 2 kg is 2000 g, 75% of that is
        // 1500 g, and $0.05 per gram gives $100.00.
        formula("Mixing formula for 2 Kilogram (kg) of \nSignal Red (PMS 185 C)", "$100.00",
                "Warm Red", "75.0%", "1500.0000", "Buy", "Rubine Red", "12.5%", "250.0000", "Buy",
                "Process Yellow", "12.5%", "250.0000", "Buy");

        // A batch too large for an int counts as 1, as an empty one does.
        ((EditText) sheet("PMS 185 C").findViewById(R.id.et_batch_amount)).setText("99999999999");
        sheet.findViewById(R.id.btn_filter).performClick();
        formula("Mixing formula for 1 Kilogram (kg) of \nSignal Red (PMS 185 C)", "$50.00",
                "Warm Red", "75.0%", "750.0000", "Buy", "Rubine Red", "12.5%", "125.0000", "Buy",
                "Process Yellow", "12.5%", "125.0000", "Buy");
    }

    @Test
    public void plusOpensTheCreateScreenWithTheFilter() throws Exception {
        open(true);
        Dialog sheet = sheet("PMS 185 C");
        ((EditText) sheet.findViewById(R.id.et_batch_amount)).setText("5");
        // Index 2 is pounds: weight_cr 453.592 is grams per pound.
        field(sheet, R.id.sel_field_weight).setSelection(2);
        screen.findViewById(R.id.fab_filter_add).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateCustomColorActivity.class.getName(), create.getComponent().getClassName());
        // The first system and its first code both have id 1, and the rate and symbol come from
        // the euro profile.
        assertEquals(1, create.getIntExtra("system_id", -1));
        assertEquals(1, create.getIntExtra("code_id", -1));
        assertEquals(5, create.getIntExtra("batch_amount", -1));
        assertEquals(453.592, create.getDoubleExtra("weight_cr", -1), 0);
        assertEquals(0.9, create.getDoubleExtra("currency_rate", -1), 0);
        assertEquals("€", create.getStringExtra("currency_symbol"));
    }
}
