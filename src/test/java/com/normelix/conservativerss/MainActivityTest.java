/*
 * Drives MainActivity end to end under Robolectric, against feeds that the FeedSite rule writes
 * and serves for each test. Each test writes its feeds before start(), which builds the activity
 * and runs the main looper until the first download ends. Any later action that reloads a feed is
 * followed by another awaitDownload. The helpers reach the list, drawer, toolbar menu and dialogs
 * through view ids. Outcomes are checked through the adapter, view visibility, saved preferences,
 * started intents, snackbars and toasts.
 */
package com.normelix.conservativerss;

import static com.normelix.conservativerss.FeedSite.FIRST_FEED;
import static com.normelix.conservativerss.FeedSite.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// Tall enough that the dialogs bind every source and the list every article.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MainActivityTest {

    /**
     * Feed of the source that drawer item 1 selects, named International. Tests that switch
     * sources write it so the switch has articles to show.
     */
    private static final String INTERNATIONAL_FEED = "https://www.newsportal.example/rss.xml?category=3";

    /**
     * Because this is a rule, each test gets its own folder and server, set up before the test and
     * stopped after it.
     */
    @Rule
    public final FeedSite site = new FeedSite();

    /**
     * Kept in a field so the recreation tests can call recreate() on the same activity that
     * start() built.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws InterruptedException {
        // setup() runs create, start and resume, and the download of the current source's feed
        // starts from there. The wait that follows lets the download end before any assertion
        // runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        FeedSite.awaitDownload(controller.get());
        return controller.get();
    }

    /**
     * The same preferences file that the activity and its controllers use for listed-source flags
     * and feed options.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.xml_recycler_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions the RecyclerView has not laid
     * out, and this line would then throw. The tall screen qualifier on the class keeps every
     * article bound.
     */
    private static View card(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    // Chooses the option from the menu that the activity inflated into its toolbar.
    private static void choose(MainActivity activity, int item) {
        ((MaterialToolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // The effects of a menu action are posted to the main looper, so the looper is idled
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog menuDialog(MainActivity activity, int item) {
        choose(activity, item);
        // Each menu option used here shows an AlertDialog, and the latest dialog is the one that
        // option has just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int... positions) {
        for (int position : positions) {
            // Each click toggles one item of the dialog's checkable list, in the order the
            // positions are given.
            shadowOf(dialog.getListView()).performItemClick(position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void apply(AlertDialog dialog) {
        // The positive button is the dialog's apply or confirm action. Idling afterwards lets the
        // reload or intent it triggers get posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Takes the oldest intent started since the last call and removes it from the queue. It
        // returns null if nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listsTheCurrentSourcesFeed() throws Exception {
        // The first item fills every field and has an enclosure image. The second item has only a
        // title, so its optional views have nothing to show.
        site.put(FIRST_FEED, item("First", "<link>https://x.example/1</link><dc:creator>Ann</dc:creator>"
                + "<pubDate>Thu, 17 Dec 2026 09:30:00 +0000</pubDate><description>Sum</description>"
                + "<enclosure url=\"http://www.newsportal.example/a.png\" type=\"image/png\"/>"),
                item("Second", ""));
        MainActivity activity = start();

        assertEquals(2, list(activity).getAdapter().getItemCount());
        View first = card(activity, 0);
        assertEquals("First", text(first, R.id.article_title));
        assertEquals("Ann", text(first, R.id.article_author));
        // The feed's +0000 offset is shown as GMT. ParseRSSTest covers the other offsets.
        assertEquals("Thu, 17 Dec 2026 09:30:00 GMT", text(first, R.id.article_date));
        assertEquals("Sum", text(first, R.id.article_summary));
        // Images are on by default and the enclosure gives a URL, so the image view is shown.
        assertEquals(View.VISIBLE, first.findViewById(R.id.article_image).getVisibility());
        View second = card(activity, 1);
        // Author, summary and image are hidden with GONE rather than left empty, because the
        // second item has none of them.
        assertEquals(View.GONE, second.findViewById(R.id.article_author).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.article_summary).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.article_image).getVisibility());
        // The banner shows the first source, named Latest, because no preference unlists any
        // source in this test.
        assertEquals("Latest", text(activity.getWindow().getDecorView(), R.id.source_name));
        assertEquals("The latest news", text(activity.getWindow().getDecorView(), R.id.source_description));
    }

    @Test
    public void largeImagesAreShrunkToFitWithTheirShape() throws Exception {
        // 3000 by 1000 is wider than the 2048 the test expects. Keeping the 3:1 shape gives 1000 ×
        // 2048 / 3000 ≈ 682.67, and the expected height is 683.
        site.putImage("http://www.newsportal.example/wide.png", 3000, 1000);
        site.put(FIRST_FEED, item("Wide", "<media:content url=\"http://www.newsportal.example/wide.png\"/>"));
        ImageView image = (ImageView) card(start(), 0).findViewById(R.id.article_image);

        // The deadline stops the loop from hanging if the image never reaches the expected size.
        long end = System.currentTimeMillis() + 10000;
        // Picasso hands its results on after a delay, so the clock runs on too
        while (image.getDrawable().getIntrinsicWidth() != 2048 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // idleFor moves the fake clock on by 100 ms so delayed messages come due. The real
            // sleep gives Picasso's own threads time to decode the image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(2048, image.getDrawable().getIntrinsicWidth());
        assertEquals(683, image.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void tappingAnArticleViewsItsLink() throws Exception {
        site.put(FIRST_FEED, item("First", "<link>https://x.example/1</link>"));
        MainActivity activity = start();

        // Tapping a card opens its link with an ACTION_VIEW intent, as the two assertions check.
        card(activity, 0).performClick();

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://x.example/1", intent.getDataString());
    }

    @Test
    public void tappingTheBannerViewsTheHomepage() throws Exception {
        // put with no items serves a channel with no articles, so the activity loads without
        // errors and the banner can be tested alone.
        site.put(FIRST_FEED);
        MainActivity activity = start();

        // The banner opens the current source's homepage, not its feed.
        activity.findViewById(R.id.xml_banner).performClick();

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.newsportal.example/", intent.getDataString());
    }

    @Test
    public void drawerListsOnlyListedSourcesAndSwitchesFeeds() throws Exception {
        // Written before the activity starts, so the flag is read when the drawer is built. The
        // drawer items are looked up by ids equal to the source IDs in the keys.
        preferences().edit().putBoolean("is_listed_source_2", false).commit();
        site.put(FIRST_FEED, item("Latest one", ""));
        site.put(INTERNATIONAL_FEED, item("Abroad", ""), item("Abroad two", ""));
        MainActivity activity = start();
        assertTrue(drawer(activity).findItem(1).isVisible());
        assertFalse(drawer(activity).findItem(2).isVisible());

        // Selecting drawer item 1 makes International the current source and starts a download of
        // its feed, so the test waits again.
        drawer(activity).performIdentifierAction(1, 0);
        FeedSite.awaitDownload(activity);

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Abroad", text(card(activity, 0), R.id.article_title));
        assertEquals("International", text(activity.getWindow().getDecorView(), R.id.source_name));
    }

    @Test
    public void customizingSourcesUnlistsTheCurrentOneAndMovesOn() throws Exception {
        site.put(FIRST_FEED, item("Latest one", ""));
        site.put(INTERNATIONAL_FEED, item("Abroad", ""));
        MainActivity activity = start();

        AlertDialog dialog = menuDialog(activity, R.id.menu_options_customize_sources);
        // Position 0 is the current source, Latest. Unchecking it and applying saves its flag as
        // false and hides its drawer item. The activity then moves on to International and loads
        // that feed.
        click(dialog, 0);
        apply(dialog);
        FeedSite.awaitDownload(activity);

        assertFalse(preferences().getBoolean("is_listed_source_0", true));
        assertFalse(drawer(activity).findItem(0).isVisible());
        assertEquals("International", text(activity.getWindow().getDecorView(), R.id.source_name));
        assertEquals("Abroad", text(card(activity, 0), R.id.article_title));
    }

    @Test
    public void uncheckingEverySourceTurnsApplyOff() throws Exception {
        site.put(FIRST_FEED);
        MainActivity activity = start();

        AlertDialog dialog = menuDialog(activity, R.id.menu_options_customize_sources);
        // Clicks positions 0 through 13, which the test takes to be every source. With every
        // source unchecked, Apply is disabled, and checking any one source again enables it.
        click(dialog, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        click(dialog, 5);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void customizingTheFeedReloadsItWithoutSummaries() throws Exception {
        site.put(FIRST_FEED, item("First", "<description>Sum</description>"));
        MainActivity activity = start();
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.article_summary).getVisibility());

        AlertDialog dialog = menuDialog(activity, R.id.menu_options_customize_feed);
        // Position 0 is the summary option. Unchecking it and applying saves it as off and reloads
        // the feed, so the summary view becomes GONE.
        click(dialog, 0);
        apply(dialog);
        FeedSite.awaitDownload(activity);

        assertFalse(preferences().getBoolean("is_summary_enabled", true));
        // The image option was not touched, so it is still saved as on.
        assertTrue(preferences().getBoolean("is_image_enabled", false));
        assertEquals(View.GONE, card(activity, 0).findViewById(R.id.article_summary).getVisibility());
    }

    @Test
    public void refreshReloadsTheFeed() throws Exception {
        site.put(FIRST_FEED, item("Old", ""));
        MainActivity activity = start();
        // The served feed changes after the first load, so only a reload can show the two new
        // items.
        site.put(FIRST_FEED, item("New", ""), item("Newer", ""));

        choose(activity, R.id.menu_options_refresh_feed);
        FeedSite.awaitDownload(activity);

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("New", text(card(activity, 0), R.id.article_title));
    }

    @Test
    public void feedbackAsksToSendAMail() throws Exception {
        site.put(FIRST_FEED);
        MainActivity activity = start();

        // Confirming the feedback dialog starts a mailto SENDTO intent with a fixed subject.
        apply(menuDialog(activity, R.id.menu_options_feedback));

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        assertEquals("Feedback for NewsReader", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackWithoutAMailAppSaysSo() throws Exception {
        site.put(FIRST_FEED);
        MainActivity activity = start();
        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // as on a device with no mail app. The test expects a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        apply(menuDialog(activity, R.id.menu_options_feedback));

        assertEquals(activity.getString(R.string.toast_no_mail_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        site.put(FIRST_FEED);
        MainActivity activity = start();

        AlertDialog dialog = menuDialog(activity, R.id.menu_options_about);

        assertTrue(dialog.isShowing());
        // The message text is read from the dialog's standard message view.
        assertEquals(activity.getString(R.string.dialog_about_content), text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void failedDownloadShowsTheErrorAndRetryLoads() throws Exception {
        // No feed is written here, so the first download fails. The snackbar shows the load error
        // and the list stays empty.
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.snackbar_load_error),
                text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        site.put(FIRST_FEED, item("Back", ""));

        // The snackbar's action retries the download, which now finds the feed written just above.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        FeedSite.awaitDownload(activity);

        assertEquals("Back", text(card(activity, 0), R.id.article_title));
    }

    @Test
    public void recreationKeepsArticlesAndSourceWithoutDownloading() throws Exception {
        site.put(FIRST_FEED);
        site.put(INTERNATIONAL_FEED, item("Abroad", ""));
        MainActivity activity = start();
        drawer(activity).performIdentifierAction(1, 0);
        FeedSite.awaitDownload(activity);
        // Changing the served feed after loading lets the test tell restored state from a new
        // download: a new download would show Changed.
        site.put(INTERNATIONAL_FEED, item("Changed", ""));

        activity = controller.recreate().get();
        FeedSite.awaitDownload(activity);
        // A short real sleep plus an idle gives any download that did start time to finish, so the
        // check below would see it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("International", text(activity.getWindow().getDecorView(), R.id.source_name));
        assertEquals("Abroad", text(card(activity, 0), R.id.article_title));
    }

    @Test
    public void recreationKeepsALoadError() throws Exception {
        MainActivity activity = start();

        // After recreating an activity whose download failed, the snackbar is shown again and the
        // progress bar is not left visible.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(com.google.android.material.R.id.snackbar_text).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
