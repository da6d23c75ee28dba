package com.normelix.conservativerss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Runs the stubs/ feed server on a temporary folder for one test, installs the manifest's
 * PicassoProvider, and writes the feeds that the test serves.
 */
class FeedSite extends ExternalResource {

    static final String FIRST_FEED = "http://feeds.feedburner.com/newsportal/new";

    private final TemporaryFolder folder = new TemporaryFolder();
    private FeedServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = new FeedServer(folder.getRoot().toPath());
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.normelix.conservativerss.com.squareup.picasso");
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Serves an RSS document with these items at the URL. */
    void put(String url, String... items) throws Exception {
        Files.write(file(url), rss(items).getBytes(StandardCharsets.UTF_8));
    }

    /** An RSS document with these items, in a channel of its own. */
    static String rss(String... items) {
        return "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Channel</title>"
                + String.join("", items) + "</channel></rss>";
    }

    /** Serves a PNG image of this size at the URL. */
    void putImage(String url, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file(url).toFile());
    }

    private Path file(String url) throws Exception {
        URI uri = URI.create(url);
        Path file = FeedServer.file(folder.getRoot().toPath(), uri.getHost(), uri);
        Files.createDirectories(file.getParent());
        return file;
    }

    static String item(String title, String more) {
        return "<item><title>" + title + "</title>" + more + "</item>";
    }

    /** Runs the main looper until the activity's progress bar is hidden: the download has ended. */
    static void awaitDownload(Activity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progress_bar);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
