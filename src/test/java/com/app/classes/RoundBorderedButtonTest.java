/*
 * Builds RoundBorderedButton with its one-argument constructor, without layout XML, and checks
 * that its tv_name text view ends up with a text size above zero.
 */
package com.app.classes;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundBorderedButtonTest {

    @Test
    public void buttonMadeInCodeKeepsALegibleLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundBorderedButton button = new RoundBorderedButton(activity);
        assertTrue(((TextView) button.findViewById(com.umx.R.id.tv_name)).getTextSize() > 0);
    }
}
