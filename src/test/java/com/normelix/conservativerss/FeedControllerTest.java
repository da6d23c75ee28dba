/*
 * Checks that FeedController turns the summary and image options on when the preferences hold
 * nothing. It also checks that after both options are saved, a second controller reading the same
 * file gets the saved values back.
 */
package com.normelix.conservativerss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedControllerTest {

    @Test
    public void optionsAreOnUntilSavedOtherwise() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        FeedController controller = new FeedController();
        controller.initializeFeedOptions(preferences);
        assertTrue(controller.isSummaryEnabled());
        assertTrue(controller.isImageEnabled());

        // Only the image option is turned off, so the reload shows that each option is stored and
        // read separately.
        controller.setImageEnabled(false);
        controller.saveIsSummaryEnabled(preferences);
        controller.saveIsImageEnabled(preferences);
        FeedController loaded = new FeedController();
        loaded.initializeFeedOptions(preferences);

        assertTrue(loaded.isSummaryEnabled());
        assertFalse(loaded.isImageEnabled());
    }
}
