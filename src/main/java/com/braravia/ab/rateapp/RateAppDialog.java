/*
 * Drives the rate-the-app prompt through dialogs built by separate AlertDialog.Builder instances
 * rather than by this dialog itself. showRatingDialog shows a rating bar; a rating above 3 leads
 * to sendFeedbackDialog, which opens the feedback address, and 3 or less leads to sendEmailDialog,
 * which collects a problem type and text and hands them to SendEmail. Every "later" button resets
 * the launch counter in SettingsStorage, while opening the feedback page or submitting mail
 * disables further prompts; each change is saved straight away. sendEmail offers a plain contact
 * mail without the rating flow.
 */
package com.braravia.ab.rateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian.R;

public class RateAppDialog extends AlertDialog {

    private Context context;
    private Uri uri;
    private SendEmail sendEmail;
    /**
     * Written by the spinner listener in sendEmailDialog and read when Submit builds the
     * SendEmail.
     */
    private String problem;
    private String textType;
    private String email;
    private String BUTTON_SURE;
    private String BUTTON_LATER;
    private String BUTTON_SUBMIT;
    /**
     * Passed as the inflate parent so the layout is created unattached; setView attaches it to the
     * dialog afterwards.
     */
    private ViewGroup nullParent = null;

    /**
     * Button labels, the MIME type and the recipient address are read once here and reused by
     * every dialog this instance shows.
     */
    public RateAppDialog(Context context) {
        super(context);
        this.context = context;
        BUTTON_SURE = context.getResources().getString(R.string.alert_dialog_button_yes);
        BUTTON_LATER = context.getResources().getString(R.string.alert_dialog_button_later);
        BUTTON_SUBMIT = context.getResources().getString(R.string.alert_dialog_button_submit);
        textType = "text/plain";
        email = context.getResources().getString(R.string.email_address);
    }

    public void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        final AlertDialog dialog = builder.create();

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater service nothing is shown and no setting changes.
        if (inflater != null) {
            View ratingLayout = inflater.inflate(R.layout.alert_rating_layout, nullParent);
            dialog.setView(ratingLayout);

            final AppCompatTextView textViewTitle = ratingLayout.findViewById(R.id.alert_title);
            textViewTitle.setText(context.getString(R.string.alert_dialog_rate_title));

            final AppCompatRatingBar ratingBar = ratingLayout.findViewById(R.id.ratingBar);
            // Fires on each rating change; 4 or 4.5 goes to the feedback dialog, 3 or lower to the
            // email dialog. The rating dialog is dismissed first in both branches so that only one
            // dialog stays on screen.
            ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
                if (ratingBar1.getRating() > 3) {
                    dialog.dismiss();
                    sendFeedbackDialog();
                } else {
                    dialog.dismiss();
                    // Showing the email dialog throws BadTokenException if the context's window is
                    // no longer valid; it is printed and the flow ends.
                    try {
                        sendEmailDialog();
                    }catch (WindowManager.BadTokenException ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        }
    }

    private void sendFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        final AlertDialog dialog = builder.create();

        dialog.setTitle(context.getString(R.string.alert_dialog_feedback_title));
        dialog.setMessage(context.getString(R.string.alert_dialog_feedback_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, BUTTON_SURE,
                (dialogInterface, which) -> {
                    // The target address comes from a string resource and is parsed on each click.
                    uri = Uri.parse(context.getResources().getString(R.string.address_send_feedback));
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the opened activity out of the back stack once the user
                    // leaves it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(goToMarket);
                        // Prompts are disabled only after startActivity succeeds; if no app can
                        // handle the address, nothing is saved and the prompt stays enabled.
                        SettingsStorage.getSettings().setRateDisable(true);
                        SettingsStorage.saveSettings();
                    } catch (ActivityNotFoundException ignored) {
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, BUTTON_LATER,
                (dialogInterface, which) -> {
                    // Resetting the launch counter to 0 postpones the prompt rather than disabling
                    // it.
                    SettingsStorage.getSettings().setRateLaunch(0);
                    SettingsStorage.saveSettings();
                    dialogInterface.dismiss();
                });
        // Not cancelable, so back or an outside tap cannot close it and the user must choose one
        // of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void sendEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleTwo);
        final AlertDialog dialog = builder.create();

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View layout = layoutInflater.inflate(R.layout.alert_edit_text_layout, nullParent);

            dialog.setTitle(context.getResources().getString(R.string.alert_dialog_send_email_title));
            dialog.setMessage(context.getResources().getString(R.string.alert_dialog_send_email_message) +
                    "\n\n" + context.getResources().getString(R.string.alert_dialog_send_email_message_two));

            final AppCompatTextView textView = layout.findViewById(R.id.alert_text);
            textView.setText(context.getResources().getString(R.string.alert_dialog_send_email_message_three));
            final AppCompatEditText editText = layout.findViewById(R.id.alert_edit_text);

            final AppCompatSpinner spinner = layout.findViewById(R.id.spinnerFeedback);
            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context,
                    R.layout.spinner_item, context.getResources().getStringArray(R.array.feedbackFromProblem));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the selected entry's text from the feedbackFromProblem array.
                    problem = spinnerArrayAdapter.getItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, BUTTON_SUBMIT,
                    (dialogInterface, which) -> {
                        // The EditText itself is passed, so SendEmail reads its text while
                        // building the body. Prompts are disabled even if no mail app opens,
                        // because send handles that failure on its own.
                        sendEmail = new SendEmail(context, textType, email, rateSubject(), problem, editText);
                        sendEmail.send();
                        SettingsStorage.getSettings().setRateDisable(true);
                        SettingsStorage.saveSettings();
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, BUTTON_LATER,
                    (dialogInterface, which) -> {
                        SettingsStorage.getSettings().setRateLaunch(0);
                        SettingsStorage.saveSettings();
                        dialogInterface.dismiss();
                    });

            dialog.setView(layout);
            // Cancelable, unlike the feedback dialog; cancelling saves no setting, so the prompt
            // stays enabled and the counter is not reset.
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Passes null problem and text, so the mail body holds only device details.
     */
    public void sendEmail() {
        sendEmail = new SendEmail(context, textType, email, emailSubject(), null, null);
        sendEmail.send();
    }

    /**
     * Produces the resource text followed by ", v.2.72"; emailSubject below has the same shape
     * with a different resource.
     */
    private StringBuilder rateSubject() {
        return new StringBuilder().append(context.getResources().getString(R.string.alert_dialog_send_email_rate_app_two))
                .append(", v.").append("2.72");
    }

    private StringBuilder emailSubject() {
        return new StringBuilder().append(context.getResources().getString(R.string.alert_dialog_send_email_two))
                .append(", v.").append("2.72");
    }
}
