// Stand-in for the CarouselView library (com.jama.carouselview), written for this app's calls
// only; it is not the library's code.
package com.jama.carouselview;

import androidx.recyclerview.widget.RecyclerView;

public interface CarouselScrollListener {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /**
     * position is the item now in view (the snapped one once the scroll settles).
     */
    void onScrollStateChanged(RecyclerView recyclerView, int newState, int position);
}
