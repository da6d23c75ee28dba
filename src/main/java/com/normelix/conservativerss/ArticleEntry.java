/*
 * Holds the six text fields of one article and turns them into a Parcel and back, so a list of
 * articles can be stored in a Bundle. The setters fill an entry one field at a time, and CREATOR
 * rebuilds an entry through the private Parcel constructor.
 */
package com.normelix.conservativerss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of a feed, as ParseRSS builds it. Parcelable so that MainActivity can keep the list
 * in its saved instance state.
 */
class ArticleEntry implements Parcelable {

    private String title;
    private String url;
    private String author;
    private String date;
    private String summary;
    private String image;

    ArticleEntry() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so reordering either side would silently swap fields. A null written for a field
     * reads back as null.
     */
    private ArticleEntry(Parcel in) {
        title = in.readString();
        url = in.readString();
        author = in.readString();
        date = in.readString();
        summary = in.readString();
        image = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it has to stay public,
     * static and final.
     */
    public static final Creator<ArticleEntry> CREATOR = new Creator<ArticleEntry>() {
        @Override
        public ArticleEntry createFromParcel(Parcel in) {
            return new ArticleEntry(in);
        }

        @Override
        public ArticleEntry[] newArray(int size) {
            return new ArticleEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(author);
        dest.writeString(date);
        dest.writeString(summary);
        dest.writeString(image);
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    String getAuthor() {
        return author;
    }

    void setAuthor(String author) {
        this.author = author;
    }

    String getDate() {
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

    String getSummary() {
        return summary;
    }

    void setSummary(String summary) {
        this.summary = summary;
    }

    String getImage() {
        return image;
    }

    void setImage(String image) {
        this.image = image;
    }
}
