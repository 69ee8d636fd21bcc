/*
 * Builds a dialog in CommonDialogStyle from a layout the subclass chooses, finds the four text
 * views once, and routes taps on the ensure and cancel views to abstract hooks the subclass
 * implements. Each setter writes one view and returns the dialog, so calls can be chained.
 */
package com.elnolin.course;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * What the app's title-and-content dialogs share: a layout with dialog_title, dialog_content,
 * dialog_ensure and dialog_cancel, chained setters, and the two button taps.
 */
public abstract class DialogTitleContent extends Dialog {

    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mEnsure;
    private final TextView mCancel;

    /**
     * layoutId must hold all four ids as TextViews; a missing ensure or cancel view makes this
     * constructor throw when it sets the listeners, and a missing title or content view makes its
     * setter throw.
     */
    protected DialogTitleContent(Context context, int layoutId) {
        super(context, R.style.CommonDialogStyle);
        // Must come before the lookups, since findViewById searches the content set here.
        setContentView(layoutId);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mContent = (TextView) findViewById(R.id.dialog_content);
        mEnsure = (TextView) findViewById(R.id.dialog_ensure);
        mCancel = (TextView) findViewById(R.id.dialog_cancel);
        // The hooks run only on taps, after construction, so a subclass's own fields, such as a
        // checkbox, are set by then.
        mEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnsure();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    protected abstract void onEnsure();

    protected abstract void onCancel();

    public DialogTitleContent setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public DialogTitleContent setContent(String content) {
        mContent.setText(content);
        return this;
    }

    public DialogTitleContent setBtnEnsureStr(String text) {
        mEnsure.setText(text);
        return this;
    }

    public DialogTitleContent setBtnCancelStr(String text) {
        mCancel.setText(text);
        return this;
    }
}
