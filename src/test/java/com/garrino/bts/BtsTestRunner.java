/*
 * Plugs a custom environment into RobolectricTestRunner through its injector. Env turns on content
 * provider installation and resets the static state of the app and its libraries by reflection
 * before Robolectric sets up each test's application. clearProcessState nulls or empties
 * singletons, caches and queues, then hands the account layer to clearAccountState and OneSignal
 * to resetOneSignal. Where a value is still needed, such as the database helper being closed, it
 * is read before its field is cleared.
 */
package com.garrino.bts;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.rating.KTRating;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ContestTree;
import com.garrino.gak.configuration.others.QuizAccessor;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.entities.notification.internal.NotificationHelper;
import com.garrino.gak.entities.textToSpeech.internal.Speaker;
import com.garrino.gak.entities.textToSpeech.internal.TTSUtils;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.PointOfInterestRetriever;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.api.userProfile.internal.ProfileCompletionReporter;
import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.Auth;
import com.garrino.oss.authentication.internal.LibLife;
import com.garrino.oss.authentication.internal.TokenRetriever;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Named;

/**
 * Robolectric as the app's host, in a device's order: the manifest's content providers are
 * created before Application.onCreate, and each test starts in a fresh process (Robolectric keeps
 * the app's static state from test to test; a device starts each process without it).
 */
public class BtsTestRunner extends RobolectricTestRunner {

    public BtsTestRunner(Class<?> testClass) throws InitializationError {
        // Binding TestEnvironmentSpec to Env makes every sandbox this runner creates build its
        // environment from Env instead of the default class.
        super(testClass, defaultInjector()
                .bind(AndroidSandbox.TestEnvironmentSpec.class, new AndroidSandbox.TestEnvironmentSpec(Env.class))
                .build());
    }

    public static class Env extends AndroidTestEnvironment {
        /**
         * Robolectric's injector supplies the named Sdk values and plugins; Env only passes them
         * on.
         */
        public Env(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                   ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
            super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
            // Without this flag Robolectric does not create the manifest's content providers.
            setInstallContentProviders(true);
        }

        @Override
        public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
                                          AndroidManifest appManifest) {
            try {
                // Clearing runs before the super call, so the application that call creates starts
                // without the statics the previous test left; any reflection failure stops the
                // test setup as an IllegalStateException.
                clearProcessState();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.setUpApplicationState(tmpDirName, configuration, appManifest);
        }

        /** The app's static state, as a new process has it. */
        public static void clearProcessState() throws Exception {
            // Each field that is neither an enum constant nor synthetic is set to null, on the
            // GAK_CONFIGURATOR constant for instance fields and with a null target for static
            // ones; synthetic fields such as the enum's values array are skipped.
            for (Field field : GAKConfigurator.class.getDeclaredFields()) {
                if (!field.isEnumConstant() && !field.isSynthetic()) {
                    field.setAccessible(true);
                    field.set(Modifier.isStatic(field.getModifiers()) ? null : GAKConfigurator.GAK_CONFIGURATOR, null);
                }
            }
            // the contest tree, the entities' cached alarm manager, speech engine and its state
            clearStatics(ContestTree.class, NotificationHelper.class, Speaker.class, TTSUtils.class);
            // the map page's search text, filters and pending queries
            clearStatics(PointOfInterestRetriever.class);
            // These two filters are given 0 and false through their setters rather than left to
            // clearStatics, which only nulls fields that are not primitive.
            PointOfInterestRetriever.setNoteMin(0);
            PointOfInterestRetriever.setPremiumOnly(false);
            // the snackbar queue: a snackbar still current from the previous test, whose timeout went
            // with that test's looper messages, would hold back every later one
            clearStatics(Class.forName("android.support.design.widget.SnackbarManager"));
            // The database singleton's user helper is closed before the singleton is dropped, so
            // the previous test's open database is released; when no instance exists there is
            // nothing to close.
            Field database = LearningDatabase.class.getDeclaredField("mInstance");
            database.setAccessible(true);
            LearningDatabase learningDatabase = (LearningDatabase) database.get(null);
            if (learningDatabase != null) {
                Field userHelper = LearningDatabase.class.getDeclaredField("mUserLearningHelper");
                userHelper.setAccessible(true);
                ((SQLiteOpenHelper) userHelper.get(learningDatabase)).close();
                database.set(null, null);
            }
            // Each of these static instance fields is set to null, so the next access finds no
            // object from the previous test.
            Field displayManager = GamificationDisplayManager.class.getDeclaredField("mInstance");
            displayManager.setAccessible(true);
            displayManager.set(null, null);
            Field rating = KTRating.class.getDeclaredField("mInstance");
            rating.setAccessible(true);
            rating.set(null, null);
            // LocalBroadcastManager keeps its registered receivers in its singleton, so dropping
            // it also drops receivers registered during the previous test.
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            // the billing manager's processor, listeners and queued purchases; the shown premium dialog
            for (Field field : HillaryAkaBillManager.class.getDeclaredFields()) {
                // Only the instance fields of the INSTANCE singleton are touched: collections are
                // emptied in place, the listener manager's billListeners collection is emptied, a
                // value that is a ConnectionListener is left as it is, and any other field is set
                // to null.
                if (!field.isEnumConstant() && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = field.get(HillaryAkaBillManager.INSTANCE);
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value != null && value.getClass().getSimpleName().equals("BillListenerManager")) {
                        Field listeners = value.getClass().getDeclaredField("billListeners");
                        listeners.setAccessible(true);
                        ((Collection<?>) listeners.get(value)).clear();
                    } else if (!(value instanceof ConnectionListener)) {
                        field.set(HillaryAkaBillManager.INSTANCE, null);
                    }
                }
            }
            // This static boolean is reset with setBoolean, since a primitive field cannot be
            // nulled.
            Field premiumDialog = QuizAccessor.class.getDeclaredField("premiumDialogVisible");
            premiumDialog.setAccessible(true);
            premiumDialog.setBoolean(null, false);
            // the shared files' roots, which name the previous test's folders
            Field fileRoots = FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            ((Map<?, ?>) fileRoots.get(null)).clear();
            clearAccountState();
            resetOneSignal();
        }

