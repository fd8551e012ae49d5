/*
 * Shows a dialog where the user picks a reason from a spinner and may type a comment to report a
 * quiz question, then sends the report as a mail through DigiApi.AKMail. newInstance packs the
 * quiz id, question id and generated-quiz flag into arguments, which onCreate copies into fields.
 * onCreateView inflates the layout, and bindView wires the spinner and both buttons. The send
 * button validates the choice, disables itself and calls createAndSendMail. That method builds the
 * subject and body from the spinner, comment, app version, configuration and device data, sends
 * them on an IO thread and handles the answer on the main thread.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrino.api.DigiApi;
import com.garrino.api.akmail.ws.model.response.MailSuccess;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment displayed in order to report a question
 */

public class ReporterFragment extends DialogFragment {

    /* Logger constants */
    public final static String TAG = ReporterFragment.class.getSimpleName();

    /* Extra constants */
    public final static String EXTRA_QUIZ_ID         = "EXTRA_QUIZ_ID";
    public final static String EXTRA_QUESTION_ID     = "EXTRA_QUESTION_ID";
    public final static String EXTRA_IS_GENERATED_QUIZ = "EXTRA_IS_GENERATED_QUIZ";

    private EditText commentEditText;
    private Spinner reasonSpinner;

    private AppCompatButton sendMail;
    private AppCompatButton cancelMail;

    /**
     * Filled from the arguments in onCreate and written into the mail body.
     */
    private int quizId;
    private int questionId;
    private boolean isGeneratedQuiz;

    /**
     * Create a new instance of this Fragment with its extras
     * @param quizId
     * @param questionId
     * @param isGeneratedQuiz
     * @return the Fragment builded
     */
    public static ReporterFragment newInstance(final int quizId, final int questionId, final boolean isGeneratedQuiz) {
        ReporterFragment frag = new ReporterFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_QUIZ_ID, quizId);
        b.putInt(EXTRA_QUESTION_ID, questionId);
        b.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if there is some arguments and get them
        Bundle args = getArguments();
        // Without arguments the fields keep their Java defaults (0, 0, false); with arguments, a
        // missing key gives -1 for the ids and false for the flag.
        if(args != null) {
            this.quizId = args.getInt(EXTRA_QUIZ_ID, -1);
            this.questionId = args.getInt(EXTRA_QUESTION_ID, -1);
            this.isGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        }

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Create the basic view of the fragment an hide the title
        View view = inflater.inflate(getContentLayoutId(), container, false);
        // Requested here, before the dialog's window receives its content, because a window
        // feature cannot be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        bindView(view);

