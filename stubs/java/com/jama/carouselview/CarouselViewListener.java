// Stand-in for the CarouselView library (com.jama.carouselview), written for this app's calls
// only; it is not the library's code.
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
