/*
 * Shows an email and password form, checks it, and exchanges the credentials for a Keycloak access
 * token through an OAuth2 password grant run on a background task. onViewCreated wires both the
 * button and the password field's keyboard action to attemptSignIn. attemptSignIn validates
 * through verify, shows an animated spinner on the button, and then calls signIn. Token results go
 * to onTokenRetrieved and onTokenFailed; on failure the spinner is removed first. Once the base
 * class reports the account, the typed password is stored on it, encrypted when that succeeds.
 * Field errors appear on the enclosing TextInputLayout and are cleared as soon as the user edits
 * the field.
 */
package com.garrino.oss.authentication.androidAccount.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.androidAccount.utils.AccountCallbacks;
import com.garrino.oss.authentication.androidAccount.utils.AccountPasswordUpdater;
import com.garrino.oss.authentication.androidAccount.utils.TokenRequestTask;
import com.garrino.oss.authentication.auth.model.keycloak.KeycloakServer;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

public class NativeAuthenticationFragment extends BaseAuthenticationFragment {

	/**
	 * signIn reads both of these fields on every call, so replacing them before a sign-in changes
	 * the HTTP client and JSON parser used for the token request.
	 */
	public HttpTransport httpTransport = new NetHttpTransport();
    public JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

	// UI references.
	protected TextView email;
	protected TextView password;
	protected Button validationButton;
	/**
	 * Spinner built once in setupProgressDrawable and shown as the button's right drawable while a
	 * token request runs; it stays null if the theme gives no indeterminate drawable.
	 */
	protected Drawable progressDrawable;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_authentication, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Buttons and fields must be bound before fillAccountName, which writes into email and
		// focuses password.
		initButtons(view);
		initFields(view);
		fillAccountName();