        return view;
    }

    public int getContentLayoutId() {
        return R.layout.fragment_reporter;
    }

    protected void bindView(View view) {
        reasonSpinner = (Spinner) view.findViewById(R.id.reporterReason);

        final ArrayList<String> reasonArray = new ArrayList<>();
        // The list holds the configured reasons, then the 'other' entry, then the 'no reason'
        // entry; the send handler relies on these last two positions.
        reasonArray.addAll(GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getReporterConfig().getReporterQuizReason());
        reasonArray.add(getResources().getString(R.string.reporting_reason_other));
        reasonArray.add(reasonArray.size(), getResources().getString(R.string.reporter_no_reason));
        // The last item acts as a hint: it is hidden from the dropdown but selected by default
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, reasonArray)
        {
            @Override
            public int getCount() {
               // Reports one item fewer than the list holds; with 3 configured reasons the list
               // has 5 items and the dropdown shows 4.
               return super.getCount()-1;
            }

        };

        reasonSpinner.setAdapter(adapter);

        // getCount equals the hidden item's index: with 5 items it returns 4, which selects the
        // 'no reason' entry so no real reason is preselected.
        reasonSpinner.setSelection(adapter.getCount());

        commentEditText = (EditText) view.findViewById(R.id.reporterMessage);

        sendMail = (AppCompatButton) view.findViewById(R.id.sendMail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentEditText.getText().toString();
                // The whole comment must match: a non-space first character, then at least one
                // word character, each optionally followed by a single whitespace. 'Wrong answer'
                // matches, but 'Hi!', a lone 'a' or text with two spaces in a row does not.
                Pattern patternName = Pattern.compile("^\\S(\\w\\s?)+");
                Matcher m = patternName.matcher(comment);

                // Compared by text with the list's last entry, so leaving the hint selected only
                // shows a Snackbar and sends nothing.
                if (reasonSpinner.getSelectedItem().toString().equals(reasonArray.get(reasonArray.size()-1)))
                {
                    Snackbar.make(getView(), getResources().getString(R.string.reporter_no_reason), Snackbar.LENGTH_LONG).show();
                }
                else  if (reasonSpinner.getSelectedItem().toString().equals(reasonArray.get(reasonArray.size()-2)))
                {
                    // Only the 'other' reason needs a comment that passes the pattern; any other
                    // reason sends even with an empty comment.
                    if(TextUtils.isEmpty(comment) || !m.matches())
                    {
                        Snackbar.make(getView(), getResources().getString(R.string.reporter_no_comment), Snackbar.LENGTH_LONG).show();
                    }
                    else
                    {
                        hideKeyboard();
                        // Disabled so that repeated taps do not send duplicates while the request
                        // runs; both subscriber callbacks enable it again.
                        sendMail.setEnabled(false);
                        // Here view is the clicked send button, and it later anchors the error
                        // Snackbar.
                        createAndSendMail(view);
                    }
                }
                else
                {
                    hideKeyboard();
                    sendMail.setEnabled(false);
                    createAndSendMail(view);
                }
            }
        });

        cancelMail = (AppCompatButton) view.findViewById(R.id.cancelMail);
        cancelMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReporterFragment.this.dismiss();
            }
        });
    }

    private void createAndSendMail(final View view)
    {
        // The body from buildMailToReport is passed as the first argument of sendMail. The sender
        // address and name come from string resources, and the recipient comes from the reporter
        // configuration.
        String subject = buildSubjectToReport();
        String sender = buildMailToReport();
        String fromAddress = getContext().getString(R.string.reporter_sender_mail);
        String fromName = getContext().getString(R.string.reporter_sender_name);
        String to = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getReporterConfig().getMail();
        String nameAddress = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getReporterConfig().getMailName();

        // The network call runs on the IO scheduler and the callbacks run on the main thread, so
        // they can touch views.
        DigiApi.AKMail.sendMail(sender, subject, fromAddress, fromName, to, nameAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MailSuccess[]>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Enabled again so the user can retry, and the dialog stays open.
                        if(sendMail != null)sendMail.setEnabled(true);
                        if(view != null )Snackbar.make(view, R.string.reporter_error_send_mail, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    }

                    @Override
                    public void onNext(MailSuccess[] mailResponse) {
                        if(sendMail != null)sendMail.setEnabled(true);
                        // The success Snackbar is anchored to the activity's content view because
                        // the dialog is dismissed right after, whatever the first element holds.
                        if(mailResponse[0] != null ){
                            Snackbar.make(getActivity().findViewById(R.id.content), R.string.reporter_success_send_mail, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                        ReporterFragment.this.dismiss();
                    }
                });
    }

    /**
     * Fills reporter_subject with the app version and the text of the selected reason.
     */
    private String buildSubjectToReport() {
        String version = getTagAppVersion();
        String reason = reasonSpinner.getSelectedItem().toString();
        return getContext().getString(R.string.reporter_subject,version,reason);
    }

    /**
     * Build mail to report with all informations needed
     * @return the body of the mail
     */
    private String buildMailToReport(){
        /* 	Application version
            database
            id of the test reported (or Simulation)
            id question reported
            Reason
            Comment
            device and android version */
        String appVersion = getTagAppVersion();
        String database = GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName();
        String reportedQuizId;
        // For generated quizzes the body carries the literal 'Simulation' in place of the quiz id.
        if(isGeneratedQuiz){
            reportedQuizId = "Simulation";
        }else{
            reportedQuizId = String.valueOf(quizId);
        }
        String reportedQuestionId = String.valueOf(questionId);
        String reason = reasonSpinner.getSelectedItem().toString();
        String comment = commentEditText.getText().toString();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // SDK_INT is the API level number and RELEASE the user-visible version string, and both go
        // into the body.
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String androidVersionRelease = Build.VERSION.RELEASE;
        return getString(R.string.reporter_body,appVersion,database,reportedQuizId,reportedQuestionId,reason,comment,manufacturer,model,androidVersion,androidVersionRelease);
    }

    /**
     * Returns the package's versionName, or 'UNKNOWN_VERSION' when the package lookup fails.
     */
    public String getTagAppVersion() {
        String version;
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(
                    getContext().getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "UNKNOWN_VERSION";
        }
        return version;
    }

    @Override
    public void onDetach() {
        // Called before super.onDetach so that getActivity still returns the activity that
        // hideKeyboard uses.
        hideKeyboard();
        super.onDetach();
    }

    private void hideKeyboard(){
        // Only the view focused in the activity window is used, so with no focus nothing is
        // hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
