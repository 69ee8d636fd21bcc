/*
 * The plain title-and-content dialog: the base class turns its button taps into onEnsure and
 * onCancel, which hand the dialog to the listener. A listener must be set before any tap, and
 * closing the dialog is left to it.
 */
package com.elnolin.course;

import android.app.Dialog;
import android.content.Context;

public class DialogCommonTitleContent extends DialogTitleContent {

    public interface OnClickListener {
        void onEnsureClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    private OnClickListener mListener;

    public DialogCommonTitleContent(Context context) {
        super(context, R.layout.dialog_common_title_content_tip);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onEnsure() {
        mListener.onEnsureClick(this);
    }

    @Override
    protected void onCancel() {
        mListener.onCancelClick(this);
    }
}
