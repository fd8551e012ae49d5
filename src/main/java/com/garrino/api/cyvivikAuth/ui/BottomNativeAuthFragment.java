/*
 * Runs the sign-in and registration bottom sheet, where a toggle switches between the two modes
 * and ThemeSwitcher re-themes the fragment, supplying both its context and its inflated layout.
 * The validation button and the done or none keyboard actions go through submitForm. That either
 * calls attemptSignIn or, for registration, first fetches the server's language list on a
 * background task and then posts the registration. Social login uses the same language step before
 * its token grant. Registration, language-loading and reported social-login failures end in
 * onTokenFailed, which, like onTokenRetrieved, hides the LoaderRevealAnimator revealed by
 * updateUiForBackgroundTask. The label beside the password field follows PasswordHelperState,
 * which sets the field's masking and right padding, can send a password-reset request, and is
 * saved across recreation by ordinal.
 */
package com.garrino.api.cyvivikAuth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garrino.api.cyvivikAuth.R;
import com.garrino.api.cyvivikAuth.auth.AuthUrls;
import com.garrino.api.cyvivikAuth.auth.registration.Registration;
import com.garrino.api.cyvivikAuth.auth.registration.RegistrationTask;
import com.garrino.api.cyvivikAuth.auth.token.TokenGrantRequest;
import com.garrino.api.cyvivikAuth.auth.model.Languages;
import com.garrino.api.cyvivikAuth.auth.model.WSError;
import com.garrino.api.cyvivikAuth.ui.bottomSheetComponents.BottomSheetController;
import com.garrino.api.cyvivikAuth.ui.bottomSheetComponents.LoaderRevealAnimator;
import com.garrino.api.cyvivikAuth.ui.bottomSheetComponents.ThemeSwitcher;
import com.garrino.api.cyvivikAuth.ui.login.SocialLoginHelper;
import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.androidAccount.ui.NativeAuthenticationFragment;
import com.garrino.oss.authentication.androidAccount.utils.TokenRequestTask;
import com.garrino.oss.authentication.auth.model.keycloak.KeycloakServer;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseInterceptor;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonObjectParser;

import java.io.IOException;
import java.util.ArrayList;

