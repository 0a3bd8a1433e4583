/*
 * Displays progress in an AlertDialog built from a custom layout. The constructors inflate that
 * layout and make the dialog non-cancelable, so it must be dismissed from code. Each setter looks
 * up its progress bar or message view on every call and does nothing when the view is not found.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class MyProgressDialog extends AlertDialog
{
    View dialogView;


    /**
     * Both constructors build the same view; this one uses the default theme.
     */
    protected MyProgressDialog(@NonNull Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.my_progress_dialog, null);
        setView(dialogView);
        setCancelable(false);
    }

    protected MyProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.my_progress_dialog, null);
        setView(dialogView);
        setCancelable(false);
    }

    /**
     * Sets the bar's indeterminate mode, looked up again on every call.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (dialogView != null) {
            final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setIndeterminate(indeterminate);
            }
        }
    }

    public void setMax(int max) {
        if (dialogView != null) {
            final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setMax(max);
            }
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if (dialogView != null) {
            final TextView msg = dialogView.findViewById(R.id.message);
            if (msg != null) {
                msg.setText(message);
            }
        }
    }

    /**
     * Changes the bar only when the layout holds a progressBar view.
     */
    public void setProgress(int progress) {
        if (dialogView != null) {
            final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    }
}
