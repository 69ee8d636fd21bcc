/*
 * Extends the title-and-content dialog with a checkbox from its own layout. The base class turns
 * button taps into onEnsure and onCancel, and both pass the dialog and the box's state at the
 * moment of the tap to the listener.
 */
package com.elnolin.course;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

public class DialogCheckBoxTitleContent extends DialogTitleContent {

    public interface OnClickListener {
        void onEnsureClick(Dialog dialog, boolean isChecked);

        void onCancelClick(Dialog dialog, boolean isChecked);
    }

    private final CheckBox mCheckBox;
    private OnClickListener mListener;

    public DialogCheckBoxTitleContent(Context context) {
        super(context, R.layout.dialog_checkbox_title_content_tip);
        mCheckBox = (CheckBox) findViewById(R.id.dialog_common_checkbox);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onEnsure() {
        // A listener must be set before either button is tapped; neither hook dismisses the
        // dialog, so closing it is up to the listener.
        mListener.onEnsureClick(this, mCheckBox.isChecked());
    }

    @Override
    protected void onCancel() {
        mListener.onCancelClick(this, mCheckBox.isChecked());
    }
}
