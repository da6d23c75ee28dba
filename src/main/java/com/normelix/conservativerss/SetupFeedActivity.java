package com.normelix.conservativerss;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class SetupFeedActivity extends AppCompatActivity {

    private static final String KEY_IS_SUMMARY_ENABLED = "is_summary_enabled";
    private static final String KEY_IS_IMAGE_ENABLED = "is_image_enabled";

    private FeedController feedController = new FeedController();

    private SwitchMaterial switchSummaries;
    private SwitchMaterial switchImages;
    private MaterialButton buttonApply;

    private TextView[] summaries = new TextView[4];
    private ImageView[] images = new ImageView[4];

    /**
     * These mirror the switch states and are what Apply saves. Both start true and survive
     * recreation through onSaveInstanceState.
     */
    private boolean isSummaryEnabled = true;
    private boolean isImageEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViews();
        setSwitches(savedInstanceState);
        setOnClickListeners();
    }

    private void setViews() {
        setContentView(R.layout.activity_setup_feed);
        switchSummaries = findViewById(R.id.setup_feed_summary_switch);
        switchImages = findViewById(R.id.setup_feed_image_switch);
        buttonApply = findViewById(R.id.button_setup_apply_feed);
        summaries[0] = findViewById(R.id.article_summary_example_1);
        summaries[1] = findViewById(R.id.article_summary_example_2);
        summaries[2] = findViewById(R.id.article_summary_example_3);
        summaries[3] = findViewById(R.id.article_summary_example_4);
        images[0] = findViewById(R.id.article_image_example_1);
        images[1] = findViewById(R.id.article_image_example_2);
        images[2] = findViewById(R.id.article_image_example_3);
        images[3] = findViewById(R.id.article_image_example_4);
    }

    private void setSwitches(Bundle savedInstanceState) {
        // On first launch nothing is restored, so the switches and example views keep the state
        // the layout gives them.
        if(savedInstanceState != null) {
            // A missing key reads as false.
            isSummaryEnabled = savedInstanceState.getBoolean(KEY_IS_SUMMARY_ENABLED);
            isImageEnabled = savedInstanceState.getBoolean(KEY_IS_IMAGE_ENABLED);
            switchSummaries.setChecked(isSummaryEnabled);
            switchImages.setChecked(isImageEnabled);
            // The example views must be shown or hidden here too, because the listeners are not
            // set yet.
            processToggle(switchSummaries, summaries);
            processToggle(switchImages, images);
        }
    }

    private void setOnClickListeners() {

        switchSummaries.setOnCheckedChangeListener(new SwitchOnCheckedChangeListener(
                switchSummaries, summaries));
        switchImages.setOnCheckedChangeListener(new SwitchOnCheckedChangeListener(
                switchImages, images));

        buttonApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                feedController.setSummaryEnabled(isSummaryEnabled);
                feedController.setImageEnabled(isImageEnabled);
                // Both flags go to the "MainActivity" preferences file, the same file
                // SetupSourcesActivity saves the source selection to.
                feedController.saveIsSummaryEnabled(getSharedPreferences(
                        "MainActivity", MODE_PRIVATE));
                feedController.saveIsImageEnabled(getSharedPreferences(
                        "MainActivity", MODE_PRIVATE));
                // Marks setup as done in the "SetupSourcesActivity" file, which
                // SetupSourcesActivity.onResume checks to skip straight to the main screen.
                saveSetupComplete();
                startMainActivity();
            }
        });
    }

    private void saveSetupComplete() {
        SharedPreferences sharedPrefs = getSharedPreferences("SetupSourcesActivity",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(SetupSourcesActivity.KEY_SETUP_COMPLETE, true);
        editor.apply();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task drops both setup screens from the back stack, so Back from the main
        // screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    /**Set visibility of eye candy depending upon the state of the switch
     *
     * @param switchToggle the switch whose state decides the visibility
     * @param views the views of the setup eye candy to show or hide
     */
    private void processToggle(SwitchMaterial switchToggle, View[] views) {

        // Set initial visibility of setup eye candy.
        if (switchToggle.isChecked()) {
            toggleVisibility(views, View.VISIBLE);
        } else {
            toggleVisibility(views, View.GONE);
        }
    }

    /**
     * Toggle the visibility of views.
     *
     * @param views the array of views to toggle.
     * @param visibilityStatus the Visibility status to set for the views.
     */
    private void toggleVisibility(View[] views, int visibilityStatus) {
        for (View view : views) {
            view.setVisibility(visibilityStatus);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_SUMMARY_ENABLED, isSummaryEnabled);
        outState.putBoolean(KEY_IS_IMAGE_ENABLED, isImageEnabled);
    }

    private class SwitchOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private SwitchMaterial switchToggle;
        private View[] associatedViews;

        SwitchOnCheckedChangeListener(SwitchMaterial switchToggle, View[] associatedViews) {
            this.switchToggle = switchToggle;
            this.associatedViews = associatedViews;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Any switch other than switchSummaries is treated as the image switch. This runs for
            // taps and drags alike, once the state has changed, so isChecked() gives the new state.
            if(switchToggle == switchSummaries) {
                isSummaryEnabled = switchToggle.isChecked();
            } else {
                isImageEnabled = switchToggle.isChecked();
            }

            // Trigger action depending on the switch state on the setup screen.
            if (switchToggle.isChecked()) {
                toggleVisibility(associatedViews, View.VISIBLE);
            } else {
                toggleVisibility(associatedViews, View.GONE);
            }
        }
    }


}
