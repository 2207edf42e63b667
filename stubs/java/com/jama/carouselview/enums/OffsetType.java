// Stand-in for the CarouselView library (com.jama.carouselview), written for this app's calls
// only; it is not the library's code.
package com.jama.carouselview.enums;

/**
 * Where the item in view sits: at the start edge or in the middle.
 */
public enum OffsetType {
    START,
    CENTER
}
