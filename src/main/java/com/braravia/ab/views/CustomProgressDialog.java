/*
 * A progress dialog that extends AlertDialog and also builds a second AlertDialog that holds the
 * layout_progress_dialog view. show, dismiss, setTitle and setCancelable act on both dialogs,
 * while setTextDialog sets the text view inside the inner one. Call init before the other methods:
 * until then the inner dialog and text view are null and only the outer dialog is affected.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian.R;

public class CustomProgressDialog extends AlertDialog {

    public FragmentActivity context;
    private AlertDialog alertDialog;
    private AppCompatTextView textView;
    private View view;

    public CustomProgressDialog(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    public void init() {
        // The inner dialog uses the app's AppCompatAlertDialogStyle theme.
        alertDialog = new Builder(context, R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflated with no parent, because the AlertDialog supplies the container.
            view = inflater.inflate(R.layout.layout_progress_dialog, null);
            textView = view.findViewById(R.id.progress_text);
            alertDialog.setView(view);
        }
    }

    @Override
    public void show() {
        // Both windows are shown: the outer one from this class and the inner one that holds the
        // layout.
        super.show();
        if (alertDialog != null) {
            alertDialog.show();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (alertDialog != null) {
            alertDialog.setTitle(title);
        }
    }

    @Override
    public void setCancelable(boolean b) {
        super.setCancelable(b);
        if (alertDialog != null) {
            alertDialog.setCancelable(b);
        }
    }

    /**
     * Does nothing before init, or if no inflater was available during init.
     */
    public void setTextDialog(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextDialog(StringBuilder text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
