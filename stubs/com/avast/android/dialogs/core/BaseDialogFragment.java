// Stand-in for avast android-styled-dialogs (not served here): support-library DialogFragment whose content comes from build(Builder).
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog fragment that asks the subclass to fill a {@link Builder} (title, message and up to
 * three buttons) and shows the result. Buttons do not dismiss the dialog by themselves: each one
 * only calls the View.OnClickListener given for it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Fills the builder with the dialog content. Called each time the dialog is created. */
    public abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context, getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Builder builder = build(new Builder(context));
        dialog.setContentView(builder.createView());
        return dialog;
    }

    /**
     * Content of the dialog. A text id of 0 (for example an unknown name resolved with
     * getIdentifier) leaves that part out.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNeutralText;
        private View.OnClickListener mNeutralListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            mPositiveText = getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, View.OnClickListener listener) {
            mNeutralText = getText(textId);
            mNeutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            mNegativeText = getText(textId);
            mNegativeListener = listener;
            return this;
        }

        private CharSequence getText(int id) {
            // An id of 0 gives null here, and createView then leaves that part out, whereas a
            // direct Context.getText call throws Resources.NotFoundException for 0.
            return id != 0 ? mContext.getText(id) : null;
        }

        private int dp(int value) {
            return Math.round(value * mContext.getResources().getDisplayMetrics().density);
        }

        View createView() {
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(24), dp(20), dp(24), dp(8));

            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, dp(12));
                root.addView(title);
            }

            if (mMessage != null) {
                ScrollView scroll = new ScrollView(mContext);
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setTextSize(16);
                scroll.addView(message);
                root.addView(scroll, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }

            // Neutral on the left, then negative and positive on the right.
            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            buttons.setPadding(0, dp(12), 0, 0);
            addButton(buttons, mNeutralText, mNeutralListener);
            View spacer = new View(mContext);
            buttons.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));
            addButton(buttons, mNegativeText, mNegativeListener);
            addButton(buttons, mPositiveText, mPositiveListener);
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return root;
        }

        private void addButton(LinearLayout parent, CharSequence text, final View.OnClickListener listener) {
            if (text == null) {
                return;
            }
            Button button = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            parent.addView(button);
        }
    }
}
