/*
 * Runs hand-written RSS through ParseRSS for the first source and checks the ArticleEntry values
 * it builds. The cases are cleaned titles, authors and dates, descriptions stripped to plain text,
 * the first image only, the summary and image switches, and a broken document. parse() wraps the
 * items with FeedSite.rss, so each test lists only the items.
 */
package com.normelix.conservativerss;

import static com.normelix.conservativerss.FeedSite.item;
import static com.normelix.conservativerss.FeedSite.rss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseRSSTest {

    private static List<ArticleEntry> parse(boolean summaries, boolean images, String... items) {
        // The articles are read after parse returns, so the list holds whatever parse collected,
        // including items read before a fault.
        ParseRSS parseRSS = new ParseRSS(new SourceController().getSourceMasterList()[0], summaries, images);
        parseRSS.parse(rss(items));
        return parseRSS.getArticles();
    }

    @Test
    public void titlesAuthorsAndDatesAreCleanedUp() {
        // The first title is escaped twice. XML decoding leaves &#8217; and &amp;, and the
        // expected value has these decoded again into a right quote and an ampersand, with the
        // surrounding newlines and spaces trimmed.
        List<ArticleEntry> articles = parse(true, true,
                item("\n    It&amp;#8217;s &amp;amp; here\n    ",
                        "<dc:creator><![CDATA[Ann Lee]]></dc:creator><pubDate>Thu, 17 Dec 2026 09:30:00 +0000</pubDate>"),
                item("Plain", "<author>Bo</author><pubDate>Thu, 17 Dec 2026 09:30:00 -0400</pubDate>"),
                item("Other", "<pubDate>Thu, 17 Dec 2026 09:30:00 +0200</pubDate>"),
                item("\nHeadline ", ""));

        assertEquals("It\u2019s & here", articles.get(0).getTitle());
        // The author comes from dc:creator with its CDATA wrapper removed. The second item shows
        // that a plain author element is read too.
        assertEquals("Ann Lee", articles.get(0).getAuthor());
        // The offset +0000 becomes GMT and -0400 becomes EDT, while +0200 is kept as written. Only
        // these three offsets are checked.
        assertEquals("Thu, 17 Dec 2026 09:30:00 GMT", articles.get(0).getDate());
        assertEquals("Bo", articles.get(1).getAuthor());
        assertEquals("Thu, 17 Dec 2026 09:30:00 EDT", articles.get(1).getDate());
        assertEquals("Thu, 17 Dec 2026 09:30:00 +0200", articles.get(2).getDate());
        assertEquals("Headline", articles.get(3).getTitle());
    }

    @Test
    public void descriptionsLoseTagsAndTrailers() {
        List<ArticleEntry> articles = parse(true, true,
                item("A", "<description><![CDATA[<p><img src=\"x.png\" />First</p><p>Second <a href=\"y\">link</a> end</p>"
                        + "<p>The post A appeared first on Site.</p>]]></description>"),
                item("B", "<description><![CDATA[Short text <a href=\"z\">Read More</a>]]></description>"),
                item("C", "<description><![CDATA[Cut <img src=\"x.png\"]]></description>"));

        // Tags are removed, including the leading img, and paragraph breaks become single spaces.
        // The closing paragraph that names where the post appeared first is dropped.
        assertEquals("First Second link end", articles.get(0).getSummary());
        // The Read More link is cut together with its text, leaving only the text before it.
        assertEquals("Short text", articles.get(1).getSummary());
        // An img tag that is left unclosed at the end of the description is cut off as well.
        assertEquals("Cut", articles.get(2).getSummary());
    }

    @Test
    public void onlyTheFirstImageIsKept() {
        List<ArticleEntry> articles = parse(true, true,
                item("A", "<media:content url=\"http://i.example/1.png\"/><media:content url=\"http://i.example/2.png\"/>"
                        + "<enclosure url=\"http://i.example/3.png\"/>"),
                item("B", "<enclosure url=\"http://i.example/4.png\"/><enclosure url=\"http://i.example/5.png\"/>"),
                item("C", "<enclosure url=\"http://i.example/6.png\" type=\"image/png\"></enclosure>"));

        // The first media:content wins over the second one and over a later enclosure.
        assertEquals("http://i.example/1.png", articles.get(0).getImage());
        assertEquals("http://i.example/4.png", articles.get(1).getImage());
        // An enclosure with a closing tag gives its URL just like a self-closed one.
        assertEquals("http://i.example/6.png", articles.get(2).getImage());
    }

    @Test
    public void summariesAndImagesCanBeTurnedOff() {
        ArticleEntry article = parse(false, false, item("A", "<media:content url=\"http://i.example/1.png\"/>"
                + "<enclosure url=\"http://i.example/2.png\"/><description>Text</description>")).get(0);

        // A turned-off summary is an empty string, not null, while a turned-off image is null.
        assertEquals("", article.getSummary());
        assertNull(article.getImage());
    }

    @Test
    public void aBrokenDocumentKeepsTheItemsReadBeforeTheFault() {
        // The second item breaks off inside its link, so the document is malformed. The complete
        // first item is still returned.
        List<ArticleEntry> articles = parse(true, true, item("Whole", "<link>http://a.example/</link>"),
                "<item><title>Broken</title><link>");

        assertEquals(1, articles.size());
        assertEquals("http://a.example/", articles.get(0).getUrl());
    }
}
