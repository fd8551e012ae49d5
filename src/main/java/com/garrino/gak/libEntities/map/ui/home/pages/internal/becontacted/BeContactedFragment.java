/*
 * Shows a form where a user asks to be contacted about a point of interest, whose id arrives in
 * the arguments built by buildBundle. The form takes a first name, last name, phone number,
 * comment, a license picked from a spinner and a switch. Text watchers on the four fields show the
 * send button only while isFormValid passes. A licenses request fills the spinner. Pressing send
 * hands the values to PointOfInterestBeContacted with this fragment as callback and opens a
 * dialog; onPosted then leaves the screen, while onError closes the dialog and shows a snackbar,
 * and destroying the view cancels the request.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.becontacted;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrino.api.DigiApi;
import com.garrino.api.whatsAround.ws.model.responses.ContactResponse;
import com.garrino.api.whatsAround.ws.model.responses.LicensesResponse;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.representSchool.RepresentSchoolDialogFragment;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.BottomSheetFragmentUtils;
import com.garrino.genericak.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BeContactedFragment extends Fragment implements BeContactedCallback {

  public static final String TAG = BeContactedFragment.class.getName();
  private static final String POINT_OF_INTEREST_ID = "POINT_OF_INTEREST_ID";

  private TextInputEditText inputFirstName;
  private TextInputEditText inputLastName;
  private TextInputEditText inputPhoneNumber;
  private TextInputEditText inputComment;
  private Spinner licenseSpinner;
  private SelectLicenseAdapter adapter;
  private Toolbar toolbar;
  private TextWatcher watch;
  private FloatingActionButton fabSend;
  /**
   * Sent with the request; refreshed from the switch on every send.
   */
  private boolean hasFailedLicense;
  private Switch switchHasLicense;
  private DialogFragment dialogFragment;
  /**
   * Read in onCreate from the arguments; a bundle without the key gives 0.
   */
  private int pointOfInterestId;
  /**
   * Id of the selected spinner entry: 0 for the placeholder, and 0 until the spinner reports a
   * selection.
   */
  private int licenseId;
  /**
   * Set when a success arrives while the fragment is not resumed, so onResume leaves the screen
   * instead.
   */
  private boolean leaveOnResume;
  /**
   * Root view, kept for the snackbar in onError and for posting the deferred back press in
   * onResume.
   */
  private View view;//pour snackbar

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_be_contacted, container, false);
    // Runs first because manageListener, initActionBar and showMenuItemOnEdit all use the views it
    // finds.
    bindView(view);
    manageListener();
    BottomSheetFragmentUtils.initActionBar(getActivity(), toolbar, R.string.be_contacted_title);
    setHasOptionsMenu(true);
    showMenuItemOnEdit();
    // Started last, once the adapter exists and is attached, so the licenses have somewhere to go.
    getLicenses();
    return view;
  }

  private void bindView(View view) {
    licenseSpinner = (Spinner) view.findViewById(R.id.spinner_license);
    adapter = new SelectLicenseAdapter(getActivity(), R.layout.select_license_item);
    adapter.setDropDownViewResource(R.layout.select_license_item);
    // Inserted before any data arrives; setData appends after it, so the placeholder stays at
    // position 0.
    adapter.insertFirstItem(getString(R.string.select_license), 0);
    licenseSpinner.setAdapter(adapter);


    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    inputLastName = (TextInputEditText) view.findViewById(R.id.input_lastname);
    inputFirstName = (TextInputEditText) view.findViewById(R.id.input_firstname);
    inputPhoneNumber = (TextInputEditText) view.findViewById(R.id.input_phone_number);
    inputComment = (TextInputEditText) view.findViewById(R.id.input_comment);
    switchHasLicense = (Switch) view.findViewById(R.id.switch_has_license);
    fabSend = (FloatingActionButton) view.findViewById(R.id.send_button);
  }

  public void manageListener() {
    AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder at position 0 has id 0.
        licenseId = adapter.getItem(position).getId();
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    };
    licenseSpinner.setOnItemSelectedListener(spinnerSelectedListener);

    View.OnClickListener onFabToSendListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        createRegistrationOnMenuItemClick();
      }
    };
    fabSend.setOnClickListener(onFabToSendListener);
  }

  public void getLicenses() {
    // The request runs on the io scheduler and results come back on the main thread, where the
    // adapter may be changed.
    Observable<LicensesResponse> licensesResponseObservable =
            DigiApi.WhatsAround
                    .getLicenses()
                    .subscribeOn(Schedulers.io());

    licensesResponseObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<LicensesResponse>() {
              @Override public void onCompleted() {
              }

              // On failure nothing happens and the spinner keeps only the placeholder.
              @Override public void onError(Throwable e) {

              }

              @Override public void onNext(LicensesResponse licensesResponse) {
                // Adds the licenses after the placeholder; setData ignores a null list.
                adapter.setData(licensesResponse.getLicenses());
              }
            });
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The form is left: a reply arriving later would act on a screen that is gone.
    PointOfInterestBeContacted.cancelBeContacted();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment must be created with arguments, as from buildBundle, or getArguments returns
    // null here.
    pointOfInterestId = getArguments().getInt(POINT_OF_INTEREST_ID);
  }

  /**
   * Reads the four fields, the switch and the selected license id, starts the request, then shows
   * a dialog over the form that onError later dismisses.
   */
  private void createRegistrationOnMenuItemClick() {
    String firstName = inputFirstName.getText().toString();
    String lastName = inputLastName.getText().toString();
    String phoneNumber = inputPhoneNumber.getText().toString();
    String comment = inputComment.getText().toString();

    switchHasLicense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hasFailedLicense = isChecked;
      }
    });
    // Read directly so the value is current even if the switch was toggled before the listener
    // above existed.
    hasFailedLicense = switchHasLicense.isChecked();

    // beContacted unsubscribes any earlier pending request, so only the latest send reports back
    // to a callback.
    PointOfInterestBeContacted.beContacted(this, pointOfInterestId, firstName, lastName,
        phoneNumber, comment, licenseId, hasFailedLicense);

    // Kept in a field so onError can dismiss it.
    dialogFragment = new RepresentSchoolDialogFragment();
    dialogFragment.show(getChildFragmentManager(), null);
  }

  private void showMenuItemOnEdit() {
    // Each edit in any of the four fields revalidates the whole form, not just the edited field.
    watch = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the button's space in the layout, so the form does not shift as it
        // appears.
        fabSend.setVisibility(isFormValid() ? View.VISIBLE : View.INVISIBLE);
      }
    };

    // On Next or Go from an empty field, it sets an error and returns true, which consumes the
    // action so the keyboard action does not run; a filled field returns false and the default
    // action proceeds.
    TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean error = false;

        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
          if (v.getText().toString().isEmpty()) {
            v.setError(getResources().getString(R.string.field_required));
            error = true;
          }
        }
        return error;
      }
    };

    inputFirstName.addTextChangedListener(watch);
    inputLastName.addTextChangedListener(watch);
    inputPhoneNumber.addTextChangedListener(watch);
    inputComment.addTextChangedListener(watch);

    inputFirstName.setOnEditorActionListener(editorListener);
    inputLastName.setOnEditorActionListener(editorListener);
    inputPhoneNumber.setOnEditorActionListener(editorListener);
    inputComment.setOnEditorActionListener(editorListener);
  }

  private boolean isFormValid() {

    // The first character must be non-whitespace, followed by word characters, each allowed at
    // most one whitespace after it. "Jean Paul" matches. "A", "Jean  Paul" (two spaces),
    // "Jean-Paul" and "" do not. The comment field only needs some non-blank text.
    Pattern patternName = Pattern.compile("^\\S(\\w\\s?)+");
    Matcher matcher = patternName.matcher(inputLastName.getText().toString());
    boolean lastNameIsOK = matcher.matches();
    matcher = patternName.matcher(inputFirstName.getText().toString());
    boolean firstNameIsOk = matcher.matches();
    // Both names and the phone use matches(), so the whole text must fit the pattern, not just a
    // part of it.
    matcher = Patterns.PHONE.matcher(inputPhoneNumber.getText().toString());
    boolean phoneNumberIsValid = matcher.matches();
    boolean isCommentValid = !inputComment.getText().toString().trim().isEmpty();
    // The license choice and the switch are not part of this check.
    return (lastNameIsOK && firstNameIsOk && phoneNumberIsValid && isCommentValid);
  }

  /**
   * Builds the arguments this fragment expects; onCreate reads the id back under the same key.
   */
  public static Bundle buildBundle(int pointOfInterestId) {
    Bundle args = new Bundle();
    args.putInt(POINT_OF_INTEREST_ID, pointOfInterestId);
    return args;
  }

  @Override public void onPosted(ContactResponse contactResponse) {
    Toast.makeText(getContext(), getResources().getString(R.string.be_contacted_ok),
        Toast.LENGTH_LONG).show();
    // On success the screen is left, at once or, if the reply came while it was stopped, once it
    // is back.
    if (isResumed()) {
      getActivity().onBackPressed();
    } else {
      leaveOnResume = true;
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (leaveOnResume) {
      // Cleared first so a later resume does not leave the screen again.
      leaveOnResume = false;
      // Posted, as the fragments are still being resumed here.
      view.post(new Runnable() {
        @Override public void run() {
          getActivity().onBackPressed();
        }
      });
    }
  }

  @Override public void onError() {
    // Allows state loss so the dismissal does not throw when the reply arrives after the state was
    // saved.
    dialogFragment.dismissAllowingStateLoss();
    Snackbar.make(view, getString(R.string.sending_form_failed), Snackbar.LENGTH_LONG)
        .show();
  }
}
