package com.normelix.conservativerss;

/**
 * One news source: its name and description (string resource ids), its homepage and feed URLs,
 * its icon (drawable resource id) and its ID, which SourceController keeps equal to its ordinal.
 */
class SourceEntry {

    private final int name;
    private final int description;
    private final String homepageURL;
    private final String feedURL;
    private final int icon;
    private final int id;

    SourceEntry(int name, int description, String homepageURL, String feedURL, int icon, int id) {
        this.name = name;
        this.description = description;
        this.homepageURL = homepageURL;
        this.feedURL = feedURL;
        this.icon = icon;
        this.id = id;
    }

    int getName() {
        return name;
    }

    int getDescription() {
        return description;
    }

    String getHomepageURL() {
        return homepageURL;
    }

    String getFeedURL() {
        return feedURL;
    }

    int getIcon() {
        return icon;
    }

    int getId() {
        return id;
    }
}
