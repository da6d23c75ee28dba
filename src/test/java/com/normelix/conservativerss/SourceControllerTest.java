/*
 * Checks SourceController in three areas: the mapping between source IDs, master-list positions
 * and alphabetic order; how its listed-source flags are saved to and loaded from preferences; and
 * how it chooses the current source. The tests share one controller field and the MainActivity
 * preferences file.
 */
package com.normelix.conservativerss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SourceControllerTest {

    private final SourceController controller = new SourceController();
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Test
    public void idsAndPositionsMapOntoEachOther() {
        SourceEntry[] sources = controller.getSourceMasterList();
        for (int i = 0; i < sources.length; i++) {
            // Each source's ID maps back to its own position in the master list.
            assertEquals(i, controller.findSourceOrdinalFromId(sources[i].getId()));
        }
        // An ID that no source has, such as 99, falls back to position 0.
        assertEquals(0, controller.findSourceOrdinalFromId(99));
        boolean[] listed = new boolean[sources.length];
        listed[4] = true;
        listed[9] = true;
        // Flags set at alphabetic positions 4 and 9 read back unchanged. That gives 2 listed
        // sources, and 4 as the first listed.
        controller.setIsListedSourceFromAlphabetic(listed);
        assertArrayEquals(listed, controller.getIsListedSourceForAlphabetic());
        assertEquals(2, controller.calculateListedSourceTotal());
        assertEquals(4, controller.findFirstListedSource());
        controller.setIsListedSourceFromAlphabetic(new boolean[sources.length]);
        // With no source listed, the first listed source falls back to 0.
        assertEquals(0, controller.findFirstListedSource());
    }

    @Test
    public void listedFlagsAreSavedAndLoaded() {
        // With nothing stored, every source loads as listed.
        controller.initializeIsListedSource(preferences);
        boolean[] allListed = new boolean[controller.getSourceMasterList().length];
        Arrays.fill(allListed, true);
        assertArrayEquals(allListed, controller.getIsListedSource());

        // The test writes into the array that getIsListedSource returns and expects
        // saveIsListedSource to store that change.
        controller.getIsListedSource()[6] = false;
        controller.saveIsListedSource(preferences);
        SourceController loaded = new SourceController();
        loaded.initializeIsListedSource(preferences);

        allListed[6] = false;
        assertArrayEquals(allListed, loaded.getIsListedSource());
    }

    @Test
    public void theCurrentSourceComesFromTheSavedStateOrTheFirstListed() {
        preferences.edit().putBoolean("is_listed_source_0", false).putBoolean("is_listed_source_1", false).commit();
        controller.initializeIsListedSource(preferences);
        // With no saved state and sources 0 and 1 unlisted, the current source is the first listed
        // one, at position 2.
        controller.configureCurrentSourceEntry(null);
        assertSame(controller.getSourceMasterList()[2], controller.getCurrentSourceEntry());

        Bundle saved = new Bundle();
        saved.putInt(SourceController.KEY_CURRENT_SOURCE, 7);
        // A value in the saved Bundle takes priority over the listed flags, so 7 selects
        // master-list entry 7.
        controller.configureCurrentSourceEntry(saved);
        assertSame(controller.getSourceMasterList()[7], controller.getCurrentSourceEntry());
    }
}
