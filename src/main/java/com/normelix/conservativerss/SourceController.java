package com.normelix.conservativerss;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Controls common source data and functionality throughout the app; other classes should not
 * maintain their own hardcoded versions. The master {@link #sourceMasterList} contains basic
 * information about each source and should be used as the central/primary source list for the app.
 * To optimize code functionality and make sure IDs stay correct, source entries in
 * {@link #sourceMasterList} should use the ordinal of the source as its ID, so the entry for source
 * #6 should have an ID of 6 (e.g. the ordinal for "SourceA" is 0, so its ID will be 0). However,
 * other classes may access and modify the sources arrays located in {@link #sourceMasterList}, so
 * they should not be used to obtain ordinal values based on the position of the object. When
 * creating/moving source entries, care should be taken to make sure that they all have the
 * appropriate IDs, and that there are no duplicates; a unique ID should be assigned as well.
 */
class SourceController {
    // String to retrieve a saved @link #currentSourceEntry value from a Bundle
    static final String KEY_CURRENT_SOURCE = "current_source";
    // String to retrieve a saved @link #isListedSource value
    private static final String KEY_IS_LISTED_SOURCE = "is_listed_source";

    // Hardcoded source objects containing information about each source and its website (an ordinal value is stored for each entry as its ID)
    private static final SourceEntry brietbart = new SourceEntry(
            R.string.source_brietbart_name,
            R.string.source_brietbart_description,
            "https://www.newsportal.example/",
            "http://feeds.feedburner.com/newsportal/new",
            R.drawable.logo,
            0);
    /**
     * The last argument is the ID. It must equal this entry's position in sourceMasterList, be
     * unique, and stay below the list length, because isListedSource and the saved preference keys
     * are indexed by it.
     */
    private static final SourceEntry dailyCaller = new SourceEntry(
            R.string.source_daily_caller_name,
            R.string.source_daily_caller_description,
            "https://www.newsportal.example/category/international",
            "https://www.newsportal.example/rss.xml?category=3",
            R.drawable.iconmonstrdelivery,
            1);
    private static final SourceEntry dailySignal = new SourceEntry(
            R.string.source_daily_signal_name,
            R.string.source_daily_signal_description,
            "http://www.newsportal.example/category/saudi-arabia-news",
            "https://www.newsportal.example/rss.xml?category=15",
            R.drawable.iconmonstrmap,
            2);
    private static final SourceEntry dailyWire = new SourceEntry(
            R.string.source_daily_wire_name,
            R.string.source_daily_wire_description,
            "http://www.newsportal.example/category/egypt",
            "https://www.newsportal.example/rss.xml?category=14",
            R.drawable.iconmonstrmap,
            3);
    private static final SourceEntry foxNews = new SourceEntry(
            R.string.source_fox_news_name,
            R.string.source_fox_news_description,
            "http://www.newsportal.example/category/yemen-news",
            "https://www.newsportal.example/rss.xml?category=13",
            R.drawable.iconmonstrmap,
            4);
    private static final SourceEntry gatewayPundit = new SourceEntry(
            R.string.source_gateway_pundit_name,
            R.string.source_gateway_pundit_description,
            "https://www.newsportal.example/category/entertainment",
            "https://www.newsportal.example/rss.xml?category=6",
            R.drawable.iconmonstrparty,
            5);
    private static final SourceEntry hill = new SourceEntry(
            R.string.source_hill_name,
            R.string.source_hill_description,
            "https://www.newsportal.example/category/technology",
            "https://www.newsportal.example/rss.xml?category=8",
            R.drawable.iconmonstrbattery,
            6);
    private static final SourceEntry hotAir = new SourceEntry(
            R.string.source_hot_air_name,
            R.string.source_hot_air_description,
            "https://www.newsportal.example/category/sports",
            "https://www.newsportal.example/rss.xml?category=5",
            R.drawable.iconmonstrsoccer,
            7);
    private static final SourceEntry infowars = new SourceEntry(
            R.string.source_infowars_name,
            R.string.source_infowars_description,
            "https://www.newsportal.example/category/finance",
            "https://www.newsportal.example/rss.xml?category=4",
            R.drawable.iconmonstrchart,
            8);
    private static final SourceEntry nationalReview = new SourceEntry(
            R.string.source_national_review_name,
            R.string.source_national_review_description,
            "https://www.newsportal.example/category/literature",
            "https://www.newsportal.example/rss.xml?category=11",
            R.drawable.iconmonstrbook,
            9);
    private static final SourceEntry newYorkPost = new SourceEntry(
            R.string.source_new_york_post_name,
            R.string.source_new_york_post_description,
            "https://www.newsportal.example/category/politics",
            "https://www.newsportal.example/rss.xml?category=1",
            R.drawable.iconmonstrbuilding,
            10);
    private static final SourceEntry newsBusters = new SourceEntry(
            R.string.source_news_busters_name,
            R.string.source_news_busters_description,
            "https://www.newsportal.example/category/health",
            "https://www.newsportal.example/rss.xml?category=10",
            R.drawable.iconmonstrmedical,
            11);
    private static final SourceEntry newsmax = new SourceEntry(
            R.string.source_newsmax_name,
            R.string.source_newsmax_description,
            "https://www.newsportal.example/category/lifestyle",
            "https://www.newsportal.example/rss.xml?category=7",
            R.drawable.iconmonstrglasses,
            12);
    private static final SourceEntry pjMedia = new SourceEntry(
            R.string.source_pj_media_name,
            R.string.source_pj_media_description,
            "https://www.newsportal.example/category/science",
            "https://www.newsportal.example/rss.xml?category=9",
            R.drawable.iconmonstrschool,
            13);

    // Array containing the available source entries, ordered by their ordinal
    private static final SourceEntry[] sourceMasterList = {
            brietbart,
            dailyCaller,
            dailySignal,
            dailyWire,
            foxNews,
            gatewayPundit,
            hill,
            hotAir,
            infowars,
            nationalReview,
            newYorkPost,
            newsBusters,
            newsmax,
            pjMedia
    };

    // Currently displayed source entry; should be one of the entries in sourceMasterList
    private SourceEntry currentSourceEntry;
    // Boolean array to indicate which sources have been chosen to be listed; constructed based on the IDs in sourceMasterList
    private boolean[] isListedSource = new boolean[sourceMasterList.length];

    /**
     * Initializes {@link #isListedSource} with values retrieved from saved preferences.
     *
     * @param settings the preferences containing the values
     */
    void initializeIsListedSource(SharedPreferences settings) {
        // This replaces the array reference, so any array previously returned by getIsListedSource
        // no longer reflects this controller's state.
        isListedSource = loadIsListedSource(settings);
    }

    /**
     * Retrieve a stored value for {@link #isListedSource} from saved preferences.
     *
     * @param settings the preferences containing the value
     * @return the values stored in the preferences; sources without a saved value default to true
     */
    private boolean[] loadIsListedSource(SharedPreferences settings) {
        int arrayLength = sourceMasterList.length;
        boolean[] isListedSource = new boolean[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            // The key is built from the ID, so ID 3 reads "is_listed_source_3". Missing keys
            // default to true, so on a first launch every source is listed.
            isListedSource[i] = settings.getBoolean(KEY_IS_LISTED_SOURCE + "_" + i, true);
        }
        return isListedSource;
    }

    /**
     * Saves the current value of {@link #isListedSource} to preferences.
     *
     * @param settings the preferences to store the value in
     */
    void saveIsListedSource(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < isListedSource.length; i++) {
            editor.putBoolean(KEY_IS_LISTED_SOURCE + "_" + i, isListedSource[i]);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read sees the new values even before the write finishes.
        editor.apply();
    }

    /**
     * Configures {@link #currentSourceEntry}. If the app is started with no previous state
     * (e.g. a new launch), it will be set to the first entry in the master list that is marked as listed.
     * If the app had a previous state, the value will be retrieved from the provided Bundle.
     *
     * @param savedInstanceState the Bundle containing the saved state of the app (null if no saved state exists)
     */
    void configureCurrentSourceEntry(Bundle savedInstanceState) {
        if (savedInstanceState == null) { // start app with first listed source in the list
            int firstListedSourceOrdinal = findFirstListedSource();
            // When no source is listed this index is 0, so the first entry is shown even though it
            // is unlisted.
            currentSourceEntry = sourceMasterList[firstListedSourceOrdinal];
        } else { // start app with the source id saved in the Bundle
            // getInt returns 0 when the key is absent, so a Bundle without this key falls back to
            // ID 0.
            int currentSourceId = savedInstanceState.getInt(KEY_CURRENT_SOURCE);
            // An unknown ID also maps to ordinal 0, so the first entry of the master list is shown
            // rather than failing.
            int currentSourceOrdinal = findSourceOrdinalFromId(currentSourceId);
            currentSourceEntry = sourceMasterList[currentSourceOrdinal];
        }
    }

    /**
     * Obtain an array containing the names of all the sources in {@link #sourceMasterList}
     * in list order.
     *
     * @param resources resources of the app
     * @return an array with the name of each source
     */
    String[] getSourceNames(Resources resources) {
        String[] sourceNames = new String[sourceMasterList.length];
        // Names follow the current order of sourceMasterList, so they line up with
        // getIsListedSourceForAlphabetic, not with the IDs.
        for (int i = 0; i < sourceMasterList.length; i++) {
            sourceNames[i] = resources.getString(sourceMasterList[i].getName());
        }
        return sourceNames;
    }

    /**
     * Calculates the total number of sources marked as "is listed" in {@link #isListedSource}.
     *
     * @return the number of "listed" sources
     */
    int calculateListedSourceTotal() {
        int count = 0;
        // Counting does not depend on order, so the ID-indexed array gives the same total as the
        // ordinal one.
        int arrayLength = isListedSource.length;
        for (int i = 0; i < arrayLength; i++) {
            if (isListedSource[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Finds the ordinal value of the first source in the list marked as "is listed".
     *
     * @return the position of the first source marked as "is listed", or 0 if no sources are marked
     */
    int findFirstListedSource() {
        // This works in master-list order, so "first" means the lowest position, not the lowest
        // ID, and the result can index sourceMasterList directly.
        boolean[] isListedSourceForAlphabetic = getIsListedSourceForAlphabetic();
        int arrayLength = isListedSourceForAlphabetic.length;
        for (int i = 0; i < arrayLength; i++) {
            if (isListedSourceForAlphabetic[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Uses a source's ID value to find its ordinal value in {@link #sourceMasterList}. The ordinal value
     * is the numerical position of the entry in the array.
     *
     * @param id the ID value of the source being searched for
     * @return the ordinal of the searched for source entry, or 0 if not found
     */
    int findSourceOrdinalFromId(int id) {
        int arrayLength = sourceMasterList.length;
        for (int i = 0; i < arrayLength; i++) {
            SourceEntry sourceEntry = sourceMasterList[i];
            int sourceId = sourceEntry.getId();
            if (sourceId == id) {
                return i;
            }
        }
        return 0; // if not found
    }

    /**
     * Retrieve {@link #currentSourceEntry}.
     *
     * @return current entry
     */
    SourceEntry getCurrentSourceEntry() {
        return currentSourceEntry;
    }

    /**
     * Sets the value of {@link #currentSourceEntry}. It should be based on {@link #sourceMasterList},
     * so take care to make sure the object reference is appropriate.
     *
     * @param currentSourceEntry the new object to set
     */
    void setCurrentSourceEntry(SourceEntry currentSourceEntry) {
        // No check is made here. The entry is stored as given, including null or an entry that is
        // not in sourceMasterList.
        this.currentSourceEntry = currentSourceEntry;
    }

    /**
     * Retrieve a reference to the master source list.
     *
     * @return the array containing the source list
     */
    SourceEntry[] getSourceMasterList() {
        // Returns the shared static array itself, so reordering it changes the order seen by every
        // instance and by all the ordinal-based methods.
        return sourceMasterList;
    }

    /**
     * Retrieve the boolean array indicating which sources are marked as "is listed", indexed by source ID.
     *
     * @return the entire boolean array
     */
    boolean[] getIsListedSource() {
        // Returns the live array indexed by ID. Writes to it change this controller's state
        // directly but are not saved until saveIsListedSource is called.
        return isListedSource;
    }

    /**
     * Retrieve the boolean array indicating which sources are marked as "is listed". The boolean values
     * follow the order of {@link #sourceMasterList}, regardless of how the ID numbers may be arranged.
     * (Think of it as the ordinal number.)
     *
     * @return the entire boolean array based on the ordinal of the source entries
     */
    boolean[] getIsListedSourceForAlphabetic() {
        // This is a fresh array, so changes to it are not written back. Pass it to
        // setIsListedSourceFromAlphabetic to apply them.
        boolean[] isListedSourceForAlphabetic = new boolean[isListedSource.length];
        for (int i = 0; i < sourceMasterList.length; i++) {
            SourceEntry sourceEntry = sourceMasterList[i];
            int sourceId = sourceEntry.getId();
            // Each ID is used directly as an index into isListedSource, so an ID outside 0 to
            // length minus one throws ArrayIndexOutOfBoundsException. For example, with 14 sources
            // the IDs must be 0 to 13.
            isListedSourceForAlphabetic[i] = isListedSource[sourceId];
        }
        return isListedSourceForAlphabetic;
    }

    /**
     * Updates {@link #isListedSource} with the provided new boolean values, given in the order of
     * {@link #sourceMasterList}.
     *
     * @param isListedArray the new array of boolean values to update
     */
    void setIsListedSourceFromAlphabetic(boolean[] isListedArray) {
        // isListedArray must have at least as many elements as sourceMasterList or this throws.
        // The new values are held only in memory until saveIsListedSource is called.
        for (int i = 0; i < sourceMasterList.length; i++) {
            SourceEntry sourceEntry = sourceMasterList[i];
            int sourceId = sourceEntry.getId();
            isListedSource[sourceId] = isListedArray[i];
        }
    }
}
