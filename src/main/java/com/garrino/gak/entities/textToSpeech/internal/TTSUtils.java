/*
 * Gates the Speaker behind an enabled flag and sets the language it speaks. init reads whether the
 * text-to-speech entity is configured and, if so, builds the engine. The engine's init callback
 * reaches onInited, which checks the content language: missing data launches the install intent,
 * an unsupported or invalid language disables speech with a toast, and any other result sets the
 * language. Every public speaking call does nothing unless speech is enabled, and startSpeaking
 * sets the language again before each use. The auto-speak choice is kept in private shared
 * preferences under one boolean key.
 */
package com.garrino.gak.entities.textToSpeech.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.textToSpeech.EntityTextToSpeech;
import com.garrino.gak.utils.FragmentResultCatcher;
import com.garrino.genericak.R;

import java.util.Locale;
import java.util.MissingResourceException;

public class TTSUtils {

    private static final String TTS_PREFS = "TTS_PREFS";
    private static final String TTS_CHOICE = "TTS_CHOICE";

    private static SharedPreferences ttsSharedPrefs;

    private static final String TAG = TTSUtils.class.getSimpleName();

    public static final int TTS_INSTALL = 1;

    /**
     * Starts as Undefined, so isEnabled stays false until init reads the configuration.
     */
    private static StatusTTS TTSState = StatusTTS.Undefined;

    public static boolean isEnabled() {
        return (TTSState == StatusTTS.Enabled);
    }

    public static void init() {
        retrieveEnabledStateFromConfig();

        if (isEnabled()) {
            // The listener routes the engine's init status to onInited.
            Speaker.newInstance(getListener());
        }
    }

    @NonNull
    private static TextToSpeech.OnInitListener getListener() {
        return new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                TTSUtils.onInited(status);
            }
        };
    }

    public static void onInited(int initStatus) {
        // The callback may arrive after speech was disabled or the engine was released; both cases
        // are ignored.
        if (isEnabled() && Speaker.getTTS() != null) {
            if (initStatus == TextToSpeech.SUCCESS) {
                int statusLanguage;
                Locale loc = getDefinedLanguage();
                statusLanguage = Speaker.getTTS().isLanguageAvailable(loc);

                // Missing voice data starts an install flow instead of disabling speech.
                if (statusLanguage == TextToSpeech.LANG_MISSING_DATA) {
                    startIntentInstallTTS();
                } else if (statusLanguage == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TAG, "An error occurred, status language for TTS is " + statusLanguage);
                    Toast.makeText(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), R.string.tts_not_available, Toast.LENGTH_LONG).show();
                    TTSState = StatusTTS.Disabled;
                } else {
                    try {
                        // getISO3Language throws MissingResourceException for a code with no
                        // three-letter form, which rejects the locale before setLanguage is
                        // called.
                        loc.getISO3Language();
                        Speaker.getTTS().setLanguage(loc);
                    } catch (MissingResourceException | IllegalArgumentException e) {
                        Log.e(TAG, "An error occurred, status language for TTS is missing");
                        Toast.makeText(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), R.string.tts_not_available, Toast.LENGTH_LONG).show();
                        TTSState = StatusTTS.Disabled;
                    }
                }
            } else if (initStatus == TextToSpeech.ERROR) {
                Toast.makeText(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), R.string.tts_failed, Toast.LENGTH_LONG).show();
                TTSState = StatusTTS.Disabled;
            }
        }
    }

    public static void startSpeaking(String text, boolean speakFromScratch) {
        if (isEnabled()) {
            try {
                Locale loc = getDefinedLanguage();
                loc.getISO3Language();
                // This expects Speaker to hold an engine; init builds one whenever it enables
                // speech.
                Speaker.getTTS().setLanguage(loc);
                Speaker.startSpeaking(text, speakFromScratch);
            } catch (MissingResourceException | IllegalArgumentException e) {
                Log.e(TAG, "An error occurred, status language for TTS is missing");
                TTSState = StatusTTS.Disabled;
            }
        }
    }

    public static boolean interruptStopWatchdog() {
        boolean hasBeenInterrupted = false;

        if (isEnabled()) {
            // Returns false while speech is disabled.
            hasBeenInterrupted = Speaker.interruptStopWatchdog();
        }

        return hasBeenInterrupted;
    }

    public static void launchStopWatchdog() {
        if (isEnabled()) {
            Speaker.launchStopWatchdog();
        }
    }

    public static void stopSpeaking() {
        if (isEnabled()) {
            Speaker.stop();
        }
    }

    public static boolean isSpeaking() {
        return isEnabled() && Speaker.isSpeaking();
    }

    private static void startIntentInstallTTS() {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

        // The result arrives under request code TTS_INSTALL.
        FragmentResultCatcher.installFor(intent, TTS_INSTALL, new FragmentResultCatcher.Listener() {
            @Override
            public void onResultReceived(int resultCode, Intent data) {
                // Only a successful result builds the engine again, with a fresh listener.
                if (resultCode == Activity.RESULT_OK) {
                    // release has to come first, because newInstance keeps any engine it already
                    // holds. The new engine's init runs onInited, which checks the language again.
                    Speaker.release();
                    Speaker.newInstance(getListener());
                }
            }
        });
    }

    private static Locale getDefinedLanguage() {
        String language = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getDatabaseConfig().getContentLocale();

        Locale locale;
        if (!TextUtils.isEmpty(language)) {
            // For "fr_CA" this gives language fr and country CA, and for "de" only de. Any parts
            // after the second are ignored.
            String[] parts = language.split("_");

            locale = (parts.length < 2) ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
        } else {
            // A null or empty content locale falls back to English.
            locale = Locale.ENGLISH;
        }

        return locale;
    }

    private static void retrieveEnabledStateFromConfig() {
        // Enabled only when the configurator returns a configured text-to-speech entity.
        TTSState = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityTextToSpeech.class) != null
                ? StatusTTS.Enabled
                : StatusTTS.Disabled;
    }

    public static boolean isUpperCase(String string) {
        boolean isUpperCase = true;

        // An empty string returns true. Any character that is not upper case, such as a digit or a
        // space, gives false.
        for(int index = 0; index < string.length(); index++) {
            if(!Character.isUpperCase(string.charAt(index))) {
                isUpperCase = false;
                break;
            }
        }

        return isUpperCase;
    }

    public static void saveAutoSpeakPref(Context context, boolean value) {
        // The preferences are fetched once and cached in a static field, so later calls ignore
        // their context.
        if (ttsSharedPrefs == null) {
            ttsSharedPrefs = context.getSharedPreferences(TTS_PREFS, Context.MODE_PRIVATE);
        }

        final SharedPreferences.Editor edit = ttsSharedPrefs.edit();
        edit.putBoolean(TTS_CHOICE, value);
        // apply writes to disk in the background without reporting failure.
        edit.apply();
    }

    public static boolean getAutoSpeakPref(Context context) {
        if (ttsSharedPrefs == null) {
            ttsSharedPrefs = context.getSharedPreferences(TTS_PREFS, Context.MODE_PRIVATE);
        }

        // Returns false when no choice has been saved.
        return ttsSharedPrefs.getBoolean(TTS_CHOICE, false);
    }

    private enum StatusTTS {
        Enabled,
        Disabled,
        Undefined
    }
}
