/*
 * Wraps an Android Dialog built from the custom_dialog layout, with a message and OK and cancel
 * image buttons. Each constructor makes the dialog untitled and non-cancelable, sets the button
 * labels and message, and wires cancel to dismiss. OK gets only a log line, so callers attach its
 * behaviour through getOkButton. The instance methods forward to that dialog. The static
 * showDialog builds and shows a one-off dialog with default labels, and both of its buttons
 * dismiss it.
 */
package com.braravia.ab.views;

import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.obsidian.R;
import androidx.fragment.app.FragmentActivity;

public class CustomDialog {

    /**
     * Stays null when a constructor receives a null context. show, dismiss, isShowing and setText
     * then have nothing to act on, so they need a non-null context at construction.
     */
    private Dialog customDialog;
    private ImageView dialogOkButton, dialogCancelButton;
    private TextView dialogText;
    private static final String TAG = ".CustomDialog";

    /**
     * Button labels come from the app's string resources; the message is the given text.
     */
    public CustomDialog(FragmentActivity context, String text) {
        if(null != context){
            customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            customDialog.setCancelable(false);

            dialogOkButton = customDialog.findViewById(R.id.dialogConfirmButton);
            dialogCancelButton = customDialog.findViewById(R.id.dialogCancelButton);
            TextView yesBtn = customDialog.findViewById(R.id.dialogYesButtonText);
            TextView noBtn = customDialog.findViewById(R.id.dialogCancelButtonText);
            dialogText = customDialog.findViewById(R.id.dialogText);

            yesBtn.setText(context.getResources().getString(R.string.custom_dialog_ok_button_text));
            noBtn.setText(context.getResources().getString(R.string.custom_dialog_cancel_button_text));

            dialogText.setText(text);

            // if button is clicked, close the custom dialog
            dialogCancelButton.setOnClickListener(v -> {
                Log.w(TAG, "close dialog..");
                customDialog.dismiss();
            });

            // OK only logs. A listener set through getOkButton replaces this one, because a view
            // keeps a single click listener.
            dialogOkButton.setOnClickListener(v -> {
                Log.w(TAG, "confrim buttons clicked..");
            });
        }
    }

    /**
     * Same as the String constructor, for text built in a StringBuilder; TextView.setText accepts
     * any CharSequence.
     */
    public CustomDialog(FragmentActivity context, StringBuilder text) {
        if(null != context){
            customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            customDialog.setCancelable(false);

            dialogOkButton = customDialog.findViewById(R.id.dialogConfirmButton);
            dialogCancelButton = customDialog.findViewById(R.id.dialogCancelButton);
            TextView yesBtn = customDialog.findViewById(R.id.dialogYesButtonText);
            TextView noBtn = customDialog.findViewById(R.id.dialogCancelButtonText);
            dialogText = customDialog.findViewById(R.id.dialogText);

            yesBtn.setText(context.getResources().getString(R.string.custom_dialog_ok_button_text));
            noBtn.setText(context.getResources().getString(R.string.custom_dialog_cancel_button_text));

            dialogText.setText(text);

            // if button is clicked, close the custom dialog
            dialogCancelButton.setOnClickListener(v -> {
                Log.w(TAG, "close dialog..");
                customDialog.dismiss();
            });

            dialogOkButton.setOnClickListener(v -> {
                Log.w(TAG, "confrim buttons clicked..");
            });

        }
    }

    /**
     * The caller supplies both button labels, and cancel dismisses without logging.
     */
    public CustomDialog(FragmentActivity context, String okText, String cancelText, String text) {
        if (null != context) {
            customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            customDialog.setCancelable(false);

            dialogOkButton = customDialog.findViewById(R.id.dialogConfirmButton);
            dialogCancelButton = customDialog.findViewById(R.id.dialogCancelButton);
            TextView yesBtn = customDialog.findViewById(R.id.dialogYesButtonText);
            TextView noBtn = customDialog.findViewById(R.id.dialogCancelButtonText);
            dialogText = customDialog.findViewById(R.id.dialogText);

            yesBtn.setText(okText);
            noBtn.setText(cancelText);
            dialogText.setText(text);

            // if button is clicked, close the custom dialog
            dialogCancelButton.setOnClickListener(v -> {
                customDialog.dismiss();
            });

            dialogOkButton.setOnClickListener(v -> {
                Log.w(TAG, "confrim buttons clicked..");
            });
        }
    }

    public void setText(String text){
        dialogText.setText(text);
    }

    public void setText(StringBuilder text){
        dialogText.setText(text);
    }

    public void show(){
        customDialog.show();
    }

    public void dismiss(){
        customDialog.dismiss();
    }

    /**
     * Lets callers set the OK action; returns null if construction was skipped.
     */
    public ImageView getOkButton() {
        return dialogOkButton;
    }

    public boolean isShowing(){
        return customDialog.isShowing();
    }

    /**
     * Reads the default labels from resources and delegates to the private overload; a null
     * context shows nothing.
     */
    public static void showDialog(FragmentActivity context, String text){
        if(null != context){
            showDialog(context, context.getResources().getString(R.string.custom_dialog_ok_button_text)
                , context.getResources().getString(R.string.custom_dialog_cancel_button_text), text);
        }
    }

    /**
     * Each call builds a new dialog referenced only by its own listeners, so nothing outside can
     * dismiss it; either button closes it.
     */
    private static void showDialog(FragmentActivity context, String ok, String cancel, String text){
        if(null != context){
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);

            ImageView okButton = dialog.findViewById(R.id.dialogConfirmButton);
            ImageView cancelButton = dialog.findViewById(R.id.dialogCancelButton);
            TextView dialogText = dialog.findViewById(R.id.dialogText);

            dialogText.setText(text);
            ((TextView) dialog.findViewById(R.id.dialogYesButtonText)).setText(ok);
            ((TextView) dialog.findViewById(R.id.dialogCancelButtonText)).setText(cancel);

            // if button is clicked, close the custom dialog
            cancelButton.setOnClickListener(v -> dialog.dismiss());

            okButton.setOnClickListener(v -> {
                Log.w(TAG, "send format command");
                dialog.dismiss();
            });

            dialog.show();
        }
    }
}