public class BottomNativeAuthFragment
        extends NativeAuthenticationFragment
        implements SocialLoginHelper.SocialLoginCallback
{
    /**
     * Bundle key under which onSaveInstanceState stores the ordinal of passwordHelperState.
     */
    private static final String KEY_PASSWORD_HELPER = "KEY_PASSWORD_HELPER";

    private SocialLoginHelper socialLoginHelper;

    private BottomSheetController sheetNavigator;
    private ThemeSwitcher themeController;
    /**
     * FORGOT offers a password reset with the field masked, SHOW means the text is masked and the
     * label offers to reveal it, and HIDE means the text is visible and the label offers to mask
     * it again.
     */
    private PasswordHelperState passwordHelperState = PasswordHelperState.FORGOT;

    LoaderRevealAnimator progressOverlay;
    /**
     * Feeds each touch on the validation button to the loader animator. Returning false leaves the
     * event unconsumed, so the button still receives its click.
     */
    private View.OnTouchListener touchPositionListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            progressOverlay.recordTouch(event);
            return false;
        }
    };
    private ToggleButton registerToggle;
    private TextView passwordHelper;
    private View.OnClickListener passwordHelperClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // In FORGOT mode a tap sends a reset mail for the typed address. In the other two
            // modes it flips between masked and visible text.
            if ( passwordHelperState == PasswordHelperState.FORGOT )
            {
                final String address = email.getText().toString();
                // only the address matters here, the password is a placeholder
                if ( verify(address, "useless") )
                {
                    // Despite its name, isValidEmail posts the reset request; it runs only when
                    // verify accepted the address.
                    isValidEmail(address);
                }
            }
            else
            {
                switch ( passwordHelperState )
                {
                    case HIDE:
                        passwordHelperState = PasswordHelperState.SHOW;
                        break;
                    case SHOW:
                        passwordHelperState = PasswordHelperState.HIDE;
                        break;
                }
                // Re-applies the label text, input type, padding and caret position for the new
                // state.
                fillAccountName();
            }
        }
    };
    private TextWatcher passwordTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Text typed into the focused field moves FORGOT to SHOW, but it leaves HIDE or SHOW
            // alone, so a visible password stays visible while the user keeps typing.
            if ( s.length() > 0 && password.hasFocus() )
            {
                if ( passwordHelperState == PasswordHelperState.FORGOT )
                {
                    passwordHelperState = PasswordHelperState.SHOW;
                }
            }
            else
            {
                // An emptied field, or text changed while the field is unfocused, drops back to
                // FORGOT. For example, deleting the last character while in HIDE re-masks the
                // field.
                passwordHelperState = PasswordHelperState.FORGOT;
            }
            fillAccountName();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The helper receives the saved state so it can restore its own state after recreation.
        socialLoginHelper = new SocialLoginHelper(this, savedInstanceState);

        boolean goToRegister = false;
        if ( getArguments() != null )
        {
            goToRegister = getArguments().getBoolean("KEY_GO_TO_REGISTER", false);
        }
        // The theme must be chosen here, before onCreateView, because inflation goes through
        // themeController.
        if ( goToRegister )
        {
            themeController = new ThemeSwitcher(R.style.DigiAuthTheme_Register);
        }
        else
        {
            themeController = new ThemeSwitcher(R.style.DigiAuthTheme_SignIn);
        }

        sheetNavigator = new BottomSheetController();
        progressOverlay = new LoaderRevealAnimator();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        socialLoginHelper.logOut();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Every activity result is handed to the social helper.
        socialLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflating through the switcher gives the layout the sign-in or register style chosen in
        // onCreate.
        View view = themeController.inflate(inflater, R.layout.true_content, container, false);
        return view;
    }

    private void applyThemeMode(boolean goToRegister)
    {
        int themeResId = goToRegister ? R.style.DigiAuthTheme_Register : R.style.DigiAuthTheme_SignIn;
        // The fragment manager is handed to the switcher together with the new style, so the
        // switch can act on this fragment.
        themeController.switchTheme(this, themeResId, getActivity().getSupportFragmentManager());
    }

    @Override
    public void onViewCreated(final View root, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(root, savedInstanceState);
        socialLoginHelper.setupButtons(root);

        boolean goToRegister = false;
        if ( getArguments() != null )
        {
            goToRegister = getArguments().getBoolean("KEY_GO_TO_REGISTER", false);
        }
        // registerToggle was assigned in initButtons. Its change listener is attached later in
        // onViewStateRestored, so this initial setChecked does not trigger a theme switch.
        registerToggle.setChecked(goToRegister);
    }

    @Override
    public Context getContext()
    {
        // All context-dependent calls in this fragment resolve against the switcher's themed
        // context.
        return themeController.getContext();
    }

    @Override
    protected void initButtons(final View root)
    {
        super.initButtons(root);
        // Records the touch point on the validation button, from which the progress reveal can
        // start.
        validationButton.setOnTouchListener(getTouchPositionUpdater());
        registerToggle = (ToggleButton) root.findViewById(R.id.notYetRegisteredToggle);
        root.findViewById(R.id.later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                sheetNavigator.setState(5);
            }
        });
        passwordHelper = (TextView) root.findViewById(R.id.passwordHelper);
        passwordHelper.setOnClickListener(passwordHelperClickListener);
    }

    /**
     * Posts a password-reset request for the address. A failure to build the request shows the
     * error snackbar here; the outcome of the async call comes from its response interceptor and
     * IO exception handler.
     */
    private void isValidEmail(final String mail)
    {
        // Only the address is sent: the Registration carries null password and language fields.
        hideKeyboard();

        try
        {
            final Registration r = new Registration(mail, null, null);
            HttpRequest req = buildResetRequest(r);
            req.setIOExceptionHandler(new HttpIOExceptionHandler()
            {
                @Override
                public boolean handleIOException(final HttpRequest request, final boolean supportsRetry) throws IOException
                {
                    Snackbar.make(getView(), R.string.errorMsg_cannotResetPassword, Snackbar.LENGTH_LONG).show();
                    // Returning false stops any retry after a network failure; the error snackbar
                    // has already been shown.
                    return false;
                }
            });
            req.setResponseInterceptor(new HttpResponseInterceptor()
            {
                @Override
                public void interceptResponse(final HttpResponse response) throws IOException
                {
                    if ( response.isSuccessStatusCode() )
                    {
                        Snackbar.make(getView(), getString(R.string.resetPassword_emailWasSent, mail), Snackbar.LENGTH_LONG).show();
                    }
                    else
                    {
                        Snackbar.make(getView(), R.string.errorMsg_cannotResetPassword, Snackbar.LENGTH_LONG).show();
                    }
                }
            }).executeAsync();
        }
        catch ( IOException e )
        {
            Snackbar.make(getView(), R.string.errorMsg_cannotResetPassword, Snackbar.LENGTH_LONG).show();
        }
    }

    private HttpRequest buildResetRequest(Registration account)
            throws IOException
    {
        // The Registration object is serialised as the JSON body, the same way
        // buildRegisterRequest does it but sent to the reset URL.
        HttpContent content = new JsonHttpContent(jsonFactory, account);
        HttpRequestFactory requestFactory = httpTransport.createRequestFactory();
        return requestFactory.buildPostRequest(AuthUrls.resetPasswordUrl(apiConfig.getKeycloakConfig()), content);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // While the theme switcher re-attaches the fragment, the sheet is expanded at once instead
        // of sliding in again.
        sheetNavigator.show(getActivity(), savedInstanceState, themeController.isSwitching());
        // Restores the loader's own saved state against the current activity.
        progressOverlay.init(getActivity(), savedInstanceState);

        // Every later toggle change re-themes the fragment for the checked mode.
        registerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                applyThemeMode(isChecked);
            }
        });
        // The button label follows the toggle: for example, a checked toggle shows actionRegister.
        validationButton.setText(registerToggle.isChecked() ? R.string.actionRegister : R.string.actionSignIn);

        // Once the helper label has been measured, the password field's right padding is set to
        // that width. The listener removes itself, so this runs once, and returning true lets the
        // draw go on.
        passwordHelper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                passwordHelper.getViewTreeObserver().removeOnPreDrawListener(this);
                password.setPadding(
                        password.getPaddingLeft(),
                        password.getPaddingTop(),
                        passwordHelper.getMeasuredWidth(),
                        password.getPaddingBottom());
                return true;
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                // Losing focus resets to FORGOT. Gaining focus with text present shows SHOW, while
                // gaining focus with an empty field keeps the current state.
                if ( !hasFocus )
                {
                    passwordHelperState = PasswordHelperState.FORGOT;
                }
                else if ( password.getText().length() > 0 )
                {
                    passwordHelperState = PasswordHelperState.SHOW;
                }
                fillAccountName();
            }
        });
        password.addTextChangedListener(passwordTextWatcher);

        if ( registerToggle.isChecked() )
        {
            // These action ids come back to onIMEAction, which routes them directly to
            // registration or sign-in.
            password.setImeActionLabel(getString(R.string.actionShortRegister), R.id.register);
        }
        else
        {
            password.setImeActionLabel(getString(R.string.actionShortSignIn), R.id.signIn);
        }

        // This runs last, so the saved state replaces the state changes caused by the listeners
        // set up above.
        restorePasswordHelper(savedInstanceState);
    }

    private void restorePasswordHelper(final Bundle savedInstanceState)
    {
        // A missing bundle or key gives ordinal 0, which is FORGOT. Because restoring indexes
        // values() by the saved ordinal, reordering the enum changes what a saved state restores
        // to.
        int saveState = savedInstanceState != null ? savedInstanceState.getInt(KEY_PASSWORD_HELPER, 0) : 0;
        passwordHelperState = PasswordHelperState.values()[saveState];
        fillAccountName();
    }

    /**
     * Despite its name, this method refreshes the password helper: it sets the label, re-applies
     * the padding after the new label is measured, sets the input type and moves the caret.
     */
    private void fillAccountName()
    {
        passwordHelper.setText(passwordHelperState.getHintResId());
        passwordHelper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                passwordHelper.getViewTreeObserver().removeOnPreDrawListener(this);
                // A new label such as passwordHelperHide can differ in width from
                // passwordHelperShow, so the padding is measured again on each state change.
                password.setPadding(
                        password.getPaddingLeft(),
                        password.getPaddingTop(),
                        passwordHelper.getMeasuredWidth(),
                        password.getPaddingBottom());
                return true;
            }
        });
        // Despite its name, setupProgressDrawable only sets the password field's input type for
        // the current state.
        setupProgressDrawable();
        ((EditText) password).setSelection(password.getText().length());
    }

    private void setupProgressDrawable()
    {
        switch ( passwordHelperState )
        {
            case HIDE:
                // HIDE is the state in which the text is readable, so here the field uses the
                // visible-password variation.
                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case FORGOT:
            case SHOW:
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Only the ordinal is written, and restorePasswordHelper reads it back.
        outState.putInt(KEY_PASSWORD_HELPER, passwordHelperState.ordinal());
    }

    @Override
    protected View.OnClickListener getValidationButtonClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                submitForm();
            }
        };
    }

    private void submitForm()
    {
        // The toggle alone decides whether the form registers a new account or signs in.
        if ( registerToggle.isChecked() )
        {
            registerNewUser();
        }
        else
        {
            attemptSignIn();
        }
    }

    @Override
    public boolean onIMEAction(final TextView v, final int actionId, final KeyEvent event)
    {
        boolean result = false;
        // Besides the two custom action ids, the keyboard action codes 6 and 0, named here as done
        // and none, fall back to submitForm and so follow the toggle.
        final int imeActionDone = 6;
        final int imeNone = 0;

        if ( actionId == R.id.signIn )
        {
            attemptSignIn();
            result = true;
        }
        else if ( actionId == R.id.register )
        {
            registerNewUser();
            result = true;
        }
        else if ( actionId == imeActionDone || actionId == imeNone )
        {
            submitForm();
            result = true;
        }
        if ( result )
        {
            // The keyboard is hidden only when one of the branches above handled the action. Any
            // other action returns false and is left to the system.
            hideKeyboard();
        }
        return result;
    }

    private void registerNewUser()
    {
        final String mail = email.getText().toString();
        final String pass = password.getText().toString();
        // Nothing happens when verify rejects the address or password. Otherwise the loader is
        // shown before the network steps start.
        if ( verify(mail, pass) )
        {
            updateUiForBackgroundTask();
            // Registration waits for the language list, so the account is created with a language
            // the server supports.
            loadAvailableLanguages(new LanguageCallback()
            {
                @Override
                void onLanguageReady()
                {
                    String language = selectLanguage();
                    Registration registration = new Registration(mail, pass, language);
                    registerAccount(registration);
                }
            });
        }
    }

    final void registerAccount(final Registration account)
    {
        // One listener serves both outcomes. A failure to build the request reports through its
        // onError, so the user sees the same path as a server error.
        RegistrationTask.Listener callback = createRegisterCallback(account);
        try
        {
            HttpRequest req = buildRegisterRequest(account);
            AsyncTaskCompat.executeParallel(new RegistrationTask(callback), req);
        }
        catch ( IOException e )
        {
            callback.onError(new WSError(AppLife.getAppContext().getString(R.string.errorMsg_cannotRegister)));
        }
    }

    @NonNull
    private RegistrationTask.Listener createRegisterCallback(final Registration account)
    {
        return new RegistrationTask.Listener()
        {
            @Override
            public void onSuccess()
            {
                // A successful registration immediately signs in with the same address and
                // password.
                signIn(account.getMail(), account.getPassword());
            }

            @Override
            public void onError(final WSError wsError)
            {
                // Server errors are wrapped as a TokenErrorResponse so they reach the same failure
                // handling as sign-in errors.
                onTokenFailed(new TokenErrorResponse().setErrorDescription(wsError.getMessage()));
            }
        };
    }

    private HttpRequest buildRegisterRequest(final Registration account)
            throws IOException
    {
        HttpContent content = new JsonHttpContent(jsonFactory, account);
        HttpRequestFactory requestFactory = httpTransport.createRequestFactory();
        // Same JSON body as the reset request, posted to the user-password URL.
        return requestFactory.buildPostRequest(AuthUrls.userPasswordUrl(apiConfig.getKeycloakConfig()), content);
    }

    @Override
    public void socialLogin(final String token, final String socialType)
    {
        // Social login also waits for the language list and then exchanges the provider token at
        // the Keycloak token endpoint.
        loadAvailableLanguages(new LanguageCallback()
        {
            @Override
            void onLanguageReady()
            {
                String language = selectLanguage();
                TokenGrantRequest tokenRequest = new TokenGrantRequest(
                        httpTransport, jsonFactory,
                        new GenericUrl(KeycloakServer.getTokenEndPointUrl(apiConfig.getKeycloakConfig())),
                        socialType, token, language);
                tokenRequest.withClientAuthentication((HttpExecuteInterceptor) KeycloakServer.getClientAuthentication(apiConfig.getKeycloakConfig()));
                // The fragment itself is passed to TokenRequestTask.
                AsyncTaskCompat.executeParallel(new TokenRequestTask(BottomNativeAuthFragment.this), tokenRequest);
            }
        });
    }

    @Override
    public void socialFailed(WSError wsError)
    {
        // A null error only hides the loader and shows no message.
        if ( wsError != null )
        {
            onTokenFailed(new TokenErrorResponse().setErrorDescription(wsError.getMessage()));
        }
        progressOverlay.hide();
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }

    @Override
    public View.OnTouchListener getTouchPositionUpdater()
    {
        return touchPositionListener;
    }

    @Override
    public void onTokenRetrieved(final KeyCloakAccessToken accessToken)
    {
        // The loader is hidden before the parent handles the result; onTokenFailed below follows
        // the same order.
        progressOverlay.hide();
        super.onTokenRetrieved(accessToken);
    }

    @Override
    public void onTokenFailed(final TokenErrorResponse errorResponse)
    {
        progressOverlay.hide();
        super.onTokenFailed(errorResponse);
    }

    @Override
    public void animProgressReveal(final int colorResId)
    {
        progressOverlay.reveal(colorResId);
    }

    @Override
    public String getMailProvidedByUser()
    {
        return email.getText().toString();
    }

    @Override
    protected void updateUiForBackgroundTask()
    {
        hideKeyboard();
        // The loader color follows the active theme: azure for the sign-in style, darkSlateBlue
        // for any other.
        int color = themeController.getTheme() == R.style.DigiAuthTheme_SignIn ? R.color.azure : R.color.darkSlateBlue;
        animProgressReveal(color);
    }

    private void loadAvailableLanguages(final LanguageCallback languageCallback)
    {
        AsyncTask<Void, Void, WSError> task = new AsyncTask<Void, Void, WSError>()
        {
            @Override
            protected WSError doInBackground(final Void... params)
            {
                WSError err = null;
                try
                {
                    // Runs on a background thread: GETs the locales URL and parses the JSON
                    // response with the shared jsonFactory.
                    HttpRequest request = httpTransport.createRequestFactory().buildGetRequest(AuthUrls.localesUrl(apiConfig.getKeycloakConfig()));
                    request.setParser(new JsonObjectParser(jsonFactory));
                    HttpResponse httpResponse = request.execute();
                    if ( httpResponse.isSuccessStatusCode() )
                    {
                        Languages languages = httpResponse.parseAs(Languages.class);
                        // The list is stored from the background thread. AsyncTask makes it
                        // visible to onPostExecute, where onLanguageReady reads it.
                        languageCallback.setAvailableLanguages(languages.languages);
                    }
                    else
                    {
                        err = httpResponse.parseAs(WSError.class);
                    }
                }
                catch ( IOException e )
                {
                    // An IOException becomes a generic WSError, so onPostExecute has one error
                    // path for every failure.
                    err = new WSError("Error while retrieving data from servers");
                }
                return err;
            }

            @Override
            protected void onPostExecute(final WSError wsError)
            {
                // Back on the UI thread, an error goes through onTokenFailed, which also hides the
                // loader. Only a null result lets the callback proceed.
                if ( wsError != null )
                {
                    TokenErrorResponse error = new TokenErrorResponse().setErrorDescription(wsError.getMessage());
                    onTokenFailed(error);
                }
                else
                {
                    languageCallback.onLanguageReady();
                }
            }
        };
        AsyncTaskCompat.executeParallel(task);
    }

    /**
     * Inner class, so selectLanguage can check isAdded and read this fragment's resources.
     * availableLanguages is set by loadAvailableLanguages before onLanguageReady is called.
     */
    abstract class LanguageCallback
    {
        ArrayList<String> availableLanguages;

        public void setAvailableLanguages(final ArrayList<String> languages)
        {
            availableLanguages = languages;
        }

        abstract void onLanguageReady();

        String selectLanguage()
        {
            // Throws when no list was stored, which also happens if the parsed Languages held a
            // null list.
            if ( availableLanguages == null )
            {
                throw new RuntimeException("you must call getAvailableLanguages first");
            }

            String defaultLanguage = "en";
            // When the fragment is detached, its resources are not read and "en" is used.
            if ( isAdded() )
            {
                String userLanguage = getResources().getConfiguration().locale.getLanguage();
                // The device locale's language code is kept only if the server lists it. For
                // example, "fr" with a list of ["en","fr"] gives "fr", while "de" with the same
                // list gives "en".
                return (availableLanguages.contains(userLanguage)) ? userLanguage : defaultLanguage;
            }
            else
            {
                return defaultLanguage;
            }
        }
    }

    /**
     * Each state's ordinal is saved in the instance bundle, so the declaration order is part of
     * the saved format.
     */
    private enum PasswordHelperState
    {
        FORGOT,
        HIDE,
        SHOW;

        public int getHintResId()
        {
            int resId = 0;
            switch ( this )
            {
                case SHOW:
                    resId = R.string.passwordHelperShow;
                    break;
                case HIDE:
                    resId = R.string.passwordHelperHide;
                    break;
                // FORGOT, the only constant not matched above, falls through to the
                // forgot-password hint.
                default:
                    resId = R.string.passwordHelperForgot;
                    break;
            }
            return resId;
        }
    }
}
