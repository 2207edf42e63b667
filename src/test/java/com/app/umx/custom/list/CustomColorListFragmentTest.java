/*
 * Robolectric tests of the saved-colour list reached from the second bottom-navigation item. Each
 * test saves colours through the backend with saveRed, opens the list with openList, then taps
 * rows, bottom sheets and alert dialogs. It checks both the views and the stored user that
 * server.user returns. Results that arrive after a network call are awaited with waitUntil rather
 * than asserted at once.
 */
package com.app.umx.custom.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.umx.MainActivity;
import com.app.umx.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CustomColorListFragmentTest extends SavedColorsTestBase {

    /**
     * Takes the next started activity intent off Robolectric's queue and returns its data URI,
     * e.g. the link that a Buy or Print tap opens.
     */
    private String opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /**
     * The round buttons are included layouts: id picks the include (rb_print, rb_delete) and
     * ll_round_btn the view inside it, which is the view the tests click.
     */
    private View button(View row, int id) {
        return row.findViewById(id).findViewById(R.id.ll_round_btn);
    }

    @Test
    public void listsColorsAndShowsDetails() throws Exception {
        // Saved before the activity starts, so the first list load already contains it.
        saveRed();
        View list = openList(start(MainActivity.class));
        // The not-found text is hidden once at least one row exists.
        assertEquals(View.GONE, list.findViewById(R.id.tv_not_found).getVisibility());
        View row = rows(list).getChildAt(0);
        // The date is read from the stored colour because saveRed's body does not set it.
        String date = server.user(EMAIL).getJSONArray("custom_colors").getJSONObject(0).getString("date");
        // Row texts in layout order: name, date, batch amount 2, the weight that batch_weight '2'
        // maps to, then the three button labels.
        assertEquals(List.of("My Red", date, "Batch Amount: ", "2", "Weight: ", "Kilogram (kg)",
                "Print", "Edit", "Delete"), texts(row));
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_print, shadowOf(((ImageView) row.findViewById(R.id.rb_print)
                .findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());

        // Tapping a row opens a bottom sheet with the formulation and its pigments.
        row.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        TextView formulation = sheet.findViewById(R.id.tv_formulation);
        // $105.00 equals 1500 × 0.05 + 500 × 0.06, the pigment amounts shown below times the costs
        // that saveRed sent.
        assertEquals("Your ink formulation will coast approximately : $105.00", formulation.getText().toString());
        // The pigment rows fill in after the sheet opens, so the test waits for both.
        waitUntil(() -> rows(formulation.getRootView()).getChildCount() == 2);
        // 1500.00 and 500.00 split the batch 75 : 25, following the ratios saved.
        assertEquals(List.of("Warm Red", "75.0%", "1500.00", "Buy"), texts(rows(formulation.getRootView()).getChildAt(0)));
        assertEquals(List.of("Rubine Red", "25.0%", "500.00", "Buy"), texts(rows(formulation.getRootView()).getChildAt(1)));
        // Buy on the second row must open that pigment's own buy_link, not the first one's.
        rows(formulation.getRootView()).getChildAt(1).findViewById(R.id.tv_buy).performClick();
        assertEquals("https://shop.example/pigment/3", opened());
    }

    @Test
    public void printOpensPrintLink() throws Exception {
        // The id returned by save-custom-color is the one the print link must end with.
        String id = saveRed();
        View list = openList(start(MainActivity.class));
        button(rows(list).getChildAt(0), R.id.rb_print).performClick();
        assertEquals("https://stage.colorapp.example/print/" + id, opened());
    }

    @Test
    public void emptyListShowsNotFound() {
        View list = openList(start(MainActivity.class));
        // With nothing saved, the adapter is empty and the not-found text shows.
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_not_found).getVisibility());
    }

    /** Taps the delete button of the given row and answers Yes. */
    private void delete(View list, int row) {
        button(rows(list).getChildAt(row), R.id.rb_delete).performClick();
        // The confirmation dialog is the latest dialog shown after the tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, do you want to delete color scheme?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Yes only sends the request, so callers wait for its toast or the row change.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteAsksThenRemovesRow() throws Exception {
        // Two colours, so that one row is still left to check after a deletion.
        saveRed();
        saveRed();
        View list = openList(start(MainActivity.class));
        button(rows(list).getChildAt(0), R.id.rb_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering No must leave both colours stored.
        assertEquals(2, server.user(EMAIL).getJSONArray("custom_colors").length());

        delete(list, 0);
        assertEquals("Custom colour deleted", toast());
        // The row goes only after the response arrives, hence the wait.
        waitUntil(() -> rows(list).getChildCount() == 1);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // The one stored colour left has id "2", which the test takes to be the second one saved.
        assertEquals("2", server.user(EMAIL).getJSONArray("custom_colors").getJSONObject(0).getString("id"));
    }

    @Test
    public void secondDeleteAskedBeforeTheFirstAnswerRemovesItsOwnRow() throws Exception {
        saveRed();
        saveRed();
        View list = openList(start(MainActivity.class));
        // The first delete is confirmed, then row 1's dialog is opened while that request may
        // still be pending.
        delete(list, 0);
        button(rows(list).getChildAt(1), R.id.rb_delete).performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Once the first removal lands, the colour the second dialog belongs to has moved from
        // position 1 to 0.
        waitUntil(() -> rows(list).getAdapter().getItemCount() == 1);
        // Confirming must delete the colour the dialog was opened for, so both the backend and the
        // adapter end up empty.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.user(EMAIL).optJSONArray("custom_colors").length() == 0 && rows(list).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aNewViewListsEachColourOnce() throws Exception {
        saveRed();
        MainActivity main = start(MainActivity.class);
        View list = openList(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.frame_layout);
        // Detaching and reattaching builds a new view, and the list loads again.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        assertNotSame(list, fragment.getView());
        waitUntil(() -> rows(fragment.getView()).getChildCount() > 0);
        // The reload must not add the colour to the adapter a second time.
        assertEquals(1, rows(fragment.getView()).getAdapter().getItemCount());
    }

    @Test
    public void refusedDeleteKeepsRow() throws Exception {
        String id = saveRed();
        View list = openList(start(MainActivity.class));
        // Deleting the colour through the backend first makes the app's own delete get refused.
        call("delete-custom-color", new org.json.JSONObject().put("custom_color_id", id));
        delete(list, 0);
        assertEquals("Custom colour not found", toast());
        // A refused delete leaves the row in place.
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }
}
