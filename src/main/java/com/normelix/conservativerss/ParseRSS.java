/*
 * Turns an RSS document held in a String into a list of ArticleEntry objects by walking it with an
 * XmlPullParser. parse remembers the last text seen and, at each closing tag inside an item,
 * stores that text as the article's title, link, author, date or summary; the article is added
 * when its item closes. The helpers below clean those strings: summaries lose CDATA markers, image
 * and link tags, paragraph tags and trailing boilerplate, and dates have a time-zone offset
 * renamed. The constructor flags decide whether summaries and image URLs are collected, and
 * callers read the result with getArticles after parse.
 */
package com.normelix.conservativerss;

import android.text.Html;
import android.text.Spanned;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ParseRSS {

    /**
     * Filled only by parse, one entry per closed item.
     */
    private ArrayList<ArticleEntry> articles = new ArrayList<>();
    private SourceEntry currentSourceEntry;
    /**
     * When false, every summary is set to an empty string.
     */
    private boolean isRetrievingSummaries;
    private boolean isRetrievingImages;

    ParseRSS(SourceEntry currentSourceEntry, boolean isRetrievingSummaries, boolean isRetrievingImages) {
        this.currentSourceEntry = currentSourceEntry;
        this.isRetrievingSummaries = isRetrievingSummaries;
        this.isRetrievingImages = isRetrievingImages;
    }

    ArrayList<ArticleEntry> getArticles() {
        return articles;
    }

    void parse(String rssFeed) {
        // Tags outside an item, such as the channel's own title and link, are ignored while this
        // is false.
        boolean inItem = false;
        // temporary object used to build a single article
        ArticleEntry articleEntry = null;
        int eventType;
        // Holds the most recent text event, which each end tag takes as its element's content.
        String textValue = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getPrefix return prefixes such as media or dc, which the
            // checks below compare.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(rssFeed));

            eventType = parser.getEventType();

            // Moves the parser through the XML one event at a time
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text events, and so does getNamespace.
                String tagName = parser.getName();
                String tagNameSpace = parser.getNamespace();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("item".equalsIgnoreCase(tagName)) {
                            // Creates a new instance
                            inItem = true;
                            articleEntry = new ArticleEntry();
                        } else if (inItem && isRetrievingImages && ("enclosure".equalsIgnoreCase(tagName) || "content".equalsIgnoreCase(tagName) && (parser.getPrefix().equalsIgnoreCase("media"))) && (articleEntry.getImage() == null)
                                && currentSourceEntry.getName() != R.string.source_sky_news_name) {
                            // Only the first media or enclosure image of an article is used; Sky News
                            // is skipped. Their url attribute can only be read at the start tag.
                            String url = parser.getAttributeValue(null, "url");
                            // Only the url attribute is stored; an element without one yields
                            // null, so a later image can still fill the slot.
                            articleEntry.setImage(url);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // This will be hit for each separate bit of text in the source
                        textValue = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Only unprefixed tags and dc-prefixed ones, such as dc:creator, are
                        // handled. Other namespaced end tags, such as media:title, do not
                        // overwrite fields.
                        if (inItem && (parser.getPrefix() == null || parser.getPrefix().equalsIgnoreCase("dc"))) {
                            if ("item".equalsIgnoreCase(tagName)) {
                                articles.add(articleEntry);
                                inItem = false;
                            } else if ("title".equalsIgnoreCase(tagName)) {
                                // Converts HTML entity codes in the title
                                String titleModified = modifyTitle(textValue);
                                // fromHtml decodes entities, so "&amp;" in a title becomes "&".
                                Spanned title = Html.fromHtml(titleModified);
                                articleEntry.setTitle(title.toString());
                            } else if ("link".equalsIgnoreCase(tagName)) {
                                articleEntry.setUrl(textValue);
                            } else if ("creator".equalsIgnoreCase(tagName) || "author".equalsIgnoreCase(tagName)) {
                                String authorModified = modifyAuthor(textValue);
                                Spanned author = Html.fromHtml(authorModified);
                                articleEntry.setAuthor(author.toString());
                            } else if ("pubDate".equalsIgnoreCase((tagName))) {
                                String pubDate = modifyPubDate(textValue);
                                articleEntry.setDate(pubDate);
                            } else if ("description".equalsIgnoreCase(tagName)) {
                                // With summaries off, the summary is an empty string rather than
                                // being left unset.
                                if (isRetrievingSummaries) {
                                    String descriptionModified = modifyDescription(textValue);
                                    // For this one source, matched by name resource, the summary
                                    // is decoded to plain text first, so the title length below
                                    // counts visible characters.
                                    if (currentSourceEntry.getName() == R.string.source_zero_hedge_name) {
                                        descriptionModified = Html.fromHtml(descriptionModified).toString();
                                        descriptionModified = handleZeroHedge(descriptionModified,
                                                articleEntry.getTitle() == null ? 0 : articleEntry.getTitle().length());
                                        descriptionModified = descriptionModified.trim();
                                        articleEntry.setSummary(descriptionModified);
                                    } else {
                                        Spanned description = Html.fromHtml(descriptionModified);
                                        articleEntry.setSummary(description.toString());
                                    }
                                } else {
                                    articleEntry.setSummary("");
                                }
                            }
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Trims title where appropriate
    private String modifyTitle(String title) {
        // The padding on each side is cut as it is: "\n    Headline\n  " returns "Headline".
        if (title.startsWith("\n")) {
            title = title.trim();
        }
        return title;
    }

    // Trims creator author names where appropriate
    private String modifyAuthor (String author) {
        // Only a value that starts with the CDATA marker is stripped; anything else is returned
        // unchanged.
        if (author.startsWith("<![CDATA[")) {
            return stripCDATA(author);
        }
        return author;
    }

    // Changes the "+0000" suffix to "GMT" and "-0400" to "EDT" in the pubDate string
    private String modifyPubDate(String pubDate) {
        // Only a string ending with the offset is changed, for example "12:00:00 +0000" becomes
        // "12:00:00 GMT". replace swaps every occurrence, though.
        if (pubDate.endsWith("+0000")) {
            pubDate = pubDate.replace("+0000", "GMT");
        } else if (pubDate.endsWith("-0400")) {
            pubDate = pubDate.replace("-0400", "EDT");
        }
        return pubDate;
    }

    // Gets rid of unwanted tags
    private String modifyDescription (String description) {
        // A missing description becomes an empty summary.
        if (description == null) {
            return "";
        }
        // CDATA markers go first, so the tag strippers see the markup they wrapped; paragraph
        // handling runs last.
        description = stripCDATA(description);
        description = stripImgTag(description);
        description = stripLinkTag(description);
        description = stripParagraph(description);
        return description.trim();
    }

    private String stripCDATA(String description) {
        description = description.replace("<![CDATA[", "");
        description = description.replace("]]>", "");
        return description;
    }

    // Removes any images tags and contents from description
    private String stripImgTag(String description) {
        return stripTag(description, "<img");
    }

    private String stripLinkTag(String description) {
        description = stripTag(description,"<a");
        description = stripTag(description, "</a");
        return description;
    }

    // Removes every tag starting with tagType from description
    private String stripTag(String description, String tagType) {
        // Each pass removes one tag from its opening text through the next ">". It then searches
        // again from the start, because removal shifts the positions. Example: "a<img src=x>b"
        // gives "ab".
        int index = description.indexOf(tagType);
        int startIndex;
        int endIndex;
        String strippedDescription = description;
        while (index != -1) {
            startIndex = index;
            endIndex = strippedDescription.indexOf(">", startIndex) + 1;
            // endIndex is 0 when no ">" follows and equals the length when the tag ends the
            // string; both cases cut everything from the tag's start.
            if (endIndex == 0 || endIndex == strippedDescription.length()) {
                // tag is unclosed or runs to the end: drop the rest
                strippedDescription = strippedDescription.substring(0, startIndex);
                break;
            }
            strippedDescription = strippedDescription.substring(0, startIndex).concat(strippedDescription.substring(endIndex));
            index = strippedDescription.indexOf(tagType);
        }
        return strippedDescription;
    }

    // Removes <p>, <p dir="ltr"> and <br /> tags and turns </p> into blank lines
    // Also cuts off the "The post " and "Read More" trailers that appear in some summaries
    private String stripParagraph(String description) {
        description = description.replace("<p>", "");
        description = description.replace("<p dir=\"ltr\">", "");
        description = description.replace("<br />", "");
        // Everything from the last "The post " onward is dropped, so "Body The post X appeared
        // first on Y" becomes "Body ".
        String theSubString = "The post ";
        if (description.contains(theSubString)) {
            int startIndex = description.lastIndexOf(theSubString);
            description = description.substring(0, startIndex);
        }
        String readMoreSubString = "Read More";
        if (description.contains(readMoreSubString)) {
            int startIndex = description.lastIndexOf(readMoreSubString);
            description = description.substring(0, startIndex);
        }
        // Closing paragraph tags become blank lines only after the trailers are cut.
        description = description.replace("</p>", "\n\n");
        return description;
    }

    // Drops the repeated title and shortens the summary to 600 characters
    private String handleZeroHedge(String description, int titleLength) {
        // Example: a 40-char title and a 1000-char description drop the first 40 chars, keep 600
        // and append "[...]" for 605 chars. A description shorter than the title becomes just
        // "[...]".
        description = description.substring(Math.min(titleLength, description.length()));      // removes redundant title
        description = description.substring(0, Math.min(600, description.length())).concat("[...]");
        return description;
    }
}
