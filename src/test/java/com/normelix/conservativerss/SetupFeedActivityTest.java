/*
 * Tests the feed-options setup screen. Its summary and image switches hide or show the example
 * articles at once. Apply writes both options to the MainActivity preferences, marks setup
 * complete in the SetupSourcesActivity preferences, starts MainActivity and finishes the screen.
 * Two more tests check that a switch changed without a click, and a recreated activity, both keep
 * the example views and the saved option in step.
 */
package com.normelix.conservativerss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupFeedActivityTest {

    @Test
    public void applyingSavesTheOptionsAndCompletesSetup() {
        SetupFeedActivity activity = Robolectric.buildActivity(SetupFeedActivity.class).setup().get();

        // Clicking turns the summary off, so the summary examples are hidden while the image
        // examples stay visible.
        activity.findViewById(R.id.setup_feed_summary_switch).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.article_summary_example_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.article_image_example_4).getVisibility());
        activity.findViewById(R.id.button_setup_apply_feed).performClick();

        SharedPreferences options = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        assertFalse(options.getBoolean("is_summary_enabled", true));
        assertTrue(options.getBoolean("is_image_enabled", false));
        // The setup-complete flag lives in a different preferences file from the feed options.
        assertTrue(activity.getSharedPreferences("SetupSourcesActivity", Context.MODE_PRIVATE)
                .getBoolean(SetupSourcesActivity.KEY_SETUP_COMPLETE, false));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The screen finishes itself after starting MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingASwitchCountsLikeATap() {
        SetupFeedActivity activity = Robolectric.buildActivity(SetupFeedActivity.class).setup().get();

        // A drag changes the state without a click
        ((SwitchMaterial) activity.findViewById(R.id.setup_feed_image_switch)).setChecked(false);

        // The example is hidden even though only setChecked ran, so the screen reacts to
        // checked-state changes and not only to clicks. Apply then saves the image option as off.
        assertEquals(View.GONE, activity.findViewById(R.id.article_image_example_1).getVisibility());
        activity.findViewById(R.id.button_setup_apply_feed).performClick();
        assertFalse(activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .getBoolean("is_image_enabled", true));
    }

    @Test
    public void recreationKeepsTheSwitchesAndTheirExamples() {
        ActivityController<SetupFeedActivity> controller = Robolectric.buildActivity(SetupFeedActivity.class).setup();
        // Turns the image switch off before recreating. Afterwards the image examples stay hidden,
        // the summaries stay visible, and Apply still saves the image option as off.
        controller.get().findViewById(R.id.setup_feed_image_switch).performClick();

        SetupFeedActivity activity = controller.recreate().get();

        assertEquals(View.GONE, activity.findViewById(R.id.article_image_example_2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.article_summary_example_2).getVisibility());
        activity.findViewById(R.id.button_setup_apply_feed).performClick();
        assertFalse(activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .getBoolean("is_image_enabled", true));
    }
}
