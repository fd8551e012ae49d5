/*
 * Holds one process-wide TextToSpeech engine in static fields and drives it through a small
 * Speaking, Pausing and Stopped state machine. Callers build the engine with newInstance, and
 * startSpeaking then queues text one paragraph at a time. A pause watchdog pairs a Timer with a
 * single-use task: launchStopWatchdog moves Speaking to Pausing and schedules the task.
 * interruptStopWatchdog returns to Speaking and swaps in a fresh task. If the task fires first, it
 * stops the engine and arms itself again. The watchdog methods and the task body lock on the
 * class, so the task and its callers see the same state.
 */
package com.garrino.gak.entities.textToSpeech.internal;

import android.annotation.TargetApi;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.garrino.gak.GAKConfigurator;

import java.util.HashMap;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

public class Speaker {

    private static Timer timerToStopSpeaking;
    private static TimerTask stopSpeakingTask;
    private static TextToSpeech TTS;
    private static SpeakingState speakingState;
    private static TaskState taskState;

    public static void newInstance(TextToSpeech.OnInitListener onInitListener) {
        // Only the first call builds the engine. Later calls keep it and drop their listener,
        // until release clears it.
        if (TTS == null) {
            speakingState = SpeakingState.Stopped;
            initTimerTask();
            TTS = new TextToSpeech(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), onInitListener);
        }
    }

    public static void release() {
        // Needs an engine, so calling it before newInstance throws NullPointerException. Clearing
        // the field lets the next newInstance build a new engine.
        TTS.shutdown();
        TTS = null;
    }

    public static TextToSpeech getTTS() {
        return TTS;
    }

    public static synchronized void initTimerTask() {
        if (timerToStopSpeaking != null) {
            // Cancelling the old timer ends its thread and drops any task still scheduled on it.
            timerToStopSpeaking.cancel();
        }
        timerToStopSpeaking = new Timer();
        stopSpeakingTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (Speaker.class) {
                    // A task that was cancelled may already have started running. Once cancelPause
                    // has replaced stopSpeakingTask, this check makes the outdated task return
                    // without stopping speech.
                    if (stopSpeakingTask != this) {
                        return;
                    }
                    stop();
                    // A TimerTask can be scheduled only once, so a new timer and task are built
                    // for the next pause.
                    initTimerTask();
                }
            }
        };
        // scheduleTimer schedules only from this state.
        taskState = TaskState.Initialised;
    }

    public static void startSpeaking(String text, boolean speakFromScratch) {
        // The state becomes Speaking even when the text yields no paragraph.
        speakingState = SpeakingState.Speaking;

        int queueMode = getQueueMode(speakFromScratch);

        int lastSpokenPosition = 0;
        // Paragraphs are separated by blank lines
        Scanner sc = new Scanner(text);
        // For "A\n \nB" the scanner yields "A" and "B". A single newline keeps both lines in one
        // paragraph.
        sc.useDelimiter("\n[ \t]*\n");
        String line;
        while (sc.hasNext()) {
            if (lastSpokenPosition > 0) {
                // With speakFromScratch true, only the first paragraph flushes the queue, and each
                // later paragraph is added after it.
                queueMode = TextToSpeech.QUEUE_ADD;
            }
            line = sc.next();
            Speaker.speak(line, queueMode);
            lastSpokenPosition++;
        }
    }

    /**
     * Returns true only when a pause was pending; in that case speaking resumes and the scheduled
     * stop is discarded.
     */
    public static synchronized boolean interruptStopWatchdog() {
        boolean hasBeenInterrupted = false;
        if (speakingState == SpeakingState.Pausing) {
            speakingState = SpeakingState.Speaking;
            Speaker.cancelPause();
            hasBeenInterrupted = true;
        }

        return hasBeenInterrupted;
    }

    public static synchronized void launchStopWatchdog() {
        // Acts only from Speaking, so a repeat call while Pausing schedules nothing and at most
        // one stop is pending.
        if (speakingState == SpeakingState.Speaking) {
            speakingState = SpeakingState.Pausing;
            scheduleTimer();
        }
    }

    public static void stop() {
        if (TTS != null) {
            // Without an engine the state is left as it was.
            speakingState = SpeakingState.Stopped;
            TTS.stop();
        }
    }

    public static boolean isSpeaking() {
        return speakingState == SpeakingState.Speaking;
    }

    private static void cancelPause() {
        // initTimerTask sets the state back to Initialised, so the next pause can schedule the new
        // task.
        if (taskState != TaskState.Cancelled) {
            stopSpeakingTask.cancel();
            taskState = TaskState.Cancelled;
            initTimerTask();
        }
    }

    private static void scheduleTimer() {
        if (taskState == TaskState.Initialised) {
            // The stop fires 500 ms after the pause begins unless it is interrupted first.
            timerToStopSpeaking.schedule(stopSpeakingTask, 500);
            taskState = TaskState.Scheduled;
        }
    }

    private static int getQueueMode(boolean speakFromScratch) {
        return (speakFromScratch) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
    }

    @SuppressWarnings("deprecation")
    private static void speak(String text, int queueMode) {
        // API 21 and later use the four-argument speak; older versions pass the utterance id in a
        // params map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            speakGreater21(text, queueMode, null);
        } else {
            speakUnder20(text, queueMode, null);
        }
    }

    @SuppressWarnings("deprecation")
    private static void speakUnder20(String text, int queueMode, String utteranceId) {
        if (TTS != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

            TTS.speak(text, queueMode, params);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void speakGreater21(String text, int queueMode, String utteranceId) {
        if (TTS != null) {
            TTS.speak(text, queueMode, null, utteranceId);
        }
    }

    private enum SpeakingState {
        Speaking,
        Stopped,
        Pausing
    }

    private enum TaskState {
        Initialised,
        Scheduled,
        Cancelled
    }
}
