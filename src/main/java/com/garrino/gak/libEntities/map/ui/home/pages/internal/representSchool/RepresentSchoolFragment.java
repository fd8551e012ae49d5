/*
 * Lets the user fill in and send a representative form for a point of interest. The point's id
 * comes from the arguments built by buildBundle. Text watchers show the send button only while the
 * name, job and phone fields pass isFormValid; the comment is optional. A click checks the phone
 * length, starts the request through PointOfInterestRepresentSchool, shows a progress dialog and
 * disables the button. The button comes back on an error or when the dialog is destroyed. Success
 * shows a toast and leaves the screen through back navigation.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.representSchool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.garrino.api.whatsAround.ws.model.responses.RepresentResponse;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.BottomSheetFragmentUtils;
import com.garrino.genericak.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepresentSchoolFragment extends Fragment implements RepresentSchoolCallback {

    private View view;
    private Toolbar toolbar;
    private TextInputEditText inputFirstName;
    private TextInputEditText inputLastName;
    private TextInputEditText inputPhoneNumber;
    private TextInputEditText inputJob;
    private TextInputEditText inputComment;
    private FloatingActionButton fabSend;
    private int pointOfInterestId;
    /**
     * The progress dialog now showing. It is compared by reference in the lifecycle callback,
     * because it is added without a tag.
     */
    private DialogFragment dialogFragment;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The send button is enabled again once the progress dialog is gone, including when it
        // is cancelled and no callback fires.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f == dialogFragment && fabSend != null) {
                    fabSend.setClickable(true);
                }
            }
        }, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_represent_school, container, false);

        // bindView must run first, because both listener setups use the fields it fills.
        bindView(view);
        initListener();

        BottomSheetFragmentUtils.initActionBar(getActivity(), toolbar, R.string.auto_school_title);
        setHasOptionsMenu(true);
        showMenuItemOnEdit();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must have been given arguments made by buildBundle, since getArguments is
        // dereferenced directly.
        pointOfInterestId = getArguments().getInt("POINT_OF_INTEREST_ID");
    }

    public static Bundle buildBundle(int pointOfInterestId) {
        Bundle args = new Bundle();
        // The key has to match the one read in onViewCreated.
        args.putInt("POINT_OF_INTEREST_ID", pointOfInterestId);
        return args;
    }


    private void bindView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        inputFirstName = view.findViewById(R.id.input_firstname);
        inputLastName = view.findViewById(R.id.input_lastname);
        inputPhoneNumber = view.findViewById(R.id.input_phone_number);
        inputJob = view.findViewById(R.id.input_job);
        inputComment = view.findViewById(R.id.input_comment);
        fabSend = view.findViewById(R.id.send_button);
    }

    private void initListener() {
        View.OnClickListener onFabToSendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This counts raw characters, so "06 12 34" (8) is rejected and "0612345678" (10)
                // is accepted. The check is separate from the Patterns.PHONE test that controls
                // visibility.
                if (inputPhoneNumber.getText().length() < 10) {
                    Snackbar.make(view, getString(R.string.valid_phone_number), Snackbar.LENGTH_LONG).show();
                } else {
                    createRepresentativeOnMenuItemClick();
                    // Disabling the button stops a second send. It is re-enabled in onError or
                    // when the progress dialog is destroyed.
                    fabSend.setClickable(false);
                }
            }
        };
        fabSend.setOnClickListener(onFabToSendListener);
    }


    private void createRepresentativeOnMenuItemClick() {
        String firstName = inputFirstName.getText().toString();
        String lastName = inputLastName.getText().toString();
        String phoneNumber = inputPhoneNumber.getText().toString();
        String job = inputJob.getText().toString();
        String comment = inputComment.getText().toString();

        // The request starts before the dialog is shown, and the dialog's dismissal cancels it.
        PointOfInterestRepresentSchool.createRepresentative(this, pointOfInterestId, firstName, lastName, job, comment, phoneNumber);
        dialogFragment = new RepresentSchoolDialogFragment();
        dialogFragment.show(getChildFragmentManager(), null);
    }


    private void showMenuItemOnEdit(){

        TextWatcher watch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit of the four watched fields, re-checking the whole form each
                // time.
                fabSend.setVisibility(isFormValid() ? View.VISIBLE : View.INVISIBLE);
            }
        };

        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only NEXT and GO on an empty field are blocked. Returning true consumes the
                // action so focus stays and the error shows. Any other action, or a non-empty
                // field, passes through.
                if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO)
                        && v.getText().toString().isEmpty()) {
                    v.setError(getResources().getString(R.string.field_required));
                    return true;
                }
                return false;
            }
        };


        inputFirstName.addTextChangedListener(watch);
        inputLastName.addTextChangedListener(watch);
        inputPhoneNumber.addTextChangedListener(watch);
        inputJob.addTextChangedListener(watch);
        inputFirstName.setOnEditorActionListener(editorListener);
        inputLastName.setOnEditorActionListener(editorListener);
        inputPhoneNumber.setOnEditorActionListener(editorListener);
        inputJob.setOnEditorActionListener(editorListener);
    }

    private boolean isFormValid() {
        // The whole text must be one non-whitespace character followed by word characters, each
        // allowed one following whitespace. So "Jean Paul" and "Jean " match, while "A" (too
        // short), "Jean  Paul" (two spaces), "Jean-Paul" and "O'Neil" do not.
        Pattern patternName = Pattern.compile("^\\S(\\w\\s?)+");
        Matcher matcher = patternName.matcher(inputLastName.getText().toString());
        boolean lastNameIsOK = matcher.matches();
        boolean firstNameIsOk = patternName.matcher(inputFirstName.getText().toString()).matches();
        // Uses Android's general phone pattern, which allows separators that the length check in
        // the click handler also counts.
        boolean phoneNumberIsValid = Patterns.PHONE.matcher(inputPhoneNumber.getText().toString()).matches();
        boolean isJobValid = patternName.matcher(inputJob.getText().toString()).matches();

        return (lastNameIsOK && firstNameIsOk && phoneNumberIsValid && isJobValid);
    }

    @Override
    public void onPosted(RepresentResponse representResponses) {
        Toast.makeText(getContext(), getResources().getString(R.string.represent_school_ok), Toast.LENGTH_LONG).show();
        // Leaves the form through the activity's back handling.
        getActivity().onBackPressed();
    }

    @Override
    public void onError() {
        // Dismissing the dialog also cancels the finished request through its onDismiss.
        dialogFragment.dismiss();
        fabSend.setClickable(true);
        // Every error from the request is shown as the already-represented message.
        Snackbar.make(view, getString(R.string.school_already_represented), Snackbar.LENGTH_LONG).show();

    }
}