        /**
         * The account layer's token request state (kept by Auth's static LibLife, there once an
         * app ran) and the subscribers waiting for a profile completion.
         */
        private static void clearAccountState() throws Exception {
            Field appLife = AppLife.class.getDeclaredField("instance");
            appLife.setAccessible(true);
            Field appContext = AppLife.class.getDeclaredField("appContext");
            appContext.setAccessible(true);
            // The check on appContext skips the token retriever when no application has set its
            // context yet.
            if (appContext.get(appLife.get(null)) != null) {
                Field libLife = Auth.class.getDeclaredField("libLife");
                libLife.setAccessible(true);
                Field retriever = LibLife.class.getDeclaredField("tokenRetriever");
                retriever.setAccessible(true);
                // The retriever is reached through Auth's static libLife; its pending callbacks
                // are cleared and it is marked idle.
                TokenRetriever tokenRetriever = (TokenRetriever) retriever.get(libLife.get(null));
                tokenRetriever.clearCallbacks();
                tokenRetriever.markIdle();
            }
            // pendingSubscribers is a static list emptied in place.
            Field pending = ProfileCompletionReporter.class.getDeclaredField("pendingSubscribers");
            pending.setAccessible(true);
            ((List<?>) pending.get(null)).clear();
        }

        /** OneSignal's static state as its classes start, taken at this sandbox's first reset. */
        private static final Map<Field, Object> sOneSignalStart = new HashMap<Field, Object>();

        /** OneSignal as a new process starts it: its threads stopped, its statics as first set. */
        private static void resetOneSignal() throws Exception {
            // The snapshot is taken only while the map is empty, so it is taken once; it records
            // every non-final static field of the seven listed classes.
            if (sOneSignalStart.isEmpty()) {
                for (String name : new String[]{"OneSignal", "OneSignalStateSynchronizer", "ActivityLifecycleHandler",
                        "LocationGMS", "OneSignalDbHelper", "NotificationRestorer", "PermissionsActivity"}) {
                    for (Field field : Class.forName("com.onesignal." + name).getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            sOneSignalStart.put(field, field.get(null));
                        }
                    }
                }
            }
            for (Map.Entry<Field, Object> start : sOneSignalStart.entrySet()) {
                Object value = start.getKey().get(null);
                // The field's current value is searched for worker threads, checking each value
                // when it is a map and the value alone otherwise; HandlerThreads are quit and
                // ExecutorServices are shut down at once, so background work from the previous
                // test stops.
                Collection<?> threads = value instanceof Map ? ((Map<?, ?>) value).values() : Collections.singleton(value);
                for (Object thread : threads) {
                    if (thread instanceof HandlerThread) {
                        ((HandlerThread) thread).quit();
                    } else if (thread instanceof ExecutorService) {
                        ((ExecutorService) thread).shutdownNow();
                    }
                }
                // The recorded object is reused: collections and maps are emptied and an
                // AtomicLong is set to 0 in place, then the field points back to it. For example,
                // a field that first held an empty map and now holds that map with a running
                // HandlerThread gets the thread quit, the map emptied, and the same map set back.
                // Any other recorded value is restored as it was.
                Object first = start.getValue();
                if (first instanceof Collection) {
                    ((Collection<?>) first).clear();
                } else if (first instanceof Map) {
                    ((Map<?, ?>) first).clear();
                } else if (first instanceof AtomicLong) {
                    ((AtomicLong) first).set(0);
                }
                start.getKey().set(null, first);
            }
        }

        private static void clearStatics(Class<?>... classes) throws Exception {
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static fields that are neither final nor primitive are nulled, because
                    // a static final field cannot be set this way and a primitive cannot hold
                    // null.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
