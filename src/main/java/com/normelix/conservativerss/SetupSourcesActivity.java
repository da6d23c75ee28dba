/*
 * Lets the user pick news sources from a grid of cards, then opens SetupFeedActivity.
 * SetupSourcesAdapter holds a working copy of SourceController's listed flags and a count of
 * selected cards. Each tap updates both and re-evaluates whether submit is enabled. Submitting
 * writes the working flags through SourceController into the "MainActivity" preferences. Scroll
 * position, flags and count survive recreation through the instance-state bundle, and onResume
 * skips to MainActivity once the setup-complete flag is set.
 */
package com.normelix.conservativerss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

public class SetupSourcesActivity extends AppCompatActivity{

    /**
     * Package-visible so SetupFeedActivity can write this key when the feed step is applied;
     * isSetupComplete reads it back.
     */
    static final String KEY_SETUP_COMPLETE = "setup_complete";
    private static final String KEY_LIST_STATE = "list_state";
    /**
     * Read from the bundle before the grid exists, and applied only after setUpRecyclerView has
     * attached the layout manager.
     */
    private Parcelable recyclerViewState;

    private SourceController sourceController = new SourceController();

    private RecyclerView recyclerViewSourceSelection;
    private MaterialButton buttonSubmit;
    private SetupSourcesAdapter setupSourcesAdapter;
    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore scroll position on screen rotation.
        if(savedInstanceState != null) {
            setRecyclerViewState(savedInstanceState);
        }

        // The order matters: views must be inflated before use, isLandscape must be set before the
        // column count is chosen, and the adapter must exist before restored selections are pushed
        // into it.
        setViews();
        setIsLandscape();
        setUpRecyclerView();

        if(savedInstanceState != null) {
            setSelectedSources(savedInstanceState);
        }

        setOnClickListeners();
        // Runs last so the button reflects any restored count; on a fresh start the count is 0, so
        // submit stays disabled until a card is tapped.
        setButtonSubmitEnabled();
    }

    private void setViews() {
        setContentView(R.layout.activity_setup_sources);
        recyclerViewSourceSelection = findViewById(R.id.recycler_view_setup);
        buttonSubmit = findViewById(R.id.button_setup_apply_sources);
    }

    private void setOnClickListeners() {

        setupSourcesAdapter.setOnItemClickListener(new SetupSourcesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, MaterialCardView card, TextView sourceName) {
                // The card is flipped first and its new state read back, so the array, text color
                // and count all follow one value. Example: tapping two cards from a count of 0
                // gives 2, and tapping one again gives 1, so submit stays enabled.
                card.setChecked(!card.isChecked());
                setupSourcesAdapter.setIsListedSourceTempIndex(position, card.isChecked());
                setSourceNameColor(card.isChecked(), sourceName);

                if(card.isChecked()) {
                    setupSourcesAdapter.incrementSelectedTotal();
                } else {
                    setupSourcesAdapter.decrementSelectedTotal();
                }
                setButtonSubmitEnabled();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only here are the working flags copied into the controller and saved. This
                // activity is not finished, so Back returns to it.
                sourceController.setIsListedSourceFromAlphabetic(setupSourcesAdapter.getIsListedSourceTemp());
                sourceController.saveIsListedSource(getSharedPreferences(
                        "MainActivity", MODE_PRIVATE));
                continueSetup();
            }
        });

    }

    private void setUpRecyclerView() {
        GridLayoutManager gridLayoutManager;

        // MarginDecoration's first-row test relies on these same column counts.
        if(isLandscape) {
            gridLayoutManager = new GridLayoutManager(this, 5);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 3);

        }

        setupSourcesAdapter = new SetupSourcesAdapter(
                sourceController.getSourceMasterList(),
                sourceController.getIsListedSourceForAlphabetic(),
                getResources());

        recyclerViewSourceSelection.setLayoutManager(gridLayoutManager);
        recyclerViewSourceSelection.setAdapter(setupSourcesAdapter);
        Drawable drawable = getDrawable(R.drawable.divider_white);
        recyclerViewSourceSelection.addItemDecoration(
                new MarginDecoration(drawable, isLandscape));

        if(recyclerViewState != null) {
            Objects.requireNonNull(recyclerViewSourceSelection.getLayoutManager())
                    .onRestoreInstanceState(recyclerViewState);
        }
    }

    private void setRecyclerViewState(Bundle bundle) {
        recyclerViewState = bundle.getParcelable(KEY_LIST_STATE);
    }

    private void setSelectedSources(Bundle bundle) {

        // Restore selected boolean array.
        setupSourcesAdapter.setIsListedSourceTemp(
                bundle.getBooleanArray(SetupSourcesAdapter.KEY_SELECTED_SOURCES));
        setupSourcesAdapter.setSelectedTotal(
                bundle.getInt(SetupSourcesAdapter.KEY_SELECTED_TOTAL));
    }

    private void setButtonSubmitEnabled() {
        buttonSubmit.setEnabled(setupSourcesAdapter.getSelectedTotal() > 0);
    }

    private void setSourceNameColor(boolean isChecked, TextView sourceName) {
        if(isChecked) {
            sourceName.setTextColor(getResources().getColor(R.color.blueDark));
        } else {
            sourceName.setTextColor(getResources().getColor(R.color.blackText));
        }
    }

    private void setIsLandscape() {
        // The screen's own orientation, whatever the display's natural orientation is.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static class MarginDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private boolean isLandscape;

        MarginDecoration(Drawable divider, boolean isLandscape) {
            this.divider = divider;
            this.isLandscape = isLandscape;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Integer division throughout: an 8px divider gives a top gap of 4 and side gaps of 2,
            // while a 3px divider gives a top gap of 1 and sides of 0.
            int margin = divider.getIntrinsicHeight() / 2;
            outRect.left = margin / 2;
            outRect.right = outRect.left;

            // Only items past the first row get a top gap, because positions 0-4 fill the first
            // row at five columns and 0-2 fill it at three.
            if(isLandscape) {
                if(parent.getChildAdapterPosition(view) > 4) {
                    outRect.top = margin;
                }
            } else {
                if(parent.getChildAdapterPosition(view) > 2) {
                    outRect.top = margin;
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Draws a full-width divider under every attached child except the last, at that
            // child's bottom edge. Children in the same grid row therefore draw at the same
            // height.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                                                            .getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private boolean isSetupComplete() {
        // This is a file private to this activity; SetupFeedActivity writes the flag to a file
        // named after this activity, and a missing key counts as not complete.
        SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(KEY_SETUP_COMPLETE, false);
    }

    private void continueSetup() {
        Intent intent = new Intent(this, SetupFeedActivity.class);
        startActivity(intent);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so once setup is complete, launching here goes straight to
        // MainActivity and this screen finishes.
        if (isSetupComplete()) {
            startMainActivity();
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads these three values back through setRecyclerViewState and
        // setSelectedSources.
        outState.putParcelable(KEY_LIST_STATE, Objects.requireNonNull(recyclerViewSourceSelection
                                        .getLayoutManager()).onSaveInstanceState());
        outState.putBooleanArray(SetupSourcesAdapter.KEY_SELECTED_SOURCES,
                setupSourcesAdapter.getIsListedSourceTemp());
        outState.putInt(SetupSourcesAdapter.KEY_SELECTED_TOTAL,
                setupSourcesAdapter.getSelectedTotal());
    }

}
