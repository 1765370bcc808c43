/*
 * Holds the title, body text, button labels, hint, two flags and click listener of one dialog as a
 * mutable bean whose setters do no validation.
 */
package com.garlevo.app.util.dialog.model;

import android.view.View;

/**
 * Dialog内容Bean
 */
public class DialogContent {
    private String title, content;
    private String positiveText, negativeText;
    private String hint = "";
    /**
     * These two flags are package-private, so code in the same package can use them without the
     * accessors; by default a dialog is not cancelable and is visible.
     */
    boolean cancelable = false;
    boolean visible = true;
    private View.OnClickListener clickListener;

    /**
     * All strings start as "", so getters return "" rather than null unless a setter is passed
     * null.
     */
    public DialogContent() {
        this.title = "";
        this.content = "";
        //默认为空
        this.positiveText = "";
        this.negativeText = "";
    }


    /**
     * Null until setClickListener is called.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getContent() {
        return content;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
