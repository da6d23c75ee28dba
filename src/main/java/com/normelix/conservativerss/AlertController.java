/*
 * Builds four dialogs: a multi-choice list of which sources are listed, a two-option list for
 * showing summaries and images, a feedback prompt that opens a mail app, and an about box. In both
 * multi-choice dialogs the dialog's list writes each checkbox change into a boolean array. When
 * the positive button is pressed, an apply listener passes that array to the matching controller,
 * saves it to SharedPreferences and may start a feed download through MainActivity. The negative
 * buttons have no listener, so they only close the dialog.
 */
package com.normelix.conservativerss;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

// Class used for creating AlertDialogs
class AlertController {

    // Creates AlertDialog for customizing the source list
    static void createCustomizeSourcesAlertDialog(MainActivity activity,
            SourceController sourceController, FeedController feedController, SharedPreferences sharedPreferences,
                                                  Resources resources) {

        // The dialog pairs item i of the names with flag i of this array and writes each toggle
        // back into it, so the apply listener later reads the user's choices from this same array.
        final boolean[] isListedSourceForAlphabetic = sourceController.getIsListedSourceForAlphabetic();

        // The starting count of checked sources lets the selection listener keep a running total
        // without rescanning the array on each toggle.
        int listedSourceTotal = sourceController.calculateListedSourceTotal();

        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_customize_list_title)
                .setMultiChoiceItems(sourceController.getSourceNames(resources), isListedSourceForAlphabetic,
                new CustomizeSourceListSelectionListener(listedSourceTotal))
                .setPositiveButton(R.string.dialog_positive_button_apply, new CustomizeSourceListApplyListener(activity,
                        sourceController, feedController, sharedPreferences, isListedSourceForAlphabetic))
                .setNegativeButton(R.string.dialog_negative_button, null)
                .show();
    }

    // Creates AlertDialog for customizing how summary and image are displayed in feed fragment
    static void createCustomizeFeedAlertDialog(MainActivity activity,
            SourceController sourceController, FeedController feedController, SharedPreferences sharedPreferences,
                                               Resources resources) {

        // Copy so that cancelling the dialog leaves the current options untouched
        final boolean[] feedOptions = feedController.getFeedOptions().clone();

        // The order matters: item 0 is the summary and item 1 is the image, the same slots
        // FeedController reads with its index constants after apply.
        final String[] feedOptionNames = new String[]{ resources.getString(R.string.dialog_customize_feed_option_summary),
                resources.getString(R.string.dialog_customize_feed_option_image) };

        // Both listeners hold the same cloned array: the selection listener writes each toggle
        // into it, and the apply listener hands it to the controller as the new options.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.menu_customize_news_feed)
                .setMultiChoiceItems(feedOptionNames, feedOptions, new CustomizeFeedSelectionListener(feedOptions))
                .setPositiveButton(R.string.dialog_positive_button_apply, new CustomizeFeedApplyListener(activity,
                        sourceController, feedController, sharedPreferences, feedOptions))
                .setNegativeButton(R.string.dialog_negative_button, null)
                .show();
    }

    // Creates AlertDialog for providing feedback
    static void createFeedbackAlertDialog(final Context context) {

        // The positive button tries to open a mail composer, and the negative button just closes
        // the dialog.
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.dialog_feedback_title)
                .setMessage(R.string.dialog_feedback_content)
                .setPositiveButton(R.string.dialog_feedback_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_SENDTO with a mailto URI limits the handlers to apps that can
                        // send email.
                        final Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for NewsReader");
                        intent.setData(Uri.parse("mailto: admin@newsreader.example"));
                        // The flag is needed because a plain Context, not necessarily an Activity,
                        // starts this intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // intent, so the catch shows a toast instead of crashing.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No mail app is installed
                            Toast.makeText(context, R.string.toast_no_mail_app, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_negative_button, null)
                .show();
    }

    // Creates AlertDialog for displaying "About" text
    static void createAboutAlertDialog(final Context context) {

        // The OK button has a null listener, so pressing it only closes the dialog.
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.dialog_about_title)
                .setMessage(R.string.dialog_about_content)
                .setPositiveButton(R.string.dialog_positive_button_ok, null)
                .show();
    }

    // Updates variables and preferences for customizing source list
    private static class CustomizeSourceListApplyListener implements DialogInterface.OnClickListener {

        private MainActivity mainActivity;
        private SourceController sourceController;
        private FeedController feedController;
        private SharedPreferences sharedPreferences;

        /**
         * This is the same array the dialog edits, in the dialog's item order.
         */
        private boolean[] isListedSourceTemp;

        CustomizeSourceListApplyListener(MainActivity mainActivity, SourceController sourceController,
                FeedController feedController, SharedPreferences sharedPreferences, boolean[] isListedSourceTemp) {
            this.mainActivity = mainActivity;
            this.sourceController = sourceController;
            this.feedController = feedController;
            this.sharedPreferences = sharedPreferences;
            this.isListedSourceTemp = isListedSourceTemp;
        }

        /**
         * The current source is read before the listed flags change, so afterwards the code can
         * check whether that source was unlisted.
         */
        public void onClick(DialogInterface dialog, int id) {

            // Store current source
            final SourceEntry currentSourceEntry = sourceController.getCurrentSourceEntry();

            // Update isListedSource array and save changes
            sourceController.setIsListedSourceFromAlphabetic(isListedSourceTemp);
            // This saves after the in-memory update, so the preferences receive the new flags.
            sourceController.saveIsListedSource(sharedPreferences);

            // This stays false unless the current source is replaced, and it tells the menu
            // rebuild whether to refresh the feed as well.
            boolean doFeedUpdate = false;

            // Change source to first listed source if current source unlisted
            if (!sourceController.getIsListedSource()[currentSourceEntry.getId()]) {

                // Example: if the current source has id 3 and the user unchecked it,
                // getIsListedSource()[3] is false, so the entry at findFirstListedSource() becomes
                // the one downloaded.
                final SourceEntry newCurrentSourceEntry = sourceController.getSourceMasterList()[
                        sourceController.findFirstListedSource()];

                // Marks the coming download as coming from a different source, and FeedController
                // exposes this through isNewSource.
                feedController.setNewSource(true);

                mainActivity.downloadUrl(newCurrentSourceEntry.getFeedURL());

                doFeedUpdate = true;
            }

            // The menu is rebuilt after any apply because listed sources may have been added or
            // removed.
            mainActivity.populateNavigationViewMenu(null, doFeedUpdate);
        }
    }

    // Enables/Disables "positive button" if all sources are unlisted
    private static class CustomizeSourceListSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

        /**
         * The running count of checked items, starting from the total at dialog creation.
         */
        private int listedSourceTotal;

        CustomizeSourceListSelectionListener(int listedSourceTotal) {
            this.listedSourceTotal = listedSourceTotal;
        }

        /**
         * Each toggle changes the count by one. Example: it starts at 2, and two unchecks bring it
         * to 0, which disables Apply; one check brings it to 1, which enables Apply again.
         */
        public void onClick(DialogInterface dialog, int id, boolean isChecked) {

            if (isChecked) {
                listedSourceTotal++;
            } else {
                listedSourceTotal--;
            }

            // The cast works because MaterialAlertDialogBuilder produces an androidx AlertDialog,
            // which is the type that gives access to its buttons.
            if (listedSourceTotal == 0) {
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } else {
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    // Updates variables and preferences for customizing how summary and image are displayed in feed fragment
    private static class CustomizeFeedApplyListener implements DialogInterface.OnClickListener {

        private MainActivity mainActivity;
        private SourceController sourceController;
        private FeedController feedController;
        private SharedPreferences sharedPreferences;

        /**
         * This is the cloned array the selection listener writes to, so it holds every toggle made
         * before Apply.
         */
        private boolean[] feedOptionsTemp;

        CustomizeFeedApplyListener(MainActivity mainActivity, SourceController sourceController,
                                           FeedController feedController, SharedPreferences sharedPreferences,
                                           boolean[] feedOptionsTemp) {

            this.mainActivity = mainActivity;
            this.sourceController = sourceController;
            this.feedController = feedController;
            this.sharedPreferences = sharedPreferences;
            this.feedOptionsTemp = feedOptionsTemp;
        }

        public void onClick(DialogInterface dialog, int id) {

            // This stores the array reference itself, so from now on the controller reads the
            // dialog's cloned array.
            feedController.setFeedOptions(feedOptionsTemp);

            // Both saves read the slots of the array set just above.
            feedController.saveIsSummaryEnabled(sharedPreferences);
            feedController.saveIsImageEnabled(sharedPreferences);

            // The current source's feed is downloaded again, so the new summary and image settings
            // apply to the shown articles.
            feedController.setNewSource(true);
            mainActivity.downloadUrl(sourceController.getCurrentSourceEntry().getFeedURL());
        }
    }

    // Used when making selections from AlertDialog for customizing feed
    private static class CustomizeFeedSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

        private boolean[] feedOptionsTemp;

        CustomizeFeedSelectionListener(boolean[] feedOptionsTemp) {
            this.feedOptionsTemp = feedOptionsTemp;
        }

        /**
         * which is the item index: 0 for the summary and 1 for the image.
         */
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            feedOptionsTemp[which] = isChecked;
        }
    }
}
