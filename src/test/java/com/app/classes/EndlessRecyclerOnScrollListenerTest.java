/*
 * Drives a RecyclerView of 100-pixel rows in a 500-pixel view and counts the onLoadMore calls from
 * EndlessRecyclerOnScrollListener as it scrolls. The test checks that a load fires when the rows
 * below the view drop from three to two. It fires only once for that list size and fires again
 * after the adapter grows from 20 to 30 rows.
 */
package com.app.classes;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {
    /**
     * These are fields, so the adapter can grow and the anonymous listener can count. getItemCount
     * reads items on each layout.
     */
    private int items = 20, loads;

    @Test
    public void loadsOnceNearTheEndUntilTheListGrows() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return items; }
        });
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            public void onLoadMore() { loads++; }
        });
        // Needed because the list has no window. The measure and layout give scrollBy laid-out
        // rows to move.
        layout(list); // 5 of 20 rows in view
        // 1200 px of 100-px rows puts row 12 at the top, so rows 17 to 19 are below.
        list.scrollBy(0, 1200); // rows 12 to 16: 3 below
        assertEquals(0, loads);
        list.scrollBy(0, 100); // rows 13 to 17: 2 below
        assertEquals(1, loads);
        list.scrollBy(0, 200);
        assertEquals(1, loads);

        // The insert notice and the relayout let the listener see 30 rows, which lets it load
        // again.
        items = 30;
        list.getAdapter().notifyItemRangeInserted(20, 10);
        layout(list);
        // The scroll stopped at 1500 px, the end of 20 rows. Another 700 px reaches row 22.
        list.scrollBy(0, 700); // rows 22 to 26: 3 below
        assertEquals(1, loads);
        list.scrollBy(0, 100);
        assertEquals(2, loads);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);
    }
}
