/*
 * Builds an ACTION_SEND intent to a single recipient and starts it. The body is phone details,
 * then the connected device's model and firmware when ObsidianModel reports a Wi-Fi connection,
 * then the user's problem and text when a problem was given. send creates the intent in the
 * sendFeedback field before checkGmail reads it, so checkGmail must not be called earlier. A
 * launch failure is printed rather than thrown.
 */
package com.braravia.ab.rateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.EditText;

import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

public class SendEmail {

    private final Context context;
    private final String textType;
    private final String email;
    private final StringBuilder subject;
    private final String problem;
    /**
     * Created by send and read by checkGmail, which needs it already built to query matching
     * activities.
     */
    private Intent sendFeedback;
    private EditText text;

    SendEmail(Context context, String textType, String email, StringBuilder subject, String problem, EditText text) {
        this.context = context;
        this.textType = textType;
        this.email = email;
        this.subject = subject;
        this.problem = problem;
        this.text = text;
    }

    public void send() {
        try {
            sendFeedback = new Intent(Intent.ACTION_SEND);
            sendFeedback.setType(textType);
            // Called after setType because the activity query matches on the intent's type; the
            // extras added later do not affect the lookup.
            checkGmail(context);
            sendFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            sendFeedback.putExtra(Intent.EXTRA_SUBJECT, (CharSequence) subject);
            // When the Wi-Fi check is false, the device block and its separator line are left out
            // of the body.
            if (!ObsidianModel.getInstance().toWiFiConnected()) {
                sendFeedback.putExtra(Intent.EXTRA_TEXT,
                        "----------------------------------------" + getMobileDeviceInfo() + "\n" +
                        "----------------------------------------" + '\n' +
                        getFeedback() + '\n');
            } else {
                sendFeedback.putExtra(Intent.EXTRA_TEXT,
                        "----------------------------------------" + getMobileDeviceInfo() + "\n" +
                        "----------------------------------------" + '\n' +
                        getATNDeviceInfo() + '\n' +
                        "----------------------------------------" + '\n' +
                        getFeedback() + '\n');
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            context.startActivity(sendFeedback);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives, for example, three lines: phone model title with BRAND and MODEL, Android title with
     * the SDK number such as 29, and app version title with "2.72", preceded by a newline that
     * breaks away from the dashed separator.
     */
    private StringBuilder getMobileDeviceInfo() {
        return new StringBuilder()
                .append('\n')
                .append(context.getResources().getString(R.string.aboutDialogPhoneModelTitle))
                .append(' ')
                .append(Build.BRAND)
                .append(' ')
                .append(Build.MODEL)
                .append('\n')
                .append(context.getResources().getString(R.string.aboutDialogAndroidTitle))
                .append(' ')
                .append(Build.VERSION.SDK_INT)
                .append('\n')
                .append(context.getResources().getString(R.string.aboutDialogAppVerTitle))
                .append(' ')
                .append("2.72");
    }

    /**
     * Reads model and firmware version from the ObsidianModel singleton at the moment send runs.
     */
    private StringBuilder getATNDeviceInfo() {
        return new StringBuilder()
                .append(context.getResources().getString(R.string.aboutDialogAtnModelTitle))
                .append(' ')
                .append(ObsidianModel.getInstance().getModel())
                .append('\n')
                .append(context.getResources().getString(R.string.aboutDialogAtnFWTitle))
                .append(' ')
                .append(ObsidianModel.getInstance().getVersion());
    }

    /**
     * The text field is read when the body is built, so later edits are not included; with no
     * problem chosen the section is empty even if text was typed.
     */
    private StringBuilder getFeedback() {
        String userText = "";
        if (text != null) {
            userText = text.getText().toString();
        }
        if (problem != null) {
            return new StringBuilder()
                    .append(context.getResources().getString(R.string.alert_dialog_send_email_message_four))
                    .append(' ')
                    .append(problem)
                    .append('\n')
                    .append(context.getResources().getString(R.string.alert_dialog_send_email_message_five))
                    .append(' ')
                    .append(userText);
        } else {
            return new StringBuilder();
        }
    }

    private void checkGmail(Context context) {
        // Find the Gmail app; the last match wins
        ResolveInfo gmailInfo = null;
        // Filter by name
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(sendFeedback, 0)) {
            // Matches a package name ending in ".gm" or an activity name containing "gmail" in any
            // letter case.
            if (ri.activityInfo.packageName.endsWith(".gm") || ri.activityInfo.name.toLowerCase().contains("gmail")) {
                gmailInfo = ri;
            }
        }

        if (gmailInfo != null) {
            // Naming the class makes the intent explicit so that app opens directly; with no match
            // the system resolves the send intent as usual.
            sendFeedback.setClassName(gmailInfo.activityInfo.packageName, gmailInfo.activityInfo.name);
        }
    }
}
