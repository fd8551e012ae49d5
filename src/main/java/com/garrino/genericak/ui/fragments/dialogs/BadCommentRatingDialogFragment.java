/*
 * Shows a non-cancelable dialog in which the user types a comment after a low rating, then emails
 * that comment along with app and device details. onCreateDialog inflates the layout, binds the
 * text field, wires the buttons and the text listeners, and onStart colours the buttons and sets
 * whether the validate button is enabled. A text watcher keeps that button enabled only while the
 * trimmed comment is non-empty. Pressing it builds a subject and body and sends them through
 * DigiApi.AKMail on the io scheduler, handling the result on the main thread. The host activity is
 * kept in a field so the send callbacks can show toasts.
 */
package com.garrino.genericak.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garrino.api.DigiApi;
import com.garrino.api.akmail.ws.model.response.MailSuccess;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.rating.EntityRate;
import com.garrino.gak.entities.rating.RateConfig;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BadCommentRatingDialogFragment extends DialogFragment {

    public static final String TAG = BadCommentRatingDialogFragment.class.getName();
    /**
     * Optional argument key for the rating value, which is placed in the mail body when arguments
     * are present.
     */
    public static final String KEY_RATE_VALUE = "rateValue";
    /**
     * Captured in onCreateDialog; the mail callbacks use it as the context for their toasts.
     */
    private Activity activity;
    private TextInputEditText inputComment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(false);
        activity = getActivity();
        View customDialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_dialog_comment, null);
        bindView(customDialogView);

        // Button listeners go on the builder before create(); manageEditText only needs
        // inputComment, so bindView must run first.
        setBtnListeners(builder);
        manageEditText();

        builder.setView(customDialogView);
        return builder.create();
    }

    /**
     * Buttons exist only once the dialog is shown, so styling them and setting the initial enabled
     * state cannot happen in onCreateDialog; the button starts disabled for an empty field.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.comment_dialog_pos_color_btn));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.comment_dialog_neg_color_btn));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isFormValid());
    }

    private void setBtnListeners(AlertDialog.Builder builder) {
        builder.setPositiveButton(getString(R.string.validate_rating_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rechecked on click although the watcher already disables the button, so
                        // whitespace-only text never gets sent.
                        if (isFormValid()) {
                            buildAndSendComment();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_rate_neutral), new DialogInterface.OnClickListener() {
                    // Empty on purpose: AlertDialog buttons dismiss the dialog themselves, so this
                    // button only closes it without sending.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
    }

    /**
     * Trimming means a comment of only spaces counts as empty, e.g. "   " gives length 0 and
     * false.
     */
    private boolean isFormValid() {
        return inputComment.getText().toString().trim().length() > 0;
    }

    protected void bindView(View customDialogView) {
        TextView titleDialog = (TextView) customDialogView.findViewById(R.id.title_comment_dialog);
        inputComment = (TextInputEditText) customDialogView.findViewById(R.id.input_comment);
    }

    /**
     * Adds two checks. The editor action check flags an empty field when the keyboard's Next or Go
     * is pressed. The watcher toggles the validate button after every edit.
     */
    private void manageEditText() {
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    // Untrimmed, so whitespace passes here, but the button stays disabled because
                    // isFormValid trims.
                    if (v.getText().toString().isEmpty()) {
                        v.setError(getResources().getString(R.string.field_required));
                        // Consuming the action keeps focus and the keyboard where they are so the
                        // error stays visible; returning false for other actions leaves default
                        // handling in place.
                        handled = true;
                    }
                }
                return handled;
            }
        };

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // getDialog() is null while onCreateDialog runs, but text can only change once the
            // dialog is shown, so the lookup succeeds.
            @Override
            public void afterTextChanged(Editable s) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isFormValid());
            }
        };

        inputComment.addTextChangedListener(watcher);
        inputComment.setOnEditorActionListener(editorListener);
    }

    private void buildAndSendComment() {
        final String subject = buildSubjectToComment();
        final String mailToSend = buildMailToComment();
        final String sender = getContext().getString(R.string.reporter_sender_mail);
        final String senderName = getContext().getString(R.string.reporter_sender_name);
        // The receiver address and name come from the RateConfig of the configured EntityRate.
        final String receiver = ((RateConfig) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityRate.class).getConfig()).getDataConfig().getMailRate();
        final String receiverName = ((RateConfig) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityRate.class).getConfig()).getDataConfig().getMailNameRate();

        // Network work runs on the io scheduler and results come back on the main thread, where
        // toasts and dismiss() are allowed.
        DigiApi.AKMail.sendMail(mailToSend, subject, sender, senderName, receiver, receiverName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MailSuccess[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only an error toast appears; the dialog stays open so the
                        // user can try again.
                        Toast.makeText(activity, R.string.reporter_error_send_mail, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(MailSuccess[] mailResponse) {
                        // A non-null first element counts as success. The preference flag is then
                        // set through PrefUtils.Global.userNeverWantRate(true). The dialog is
                        // dismissed whether or not that element was null.
                        if (mailResponse[0] != null) {
                            Toast.makeText(activity, R.string.reporter_success_send_mail, Toast.LENGTH_LONG).show();
                            PrefUtils.Global.userNeverWantRate(true);
                        }
                        dismiss();
                    }
                });
    }

    private String buildSubjectToComment() {
        String version = getTagAppVersion();
        return getContext().getString(R.string.comment_subject, version);
    }

    private String buildMailToComment() {
        String appVersion = getTagAppVersion();
        String database = GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName();
        String comment = inputComment.getText().toString();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String androidVersionRelease = Build.VERSION.RELEASE;

        // Stays null when no arguments were given, and String formatting then renders it as
        // "null". With arguments but no key, getInt yields 0; a stored rate of 2 becomes "2".
        String rateValue = null;
        Bundle args = getArguments();
        if (args != null) {
            rateValue = String.valueOf(args.getInt(KEY_RATE_VALUE));
        }

        // The body resource takes eight values in this order: app version, database name, comment,
        // manufacturer, model, SDK level, release name, rate.
        return getContext().getString(R.string.comment_body, appVersion, database, comment, manufacturer, model, androidVersion, androidVersionRelease, rateValue);
    }

    /**
     * Reads versionName of this package, or returns "UNKNOWN_VERSION" if the package lookup fails.
     * Subject and body each call it.
     */
    private String getTagAppVersion() {
        String version;

        try {
            Context context = getContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "UNKNOWN_VERSION";
        }
        return version;
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach() while getActivity() still returns the host, which
        // hideKeyboard needs to find the focused view.
        hideKeyboard();
        super.onDetach();
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
