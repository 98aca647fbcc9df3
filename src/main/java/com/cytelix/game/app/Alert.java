/*
 * Builder-style dialog helper. The setters store the title, content, buttons and dismissal flags
 * and return this so calls can be chained. show reads those fields only at that point, so every
 * setter call must come before it. The content goes into its own padded TextView so that its
 * colour can be set. Each button's platform listener is made by click, which passes the tapped
 * button view and this Alert to the caller's listener.
 */
package com.cytelix.game.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog with a title, a content text and two buttons. A button click closes the dialog and
 * calls the button's listener.
 */
public class Alert {
    public interface OnAlertClickListener {
        void onClick(View view, Alert alert);
    }

    private String title;
    private CharSequence content;
    private int contentColor;
    private String positiveText;
    private String negativeText;
    private OnAlertClickListener positiveListener;
    private OnAlertClickListener negativeListener;
    /**
     * Both flags start as true, so a dialog built without these setters closes on an outside touch
     * and on back.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean backPressable = true;

    public Alert setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The content in the colour (ARGB); html reads it as HTML. */
    public Alert setContent(String content, int color, boolean html) {
        // Legacy mode turns the markup into styled text; with html false the string is shown
        // literally, tags and all.
        this.content = html ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) : content;
        this.contentColor = color;
        return this;
    }

    public Alert setPositiveButton(String text, OnAlertClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public Alert setNegativeButton(String text, OnAlertClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public Alert setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public Alert setBackPressable(boolean backPressable) {
        this.backPressable = backPressable;
        return this;
    }

    /** Shows the dialog over the activity; the tag names it in the log. */
    public void show(Activity activity, String tag) {
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setTextColor(contentColor);
        // Padding is given in pixels: 48 left and right, 24 on top, none below.
        contentView.setPadding(48, 24, 48, 0);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(contentView)
                .setPositiveButton(positiveText, click(positiveListener))
                .setNegativeButton(negativeText, click(negativeListener))
                .setCancelable(backPressable)
                .create();
        // This call comes after setCancelable, and passing true here also makes the dialog
        // cancelable again, so backPressable false only takes effect when canceledOnTouchOutside
        // is false as well.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Log.d("Alert", "show " + tag);
    }

    private DialogInterface.OnClickListener click(final OnAlertClickListener listener) {
        // which is the platform's button constant, so getButton returns the button that was
        // tapped; the dialog closes after the listener returns.
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which), this);
    }
}
