package com.app.classes;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A class that facilitates pagination of a list view
 * onto which a scroll listener is attached.
 * <p/>
 * Classes that extend this class need to implement
 * onLoadMore() method to actually load the data.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener{

    // The minimum amount of items to have below your current scroll
    // position before loading more.
    private static final int VISIBLE_THRESHOLD = 2;

    private int mPreviousTotal = 0; // The total number of items in the dataset after the last load
    private boolean mLoading = true; // True if we are still waiting for the last set of data to load.


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        int visibleItemCount = view.getChildCount();
        int totalItemCount = view.getLayoutManager().getItemCount();
        // The layout manager must be a LinearLayoutManager or a subclass for this cast.
        int firstVisibleItem = ((LinearLayoutManager)view.getLayoutManager()).findFirstVisibleItemPosition();

        // While a load is pending, only a grown item count ends it; an unchanged count keeps
        // further onLoadMore calls blocked.
        if (mLoading) {
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
            }
        }
        // Example: 20 items, 5 visible, first visible 13 gives 15 <= 15, so the next page is
        // requested.
        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            // End has been reached
            onLoadMore();
            mLoading = true;
        }

    }

    public abstract void onLoadMore();
}