		setupProgressDrawable();
	}

	protected void initButtons(View view) {
		validationButton = (Button) view.findViewById(R.id.validation);

		validationButton.setOnClickListener(getValidationButtonClickListener());
	}

	protected View.OnClickListener getValidationButtonClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptSignIn();
			}
		};
	}

	protected void initFields(View view) {
		email = (TextView) view.findViewById(R.id.email);
		setFieldIcon(email, R.drawable.ic_mail_24dp);
		clearErrorOnTextChange(email);

		password = (TextView) view.findViewById(R.id.password);
		setFieldIcon(password, R.drawable.ic_lock_24dp);
		clearErrorOnTextChange(password);
		// The custom action id R.id.validation is later passed to onIMEAction as id, where it
		// starts sign-in just like a tap on the validation button.
		password.setImeActionLabel(getString(R.string.actionShortSignIn), R.id.validation);
		password.setImeOptions(0);
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				return onIMEAction(textView, id, keyEvent);
			}
		});
	}

	private void setFieldIcon(TextView field, @DrawableRes int iconId) {
		ColorStateList tint = AppCompatResources.getColorStateList(getContext(), R.color.field_color_selector);
		Drawable icon = AppCompatDrawableManager.get().getDrawable(getContext(), iconId);
		// setCompoundDrawables draws with the drawable's current bounds, so without sizing it to
		// its intrinsic width and height here the icon would have zero size.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		// The tint comes from a color selector, so the icon color follows the field's state, such
		// as focus.
		DrawableCompat.setTintList(icon, tint);
		field.setCompoundDrawables(icon, null, null, null);
	}

	protected boolean onIMEAction(TextView textView, int id, KeyEvent keyEvent) {
		// Besides the custom label id, IME_NULL (sent for a hardware Enter key) and
		// IME_ACTION_DONE also submit; returning true marks the action as handled so the keyboard
		// takes no further action on it.
		if (id == R.id.validation || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
			attemptSignIn();
			return true;
		}

		return false;
	}

	/**
	 * Fill the account name into the field.
	 */
	private void fillAccountName() {
		// getArguments() must be non-null here; a non-empty KEY_ACCOUNT_NAME fills in the email
		// and moves focus to password, since only the password is left to type.
		String accountName = getArguments().getString("KEY_ACCOUNT_NAME");
		if (!TextUtils.isEmpty(accountName)) {
			email.setText(accountName);
			password.requestFocus();
		}
	}

	@SuppressWarnings("deprecation")
	private void setupProgressDrawable() {
		int attr = android.R.attr.indeterminateDrawable;
		// Reads the indeterminate drawable of the platform progressBarStyle from the theme, so the
		// spinner matches the one a default ProgressBar would show.
		TypedArray typedArray = getContext().obtainStyledAttributes(null, new int[]{attr}, android.R.attr.progressBarStyle, 0);
		progressDrawable = typedArray.getDrawable(0);

		if (progressDrawable != null) {
			int dimens = getContext().getResources().getDimensionPixelSize(R.dimen.progressSize);
			// Square bounds of progressSize pixels are needed for the same reason as in
			// setFieldIcon: setCompoundDrawables draws with the bounds already set.
			progressDrawable.setBounds(0, 0, dimens, dimens);

			// Starting the animation here keeps it running while the drawable sits on the button.
			if (progressDrawable instanceof Animatable) {
				((Animatable) progressDrawable).start();
			}

			ColorStateList tint = ContextCompat.getColorStateList(getContext(), R.color.colorAccent);
			DrawableCompat.setTintList(progressDrawable, tint);
		}

		// The TypedArray is recycled on every path, including when no drawable was found.
		typedArray.recycle();
	}

	private TextInputLayout findInputLayout(TextView field) {
		TextInputLayout layout = null;

		View view = field;
		while (view != null) {
			// Walks up the parents to the first TextInputLayout ancestor; if there is none the
			// result is null, and setFieldError then does nothing.
			view = (ViewGroup) view.getParent();
			if (view instanceof TextInputLayout) {
				layout = (TextInputLayout) view;
				break;
			}
		}

		return layout;
	}

	private void setFieldError(TextView field, String error) {
		TextInputLayout layout = findInputLayout(field);
		if (layout != null) {
			layout.setError(error);
		}
	}

	private void clearErrorOnTextChange(final TextView field) {
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// Clearing before the change makes any error set by verify disappear on the first
				// keystroke; passing null to setError removes the message.
				setFieldError(field, null);
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If the email is invalid, the errors are presented and no actual
	 * login attempt is made.
	 */
	protected void attemptSignIn() {
		// Store values at the time of the login attempt.
		String emailStr = email.getText().toString();
		String passwordStr = password.getText().toString();

		// The values checked and sent are the snapshots taken above, so edits made while the
		// request runs don't change what is sent.
		if (verify(emailStr, passwordStr)) {
			updateUiForBackgroundTask();
			signIn(emailStr, passwordStr);
		}
	}

	protected void updateUiForBackgroundTask() {
		hideKeyboard();
		// Setting progressDrawable as the only compound drawable replaces any earlier ones;
		// onTokenFailed removes it again.
		validationButton.setCompoundDrawables(null, null, progressDrawable, null);
	}

	protected boolean verify(String emailStr, String passwordStr) {
		// Both checks always run so both fields can show an error at once; email is checked last,
		// so it wins the focus. For example, an empty password and "abc" as the email set two
		// errors and focus the email field.
		View focusView = null;

		// Check for a password
		if (TextUtils.isEmpty(passwordStr)) {
			setFieldError(password, getContext().getString(R.string.errorMsg_passwordNeeded));
			focusView = password;
		}

		// Check for a valid email address
		if (!isValidEmail(emailStr)) {
			setFieldError(email, getContext().getString(R.string.errorMsg_notValidEmail));
			focusView = email;
		}

		if (focusView != null) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
			return false;
		}

		return true;
	}

	private boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	protected void hideKeyboard() {
		View currentFocus = getActivity().getCurrentFocus();
		if (currentFocus != null) {
			// Hides the soft keyboard from whichever view holds focus; if no view has focus, the
			// keyboard is left as it is.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	protected void signIn(String emailStr, String passwordStr) {
        // Builds an OAuth2 resource-owner password grant against the Keycloak token endpoint, with
        // client authentication taken from the same Keycloak config.
        PasswordTokenRequest tokenRequest = new PasswordTokenRequest(httpTransport,
                jsonFactory, new GenericUrl(KeycloakServer.getTokenEndPointUrl(apiConfig.getKeycloakConfig())),
                emailStr, passwordStr);
        tokenRequest.setClientAuthentication(KeycloakServer.getClientAuthentication(apiConfig.getKeycloakConfig()));

        // executeParallel runs the task on the thread-pool executor, so it is not queued behind
        // other serial AsyncTasks.
        AsyncTaskCompat.executeParallel(new TokenRequestTask(new TokenRequestTask.TokenCallback2() {
            @Override
            public void onTokenRetrieved(KeyCloakAccessToken token) {
				NativeAuthenticationFragment.this.onTokenRetrieved(token);
            }

            @Override
            public void onTokenFailed(TokenErrorResponse response) {
                // Any non-null error response is replaced by a generic cannot-login message, and a
                // null response is reported as a network error; in both cases the server's own
                // description is not passed on.
                if (response != null) {
                    response = new TokenErrorResponse()
                            .setErrorDescription(AppLife.getAppContext().getString(R.string.errorMsg_cannotLogin));
                }
                else {
                    response = new TokenErrorResponse()
                            .setErrorDescription(AppLife.getAppContext().getString(R.string.errorMsg_network));
                }
                NativeAuthenticationFragment.this.onTokenFailed(response);
            }
        }), tokenRequest);
	}

	@Override
	protected void onAccountRetrieved(final AccountManager accountManager, final Account account) {
		super.onAccountRetrieved(accountManager, account);

		// The field is read through the qualified name because this local variable shadows it; an
		// empty password skips the update entirely.
		final String password = NativeAuthenticationFragment.this.password.getText().toString();
		if (!TextUtils.isEmpty(password)) {
			AccountPasswordUpdater.updatePassword(account, password, new AccountCallbacks.PasswordListener() {
				@Override
				public void onPasswordRetrieved(String encryptedPassword) {
					// On success the encrypted value is stored; if encryption fails,
					// onPasswordFailed stores the text as typed, so the account still gets a
					// password.
					accountManager.setPassword(account, encryptedPassword);
				}

				@Override
				public void onPasswordFailed(Exception e) {
					accountManager.setPassword(account, password);
				}
			});
		}
	}

	@Override
	public void onTokenFailed(TokenErrorResponse response) {
		// Removes the spinner from the button before the base class handles the failure.
		validationButton.setCompoundDrawables(null, null, null, null);

		super.onTokenFailed(response);
	}
}
