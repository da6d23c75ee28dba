/*
 * Shows one RSS source's articles in a list, with a navigation drawer to switch sources and an
 * options menu for refreshing and for dialogs. onCreate wires the views, the error snackbar, the
 * list and the drawer, restoring from the saved Bundle when there is one. onResume then either
 * shows the restored articles or starts a download. downloadUrl runs a DownloadData task that
 * fetches the feed text off the main thread; onPostExecute parses it with ParseRSS, refills the
 * list that feedAdapter shows and leaves the loading state. isFailedConnection and
 * isDownloadingFeed are saved with the instance state, so a recreated activity shows the error
 * snackbar again or restarts an interrupted download.
 */
package com.normelix.conservativerss;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends AppCompatActivity
                          implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag passed to every Log call in this class, including those made from the inner download
     * task.
     */
    private static final String TAG = "MainActivity";

    // for retaining State
    private static final String KEY_LIST_STATE = "list_state";
    /**
     * Bundle keys written in onSaveInstanceState and read back during onCreate.
     */
    private static final String KEY_IS_FAILED_CONNECTION = "is_failed_connection";
    private static final String KEY_IS_DOWNLOADING_FEED = "is_downloading_feed";

    // UI
    private MaterialToolbar toolbar;
    private TextView sourceName;
    private TextView sourceDescription;
    private FrameLayout sourceBanner;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    private RecyclerView recyclerViewArticles;
    private ProgressBar progressBar;

    private FeedAdapter feedAdapter;
    private Snackbar loadErrorSnackbar;
    /**
     * Scroll state read from a saved Bundle. onPostExecute applies it when the feed reloads for
     * the same source; it is only ever set from a Bundle.
     */
    private Parcelable recyclerViewState;
    /**
     * The most recent download task, kept so the next downloadUrl call can cancel it.
     */
    private DownloadData downloadData;

    /**
     * Set whenever onCreate receives a Bundle, which covers any recreation and not only rotation.
     * It is never reset, so onResume keeps using it to decide whether to skip downloading.
     */
    private boolean isChangedOrientation = false;
    /**
     * True after the last download returned no data. It makes re-selecting the active source
     * download again, and when restored it shows the snackbar.
     */
    private boolean isFailedConnection = false;
    /**
     * True from downloadUrl until onPostExecute finishes, so a recreation in between restarts the
     * download in onResume.
     */
    private boolean isDownloadingFeed = false;

    /**
     * Both controllers live for the whole activity; the dialogs opened from the options menu
     * receive them directly.
     */
    private final SourceController sourceController = new SourceController();
    private final FeedController feedController = new FeedController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before any view is inflated, so every
        // inflated view picks it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isChangedOrientation = true;
            // Read early because onResume checks this flag together with isChangedOrientation.
            setIsDownloadingFeed(savedInstanceState);
        }
        // setViews has to run first because every later setup step uses the views it looks up.
        setViews();
        setUpLoadErrorSnackbar(savedInstanceState);
        // This must come before setOnClickListeners, which attaches the item listener to the
        // feedAdapter created here.
        setUpRecyclerView(savedInstanceState);
        setOnClickListeners();
        setUpSupportActionBar();
        setUpNavigationView(savedInstanceState);   // Source controller also initialised here
        // Feed options come from the same private preferences file that holds the listed-source
        // flags.
        feedController.initializeFeedOptions(getPreferences(MODE_PRIVATE));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onCreate has occurred.
        toggle.syncState();
    }

    private void setViews() {
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        sourceName = findViewById(R.id.source_name);
        sourceDescription = findViewById(R.id.source_description);
        sourceBanner = findViewById(R.id.xml_banner);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void setOnClickListeners() {
        // Tapping an article opens its URL with ACTION_VIEW, so another app such as a browser
        // shows it.
        feedAdapter.setOnItemClickListener(new FeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ArticleEntry articleEntry = feedAdapter.getArticleEntry(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(articleEntry.getUrl()));
                startActivity(intent);
            }
        });
        // The banner opens the homepage of whichever source is current at the moment of the click.
        sourceBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(sourceController.getCurrentSourceEntry().getHomepageURL()));
                startActivity(intent);
            }
        });
    }

    private void setUpRecyclerView(Bundle savedInstanceState) {
        // Restores saved articles from the Bundle, if any, before the adapter is built. The
        // adapter receives the list from getArticles(), and onPostExecute later clears and refills
        // what getArticles() returns before calling notifyDataSetChanged.
        feedController.setArticles(savedInstanceState);
        recyclerViewArticles = findViewById(R.id.xml_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        feedAdapter = new FeedAdapter(feedController.getArticles());
        recyclerViewArticles.setLayoutManager(layoutManager);
        recyclerViewArticles.setAdapter(feedAdapter);
        Drawable dividerDrawable = getDrawable(R.drawable.divider_white);
        // Adds a divider-high gap and draws the divider between rows; see MarginDecoration.
        RecyclerView.ItemDecoration itemDecoration = new MarginDecoration(dividerDrawable);
        recyclerViewArticles.addItemDecoration(itemDecoration);
    }

    private void setUpSupportActionBar() {
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so requireNonNull is expected to
        // pass; the up button it enables is the drawer toggle's icon.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private void setUpLoadErrorSnackbar(Bundle savedInstanceState) {
        View coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // The indefinite snackbar stays until it is dismissed. Retry downloads the current
        // source's feed again.
        loadErrorSnackbar = Snackbar.make(coordinatorLayout, R.string.snackbar_load_error, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.snackbar_button_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadUrl(sourceController.getCurrentSourceEntry().getFeedURL());
                    }
                });
        // The assignment inside the condition restores isFailedConnection from the Bundle and
        // shows the snackbar only when it was true. Without a Bundle the flag stays false.
        if ((savedInstanceState != null) && (isFailedConnection = savedInstanceState.getBoolean(MainActivity.KEY_IS_FAILED_CONNECTION))) {
            loadErrorSnackbar.show();
        }
    }

    private void setUpNavigationView (Bundle savedInstanceState) {
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);   // keep the icons' own colours
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // The listed-source flags must be loaded before populateNavigationViewMenu reads them to
        // set each item's visibility.
        sourceController.initializeIsListedSource(getPreferences(MODE_PRIVATE));
        populateNavigationViewMenu(savedInstanceState, true);
    }

    /**
     * Rebuilds the drawer menu from the master list, using each source's ordinal as the item id;
     * onNavigationItemSelected relies on this to index the master list. With currentSource true it
     * also chooses the current source from the Bundle and restores the saved scroll state. With
     * false it only rebuilds the menu and re-checks the current item.
     */
    void populateNavigationViewMenu (Bundle savedInstanceState, boolean currentSource) {
        SourceEntry[] sourceMasterList = sourceController.getSourceMasterList();
        boolean[] isListedSource = sourceController.getIsListedSource();
        Menu sourceMenu = navigationView.getMenu();
        sourceMenu.clear();
        for (int i=0; i<sourceMasterList.length; i++) {
            SourceEntry tempSourceEntry = sourceMasterList[i];
            String rssSourceName = getResources().getString(tempSourceEntry.getName());
            int sourceOrdinal = sourceController.findSourceOrdinalFromId(tempSourceEntry.getId());
            sourceMenu.add(Menu.NONE, sourceOrdinal, Menu.NONE, rssSourceName)
                    .setIcon(tempSourceEntry.getIcon());
            // The menu was cleared and every item was added with the same order value, so position
            // i is the item just added.
            sourceMenu.getItem(i).setCheckable(true);
            // The visibility flags are indexed by source id, while the item id above is the
            // ordinal.
            sourceMenu.getItem(i).setVisible(isListedSource[tempSourceEntry.getId()]);
        }
        if (currentSource) {
            sourceController.configureCurrentSourceEntry(savedInstanceState);
            if (savedInstanceState != null) {
                setRecyclerViewState(savedInstanceState);
            }
        }
        // The checked item is found by ordinal, matching the item ids given above.
        navigationView.setCheckedItem(sourceController.findSourceOrdinalFromId(sourceController.getCurrentSourceEntry().getId()));
    }

    private void setRecyclerViewState(Bundle savedInstanceState) {
        recyclerViewState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    private void setIsDownloadingFeed(Bundle savedInstanceState) {
        isDownloadingFeed = savedInstanceState.getBoolean(KEY_IS_DOWNLOADING_FEED);
    }

    /**
     * Fills the banner texts from the current source; the getters are passed to setText directly.
     */
    private void setSourceElements() {
        SourceEntry currentSourceEntry = sourceController.getCurrentSourceEntry();
        sourceName.setText(currentSourceEntry.getName());
        sourceDescription.setText(currentSourceEntry.getDescription());
    }

    /**
     * Hides the list and the banner while a download runs, so stale articles are not shown.
     */
    private void setToLoadingState() {
        recyclerViewArticles.setVisibility(View.GONE);
        sourceBanner.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setToReadyState() {
        progressBar.setVisibility(View.GONE);
        recyclerViewArticles.setVisibility(View.VISIBLE);
        sourceBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An activity created without a Bundle keeps isChangedOrientation false, so every onResume
        // downloads the current feed again. A recreation that interrupted a download also takes
        // the download branch.
        if (isChangedOrientation && !isDownloadingFeed) {
            // restored state: reuse the saved articles instead of downloading again
            setSourceElements();
            setToReadyState();
        } else {
            downloadUrl(sourceController.getCurrentSourceEntry().getFeedURL());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the scroll position, source id, article list and both flags. The source and
        // article keys belong to the controllers, which get them back through the Bundle in
        // onCreate.
        outState.putParcelable(KEY_LIST_STATE, Objects.requireNonNull(recyclerViewArticles.getLayoutManager()).onSaveInstanceState());
        outState.putInt(SourceController.KEY_CURRENT_SOURCE, sourceController.getCurrentSourceEntry().getId());
        outState.putParcelableArrayList(FeedController.KEY_ARTICLES, feedController.getArticles());
        outState.putBoolean(KEY_IS_FAILED_CONNECTION, isFailedConnection);
        outState.putBoolean(KEY_IS_DOWNLOADING_FEED, isDownloadingFeed);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // Draws dividers between the menu groups defined in the options menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opening the options menu closes the drawer, so the two are never shown together.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any option selection dismisses the error snackbar; refresh shows it again if the
        // download fails.
        if (loadErrorSnackbar.isShown()) {
            loadErrorSnackbar.dismiss();
        }
        switch (item.getItemId()){
            case R.id.menu_options_customize_sources:
                AlertController.createCustomizeSourcesAlertDialog(MainActivity.this,
                        sourceController, feedController, getPreferences(MODE_PRIVATE),
                        getResources());
                return true;
            case R.id.menu_options_customize_feed:
                AlertController.createCustomizeFeedAlertDialog(MainActivity.this,
                        sourceController, feedController, getPreferences(MODE_PRIVATE),
                        getResources());
                return true;
            case R.id.menu_options_refresh_feed:
                downloadUrl(sourceController.getCurrentSourceEntry().getFeedURL());
                return true;
            case R.id.menu_options_feedback:
                AlertController.createFeedbackAlertDialog(this);
                return true;
            case R.id.menu_options_about:
                AlertController.createAboutAlertDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int sourceInt = sourceController.getCurrentSourceEntry().getId();
        // Ignores a tap on the source already shown, unless its last download failed, in which
        // case the tap retries.
        if ((sourceController.findSourceOrdinalFromId(sourceInt) == item.getItemId()) && !isFailedConnection) {
            // same source as active source clicked unless previous attempt failed
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else {
            // new source selected
            SourceEntry selectedSourceEntry = sourceController.getSourceMasterList()[item.getItemId()];
            sourceController.setCurrentSourceEntry(selectedSourceEntry);
            // Marks the source as new, so onPostExecute scrolls to the top instead of restoring
            // the saved scroll state.
            feedController.setNewSource(true);
            drawerLayout.closeDrawer(GravityCompat.START);
            downloadUrl(sourceController.getCurrentSourceEntry().getFeedURL());
            return true;
        }
    }

    /**
     * Each call cancels the task still running, so only the latest one shows its result.
     * isDownloadingFeed is saved with the instance state, so a recreation during the download
     * restarts it in onResume.
     */
    void downloadUrl(String feedURL) {
        // Both flags are reset before the task starts, so a failure is reported only by this
        // download's own result.
        isFailedConnection = false;
        isDownloadingFeed = true;
        setToLoadingState();
        if (downloadData != null) {
            downloadData.cancel(true);
        }
        downloadData = new DownloadData();
        downloadData.execute(feedURL);
    }

    /**
     * Fetches the feed body as a String on a background thread; a null result means the download
     * failed.
     */
    private class DownloadData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Only the first URL passed to execute is used.
            String rssFeed = downloadXML(params[0]);
            if (rssFeed == null) {
                Log.e(TAG, "doInBackground: Error downloading");
            }
            return rssFeed;
        }

        @Override
        protected void onPostExecute(String sourceData) {
            super.onPostExecute(sourceData);

            // The list is cleared before the result is checked, so a failed download leaves an
            // empty list behind the snackbar.
            ArrayList<ArticleEntry> articles = feedController.getArticles();
            articles.clear();
            if (sourceData == null) {
                loadErrorSnackbar.show();
                isFailedConnection = true;
            } else {
                if (loadErrorSnackbar.isShown()) {
                    loadErrorSnackbar.dismiss();
                }
                ParseRSS parseRSS = new ParseRSS(sourceController.getCurrentSourceEntry(),
                        feedController.isSummaryEnabled(), feedController.isImageEnabled());
                parseRSS.parse(sourceData);
                ArrayList<ArticleEntry> tempArticles = parseRSS.getArticles();

                // The list was just cleared, so currentListSize starts at 0 and every parsed
                // article is copied in order; with 25 parsed, j runs from 0 to 24.
                int masterListSize = tempArticles.size();
                int currentListSize = articles.size();
                int j = 0;
                while (currentListSize < masterListSize) {
                    articles.add(tempArticles.get(j));
                    j++;
                    currentListSize++;
                }
                feedAdapter.notifyDataSetChanged();
                // A new source starts at the top. Otherwise the scroll state saved in the Bundle
                // is reapplied; it stays null after a start without a Bundle.
                if (feedController.isNewSource()) {
                    // new source selected
                    recyclerViewArticles.scrollToPosition(0);
                } else {
                    if (recyclerViewState != null) {
                        Objects.requireNonNull(recyclerViewArticles.getLayoutManager()).onRestoreInstanceState(recyclerViewState);
                    }
                }
                feedController.setNewSource(false);
            }
            // Runs after both success and failure, so the banner and the list, possibly empty,
            // reappear either way.
            isDownloadingFeed = false;
            setSourceElements();
            setToReadyState();
            Log.d(TAG, "onPostExecute: finished Async task");
        }

        // Receives data from source string parameter and returns a String
        private String downloadXML(String urlPath) {
            // Reads the whole response into a String. Each caught failure is logged and ends in
            // the null return at the bottom.
            StringBuilder xmlResult = new StringBuilder();
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urlPath);
                connection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 2 seconds to connect and 5 seconds between reads.
                connection.setConnectTimeout(2000); // 2 seconds
                connection.setReadTimeout(5000);
                // The status code is only logged; an error status makes getInputStream throw an
                // IOException, which leads to the null return.
                int responseCode = connection.getResponseCode();
                Log.d(TAG, "downloadXML: The response code was " + responseCode);

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                int charsRead;
                // Reads 500 chars at a time; read returns -1 only at the end of the stream.
                char[] inputBuffer = new char[500];
                while(true) {
                    charsRead = reader.read(inputBuffer);   // fills the buffer and returns the number of chars read
                    if (charsRead < 0) {
                        break;      // end of stream
                    }
                    if (charsRead > 0) {
                        xmlResult.append(String.copyValueOf(inputBuffer, 0, charsRead));
                    }
                }
                reader.close();

                return xmlResult.toString();
            } catch(MalformedURLException e) {
                Log.e(TAG, "downloadXML: Invalid URL " + e.getMessage());
            } catch(IOException e) {
                Log.e(TAG, "downloadXML: IO Exception reading data: " + e.getMessage());
            } catch(SecurityException e) {
                Log.e(TAG, "downloadXML: Security Exception. Needs permission?" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Also releases the connection when a read fails or the server answers an error
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only through the catch blocks. Other runtime exceptions are not caught here
            // and leave doInBackground.
            return null;
        }
    }

    /**
     * Spaces the rows apart and paints the divider in each gap. getItemOffsets reserves the
     * divider's intrinsic height above every row except the first, and onDraw fills that space.
     */
    private static class MarginDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        MarginDecoration(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adapter position 0 gets no offset, so the list starts flush with its top.
            if (parent.getChildAdapterPosition(view) == 0) {
                // don't add extra top offset for the first item
                return;
            }
            outRect.top = divider.getIntrinsicHeight();
        }

        @Override
        public void onDraw (@NonNull Canvas canvas, RecyclerView parent, @NonNull RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            // Dividers span the list's width inside its horizontal padding.
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // The loop stops one short of the last visible child, so no divider is drawn below it;
            // each divider fills the gap above the next child.
            for (int i = 0; i < childCount-1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child ending at y 300 with no bottom margin and a divider 2 px high
                // gives a divider from 300 to 302, the offset reserved above the next row.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
