/*
 * Shows a message in an untitled, non-cancelable Dialog built from the custom_message_box layout,
 * with a single OK button that dismisses it. Both constructors build the same dialog, one from a
 * String and one from a StringBuilder. The other methods forward to that dialog or expose its
 * parts.
 */
package com.braravia.ab.views;

import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian.R;

public class CustomMessageBox {

    private Dialog customBox;
    private ImageView messageOkButton;
    private TextView messageBoxText;
    private static final String TAG = ".CustomMessageBox";

    /**
     * With a null context nothing is built and every field stays null.
     */
    public CustomMessageBox(FragmentActivity context, String text) {
        if(null != context){
            customBox = new Dialog(context);
            customBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customBox.setContentView(R.layout.custom_message_box);
            customBox.setCancelable(false);

            messageOkButton = customBox.findViewById(R.id.messageOkButton);
            messageBoxText = customBox.findViewById(R.id.messageBoxText);

            messageBoxText.setText(text);

            // if button is clicked, close the custom dialog
            messageOkButton.setOnClickListener(v -> {
                Log.w(TAG, "confrim buttons clicked..");
                customBox.dismiss();
            });
        }
    }

    public CustomMessageBox(FragmentActivity context, StringBuilder text) {
        if(null != context){
            customBox = new Dialog(context);
            customBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customBox.setContentView(R.layout.custom_message_box);
            customBox.setCancelable(false);

            messageOkButton = customBox.findViewById(R.id.messageOkButton);
            messageBoxText = customBox.findViewById(R.id.messageBoxText);

            messageBoxText.setText(text);

            // if button is clicked, close the custom dialog
            messageOkButton.setOnClickListener(v -> {
                Log.w(TAG, "confrim buttons clicked..");
                customBox.dismiss();
            });
        }
    }

    /**
     * Gives callers the underlying Dialog for settings this class does not forward.
     */
    public Dialog getDialog() {
        return this.customBox;
    }

    /**
     * Checks for a skipped construction, which show and dismiss do not.
     */
    public void setText(String text){
        if(null != messageBoxText)
            messageBoxText.setText(text);
    }

    public void setText(StringBuilder text){
        if(null != messageBoxText)
            messageBoxText.setText(text);
    }

    public void show(){
        customBox.show();
    }

    public void dismiss(){
        customBox.dismiss();
    }

    /**
     * Setting a new click listener on this button replaces the built-in dismiss, so the caller
     * must then close the box itself.
     */
    public ImageView getOkButton() {
        return messageOkButton;
    }

}
