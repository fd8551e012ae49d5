package com.garrino.bts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.genericak.services.GAKQuizService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a person and as the device's display: wait for the screens to settle, find
 * a shown text, tap it.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper until it, the support loaders' pool and the AsyncTask pool (real
     * threads that Robolectric does not control) are all idle.
     */
    public static void idle() {
        try {
            Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            } while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty() || tasks.getActiveCount() > 0
                    || !tasks.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a second of frames, as the display would, so animations end. */
    public static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The shown TextView with this text, the last drawn first (pushed screens are drawn last). */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the clickable view holding the shown text, then lets the screens settle. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Starts the quiz service with the intent, as the device would, and returns its reply of that action. */
    public static Intent runQuizService(Intent intent, String replyAction) {
        final List<Intent> replies = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent reply) {
                replies.add(reply);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, new IntentFilter(replyAction));
        Robolectric.buildService(GAKQuizService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        try {
            while (replies.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        broadcasts.unregisterReceiver(receiver);
        assertFalse("the quiz service did not reply", replies.isEmpty());
        return replies.get(0);
    }
}
