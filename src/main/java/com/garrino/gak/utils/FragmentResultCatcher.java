/*
 * Sends activity results to callbacks keyed by request code, launching the intents from a headless
 * support fragment added to the current top activity. installFor stores the listener in a static
 * SparseArray. It then either creates the fragment, whose onCreate launches the intent held in its
 * arguments, or reuses the fragment already present under TAG. onActivityResult hands each result
 * to the matching listener and drops that listener, and it removes the fragment once no listeners
 * remain.
 */
package com.garrino.gak.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.garrino.oss.appLife.AppLife;

public class FragmentResultCatcher extends Fragment {

    private static final String TAG = FragmentResultCatcher.class.getSimpleName();

    private static final String KEY_INTENT_TO_LAUNCH = "KEY_INTENT_TO_LAUNCH";
    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";
    private static final String KEY_HASBEEN_LAUNCHED = "KEY_HASBEEN_LAUNCHED";

    /**
     * Static, so it is shared by every instance and outlives any one fragment; an entry lives from
     * installFor until its result arrives or the launch is abandoned.
     */
    private static SparseArray<Listener> listeners = new SparseArray<>();

    public interface Listener {
        void onResultReceived(int resultCode, Intent data);
    }

    /**
     * The listener must be stored before the fragment starts, because commitNow can launch the
     * intent before this method returns.
     */
    public static void installFor(Intent intentToLauch, int resquestCodeToListen, Listener listener) {
        storeListener(resquestCodeToListen, listener);
        startFragment(intentToLauch, resquestCodeToListen);
    }

    private static void startFragment(Intent intentToLaunch, int resquestCode) {
        Activity ctx = AppLife.tryGetTopActivity();
        // With no suitable top activity nothing is launched, and the stored listener is dropped.
        if (ctx != null && (ctx instanceof FragmentActivity)) {
            FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();

            FragmentResultCatcher fragment = (FragmentResultCatcher) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = buildFragment(intentToLaunch, resquestCode);
                // commitNow runs the transaction synchronously, so onCreate and its launch happen
                // during this call.
                fm.beginTransaction().add(fragment, TAG).commitNow();
            } else {
                // A fragment that already exists launches directly; its arguments still hold only
                // the request it was first built with.
                fragment.launchRequest(intentToLaunch, resquestCode);
            }
        } else {
            listeners.remove(resquestCode);
        }
    }

    private static FragmentResultCatcher buildFragment(Intent intentToLauch, int resquestCodeToListen) {
        Bundle args = new Bundle();
        // Each value is stored as a one-element array so that onCreate can walk all three by the
        // same index.
        args.putParcelableArray(KEY_INTENT_TO_LAUNCH, new Intent[]{intentToLauch});
        args.putIntArray(KEY_REQUEST_CODE, new int[]{resquestCodeToListen});
        // The launched flag is written back into the arguments in onCreate, so a re-created
        // fragment does not start the intent a second time.
        args.putBooleanArray(KEY_HASBEEN_LAUNCHED, new boolean[]{false});

        FragmentResultCatcher result = new FragmentResultCatcher();
        result.setArguments(args);
        return result;
    }

    private static void storeListener(int resquestCodeToListen, Listener listener) {
        if (listeners.indexOfKey(resquestCodeToListen) > 0) {
            // Replacement case
            listeners.remove(resquestCodeToListen);
        }

        // SparseArray.append adds at the end when the key is larger than all existing keys, and
        // otherwise falls back to a normal sorted insert.
        listeners.append(resquestCodeToListen, listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            Intent[] intents = (Intent[]) arguments.getParcelableArray(KEY_INTENT_TO_LAUNCH);
            int[] requestCodes = arguments.getIntArray(KEY_REQUEST_CODE);
            boolean[] hasBeenLaunchedStatus = arguments.getBooleanArray(KEY_HASBEEN_LAUNCHED);

            if (intents != null && requestCodes != null && hasBeenLaunchedStatus != null) {
                // The three arrays are read with the same index, so they must have equal length.
                for (int i = 0; i < hasBeenLaunchedStatus.length; i++) {
                    if (!hasBeenLaunchedStatus[i]) {
                        launchRequest(intents[i], requestCodes[i]);

                        hasBeenLaunchedStatus[i] = true;
                        arguments.putBooleanArray(KEY_HASBEEN_LAUNCHED, hasBeenLaunchedStatus);
                    }
                }
            }
        }
    }

    private void launchRequest(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listeners != null && listeners.size() > 0) {
            Listener listener = listeners.get(requestCode);
            if (listener != null) {
                listener.onResultReceived(resultCode, data);

                // Each listener fires at most once, since its entry is deleted right after the
                // callback.
                listeners.delete(requestCode);
            }

            // The fragment stays attached while any other request code is still waiting for a
            // result.
            if (listeners.size() == 0) {
                unInstall();
            }
        }
    }

    private void unInstall() {
        // getActivity supplies the manager, so this relies on the fragment still being attached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitNow();
    }

}
