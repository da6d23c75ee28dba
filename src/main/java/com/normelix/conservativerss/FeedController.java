/*
 * Holds the feed's article list, a new-source flag and a two-slot options array for showing
 * summaries and images. initializeFeedOptions loads both options from SharedPreferences, each
 * defaulting to true, and each save method writes one slot under its own key. setArticles restores
 * the list from a saved Bundle or starts an empty one.
 */
package com.normelix.conservativerss;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;

class FeedController {

    /**
     * The Bundle key setArticles reads the saved article list from.
     */
    static final String KEY_ARTICLES = "articles";

    private ArrayList<ArticleEntry> articles;
    private boolean isNewSource;
    /**
     * Slot 0 is the summary and slot 1 is the image, as the index constants below set.
     */
    private boolean[] feedOptions;

    private static final String KEY_IS_SUMMARY_ENABLED = "is_summary_enabled";
    private static final String KEY_IS_IMAGE_ENABLED = "is_image_enabled";

    private static final int INDEX_IS_SUMMARY_ENABLED = 0;
    private static final int INDEX_IS_IMAGE_ENABLED = 1;

    FeedController() {
        articles = new ArrayList<>();
        // Both slots are false until initializeFeedOptions reads the preferences.
        feedOptions = new boolean[2];
    }

    void initializeFeedOptions(SharedPreferences sharedPreferences) {
        feedOptions[INDEX_IS_SUMMARY_ENABLED] = loadIsSummaryEnabled(sharedPreferences);
        feedOptions[INDEX_IS_IMAGE_ENABLED] = loadIsImageEnabled(sharedPreferences);
    }

    private boolean loadIsSummaryEnabled(SharedPreferences sharedPreferences) {
        // This is true when the key was never saved, so summaries show by default.
        return sharedPreferences.getBoolean(KEY_IS_SUMMARY_ENABLED, true);
    }

    void saveIsSummaryEnabled(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_SUMMARY_ENABLED, feedOptions[INDEX_IS_SUMMARY_ENABLED]);
        // apply() commits the edit in the background without reporting failure.
        editor.apply();
    }

    private boolean loadIsImageEnabled(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(KEY_IS_IMAGE_ENABLED, true);
    }

    void saveIsImageEnabled(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_IMAGE_ENABLED, feedOptions[INDEX_IS_IMAGE_ENABLED]);
        editor.apply();
    }

    void setArticles(Bundle savedInstanceState) {
        // A null Bundle means a fresh start, so the list is empty instead of restored.
        if (savedInstanceState == null) {
            articles = new ArrayList<>();
        } else {
            // getParcelableArrayList returns null when the key is absent, so articles can be null
            // after this.
            articles = savedInstanceState.getParcelableArrayList(KEY_ARTICLES);
        }
    }

    ArrayList<ArticleEntry> getArticles() {
        return articles;
    }

    boolean isSummaryEnabled() {
        return feedOptions[INDEX_IS_SUMMARY_ENABLED];
    }

    void setSummaryEnabled(boolean summaryEnabled) {
        feedOptions[INDEX_IS_SUMMARY_ENABLED] = summaryEnabled;
    }

    boolean isImageEnabled() {
        return feedOptions[INDEX_IS_IMAGE_ENABLED];
    }

    void setImageEnabled(boolean imageEnabled) {
        feedOptions[INDEX_IS_IMAGE_ENABLED] = imageEnabled;
    }

    boolean isNewSource() {
        return isNewSource;
    }

    void setNewSource(boolean newSource) {
        isNewSource = newSource;
    }

    boolean[] getFeedOptions() {
        return feedOptions;
    }

    /**
     * This keeps the caller's array by reference, and later getters and saves index slots 0 and 1
     * in it.
     */
    void setFeedOptions(boolean[] feedOptions) {
        this.feedOptions = feedOptions;
    }
}
