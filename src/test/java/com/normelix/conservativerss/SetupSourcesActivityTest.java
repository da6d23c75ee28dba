/*
 * Tests the source-picking screen. Tapping a source card toggles whether it is checked, and submit
 * is enabled while at least one card is checked and disabled while none are. Submit saves an
 * is_listed_source flag for each source and starts SetupFeedActivity. Other tests check that picks
 * survive recreation and that a saved setup-complete flag sends the screen straight to
 * MainActivity.
 */
package com.normelix.conservativerss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupSourcesActivityTest {

    /**
     * Works only for positions the grid has laid out, since otherwise the view holder is null. The
     * cards are MaterialCardView, so isChecked shows whether a source is picked.
     */
    private static MaterialCardView card(SetupSourcesActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_setup);
        return (MaterialCardView) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickingSourcesSavesThemAndOpensFeedSetup() {
        SetupSourcesActivity activity = Robolectric.buildActivity(SetupSourcesActivity.class).setup().get();
        View submit = activity.findViewById(R.id.button_setup_apply_sources);
        // Nothing is picked at the start, so submit begins disabled.
        assertFalse(submit.isEnabled());

        card(activity, 0).performClick();
        assertTrue(card(activity, 0).isChecked());
        assertTrue(submit.isEnabled());
        card(activity, 0).performClick();
        assertFalse(card(activity, 0).isChecked());
        assertFalse(submit.isEnabled());
        // Only card 3 is checked at submit. Source 3 is therefore saved as listed, and source 0,
        // which was toggled back off, is saved as unlisted.
        card(activity, 3).performClick();
        submit.performClick();

        SharedPreferences preferences = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("is_listed_source_3", false));
        assertFalse(preferences.getBoolean("is_listed_source_0", true));
        assertEquals(SetupFeedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreationKeepsThePicks() {
        ActivityController<SetupSourcesActivity> controller = Robolectric.buildActivity(SetupSourcesActivity.class).setup();
        card(controller.get(), 2).performClick();

        SetupSourcesActivity activity = controller.recreate().get();

        // The checked card and the enabled submit button are both restored after recreation.
        assertTrue(card(activity, 2).isChecked());
        assertTrue(activity.findViewById(R.id.button_setup_apply_sources).isEnabled());
    }

    @Test
    public void aCompletedSetupGoesStraightToTheFeed() {
        // Marking setup complete before the activity is built makes the screen start MainActivity
        // and finish without showing the picks.
        RuntimeEnvironment.getApplication().getSharedPreferences("SetupSourcesActivity", Context.MODE_PRIVATE)
                .edit().putBoolean(SetupSourcesActivity.KEY_SETUP_COMPLETE, true).commit();

        SetupSourcesActivity activity = Robolectric.buildActivity(SetupSourcesActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
