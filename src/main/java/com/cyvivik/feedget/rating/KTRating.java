package com.cyvivik.feedget.rating;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.rating.models.KtRateConfig;
import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.AmazonAppStoreRatingSender;
import com.cyvivik.feedget.rating.sender.CommentRatingSender;
import com.cyvivik.feedget.rating.sender.KTRatingSender;
import com.cyvivik.feedget.rating.sender.PlayStoreRatingSender;
import com.cyvivik.feedget.rating.utils.KTNetworkUtils;

import java.lang.ref.WeakReference;

/** 
 * 
 * This component allows you to ask users to rate your application on the PlayStore (or other applications stores) or to send a comment.
 * 
 */
public final class KTRating implements KTIComponentInfos {
    
    private static final String TAG = KTRating.class.getSimpleName();
    /**
     * These values are stored in SharedPreferences. Changing them makes actions already saved on
     * devices unrecognised.
     */
    public static final int LAST_ACTION_NOTHING = 1301281633;
    public static final int LAST_ACTION_NOT_NOW = 1301281634;
    public static final int LAST_ACTION_NEVER = 1301281635;
    public static final int LAST_ACTION_RATE = 1301281636;
    public static final int LAST_ACTION_COMMENT = 1301281637;
    
    private static final int DEFAULT_PERIOD = 1;
    
    private static final String PREF_NAME_SUFFIX = ".RATING_PREFF_NAME";

    private static final String PREF_KEY_LAST_APP_VERSION_CODE = "com.cyvivik.feedget.rating.PREF_KEY_LAST_APP_VERSION_CODE";
    private static final String PREF_KEY_LAST_PERIOD = "com.cyvivik.feedget.rating.PREF_KEY_LAST_PERIOD";
    private static final String PREF_KEY_LAST_STEP = "com.cyvivik.feedget.rating.PREF_KEY_LAST_STEP";
    private static final String PREF_KEY_LAST_ACTION = "com.cyvivik.feedget.rating.PREF_KEY_LAST_ACTION";
    
    /**
     * Only one instance ever exists, so arguments to later getInstance calls are ignored once it
     * is created.
     */
    private static KTRating mInstance;
    private static Object mLock = new Object();
    
    /**
     * Context used to read the orientation and the rating preferences.
     */
    private final WeakReference<Context> mRefContext;
    /**
     * The period define the number of ShowApps between the activations of the component.
     */
    private final int mPeriod;
    
    private final KTRatingSender mSender;
    private KtRateConfig mKtRateConfig;
    private boolean mDebugMode = false;
    
    /**
     * -1 means no orientation has been recorded yet.
     */
    protected int mOrientation = -1;

    private KTRating(Context ctx, int period, KtRateConfig ktRateConfig, KTRatingSender sender) {
        if (ctx == null) {
            throw new IllegalArgumentException("The context should not be null");
        }
        // The period is used as a modulus in checkNeedRating, so zero or negative values are
        // refused.
        if (period<=0) {
            throw new IllegalArgumentException("The period should be positive");
        }
        this.mRefContext = new WeakReference<Context>(ctx);
        this.mPeriod = period;
        this.mSender = sender;
        mKtRateConfig = ktRateConfig;
        if (mDebugMode) {
            Log.d(TAG, "The Rating component is intialized with a period of " + period);
        }
    }

    /**
     * Use the method getInstance() rather than the constructor directly.
     * @param ctx or the current application context
     * @param ktModel the rating configuration
     * @return an instance for this component
     */
    public static final KTRating getInstance(Context ctx, KtRateConfig ktModel) {
        return KTRating.getInstance(ctx, DEFAULT_PERIOD, ktModel);
    }
    
    /**
     * Use the method getInstance() rather than the constructor directly.
     * @param ctx or the current application context
     * @param period the check the rating might be done after {@code period} usages of the application of the user.
     * @param ktModel the rating configuration
     * @return an instance for this component
     */
    public static final KTRating getInstance(Context ctx, int period, KtRateConfig ktModel) {
        return KTRating.getInstance(ctx, period, ktModel, new PlayStoreRatingSender());
    }
    
    /**
     * Use the method getInstance() rather than the constructor directly.
     * @param ctx or the current application context
     * @param ktRateConfig the rating configuration
     * @param sender the sender
     * @return an instance for this component
     */
    public static final KTRating getInstance(Context ctx, KtRateConfig ktRateConfig, KTRatingSender sender) {
        // The literal 1 is the same value as DEFAULT_PERIOD.
        return KTRating.getInstance(ctx, 1, ktRateConfig, sender);
    }

    /**
     * Use the method getInstance() rather than the constructor directly.
     * @param ctx the context
     * @param period the number of usages between two rating checks
     * @param ktRateModel the rating configuration
     * @param sender the sender
     * @return an instance for this component
     */
    public static final KTRating getInstance(Context ctx, int period, KtRateConfig ktRateModel, KTRatingSender sender) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new KTRating(ctx, period, ktRateModel, sender);
            }
            return mInstance;
        }
    }
    
    @Override
    public final String componentVersion() {
        return "KTRating_1.0_2013-01-29";
    }
    
    /**
     * Set the debug mode to ON/OFF.
     * @param state : true (activated); false (deactivated)
     */
    @Override
    public final void setDebugMode(boolean state) {
        this.mDebugMode = state;
        KTRatingRenderer.setDebugMode(state);
        PlayStoreRatingSender.setDebugMode(state);
        AmazonAppStoreRatingSender.setDebugMode(state);
        CommentRatingSender.setDebugMode(state);
    }
    
    public final boolean onStart(KTRatingRenderer renderer) {
        if (mDebugMode) {
            Log.d(TAG, "onStart()");
        }
        // Both onStart calls always run, so the sender sees onStart even when the renderer already
        // returned true.
        boolean onStartRenderer = renderer.onStart(this);
        boolean onStartSender = mSender.onStart((Activity) renderer.getRefActivity().get());
        return onStartRenderer || onStartSender;
    }
    
    public final void onStop(KTRatingRenderer renderer) {
        if (mDebugMode) {
            Log.d(TAG, "onStop()");
        }
        // Recorded so the next checkNeedRating can tell a rotation-driven restart from a real new
        // usage.
        mOrientation = getOrientation();
    }
    
    private int getOrientation() {
        return (mRefContext != null && mRefContext.get() != null) ? mRefContext.get().getResources().getConfiguration().orientation : -1;
    }
    
    /**
     * Checks whether the rating might be prompted to the first or there has been some passage of time last time the rating had been prompted.
     * It's expected that this method is called once, typically in your entry activity {@code Activity#onResume()}
     * @param renderer the rating's renderer which is responsible to display prompts when necessary
     */
    @SuppressLint("CommitPrefEdits")
    public final void checkNeedRating(KTRatingRenderer renderer) {
        if (mDebugMode) {
            Log.d(TAG, "checkNeedRating()");
        }
        if (mRefContext == null) {
            if (mDebugMode) {
                Log.d(TAG, "checkNeedRating()- mRefActivity is null");
            }
            return;
        }
        Context ctx = mRefContext.get();
        if (ctx == null) {
            if (mDebugMode) {
                Log.d(TAG, "checkNeedRating()- ctx is null");
            }
            return;
        }
        
        // 4 is the "no connectivity" value of KTNetworkUtils.getConnection
        if (KTNetworkUtils.getConnection(ctx) == 4) {
            if (mDebugMode) {
                Log.d(TAG, "checkNeedRating()- no connectivity");
            }
            return;
        }
        
        // When the renderer or sender reports true, the check stops before the step counter is
        // touched.
        if (onStart(renderer)) {
            return;
        }
        
        String prefName = ctx.getPackageName() + PREF_NAME_SUFFIX;
        SharedPreferences pref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
        // The stored default 0 is lower than the fallback of 1 below, so a first run always takes
        // the new-version branch.
        int oldPrefAppVersionCode = pref.getInt(PREF_KEY_LAST_APP_VERSION_CODE, 0);
        
        int newAppVersionCode = 1;
        try {
            newAppVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            ;
        }
        
        int newPrefPeriod = mPeriod;
        int newPrefStep = pref.getInt(PREF_KEY_LAST_STEP, 1);
        int newPrefAction = pref.getInt(PREF_KEY_LAST_ACTION, LAST_ACTION_NOTHING);
        
        int newOrientation = getOrientation();
        // After a rotation, the resume is not counted as a usage: no step increment and no prompt.
        if (mOrientation != -1 && mOrientation != newOrientation) {
            mOrientation = newOrientation;
            return;
        }
        mOrientation = newOrientation;
        
        if (mDebugMode) {
            Log.d(TAG, "checkNeedRating()- oldPref: appVersionCode=" + oldPrefAppVersionCode + ", period=" + newPrefPeriod + ", step=" + newPrefStep + ", lastAction=" + newPrefAction);
        }
        
        // A new app version resets the action to NOTHING and the step to 1, so users who rated or
        // chose never are asked again.
        if (newAppVersionCode > oldPrefAppVersionCode) {
            editor.putInt(PREF_KEY_LAST_APP_VERSION_CODE, newAppVersionCode);
            editor.putInt(PREF_KEY_LAST_PERIOD, newPrefPeriod);
            editor.putInt(PREF_KEY_LAST_ACTION, LAST_ACTION_NOTHING);
            newPrefStep = 1;
            newPrefAction = LAST_ACTION_NOTHING;
        }
        
        if (mDebugMode) {
            Log.d(TAG, "checkNeedRating()- newPref: appVersionCode=" + newAppVersionCode + ", period=" + newPrefPeriod + ", step=" + newPrefStep + ", lastAction=" + newPrefAction);
        }
        
        // The prompt shows on every period-th step. With period 3 that is steps 3, 6 and 9; with
        // period 1 it is every call.
        if (newPrefStep % newPrefPeriod == 0) {
            if (mDebugMode) {
                Log.d(TAG, "checkNeedRating()- step % period == 0");
            }
            // NEVER, RATE and COMMENT suppress the prompt until the version changes. NOT_NOW and
            // NOTHING still allow it.
            if (newPrefAction != LAST_ACTION_NEVER && newPrefAction != LAST_ACTION_RATE && newPrefAction != LAST_ACTION_COMMENT) {
                if (mDebugMode) {
                    Log.d(TAG, "checkNeedRating()- lastAction != LAST_ACTION_NEVER && lastAction != LAST_ACTION_RATE");
                    Log.d(TAG, "checkNeedRating()- It's time to display the rating panel");
                }
                renderer.show(this);
            }
        }
        
        // The step is incremented and saved on every counted call, whether or not the prompt was
        // shown.
        newPrefStep++;
        if (mDebugMode) {
            Log.d(TAG, "checkNeedRating()- incrementing step");
        }
        editor.putInt(PREF_KEY_LAST_STEP, newPrefStep);

        // The version, period and action writes made above are only persisted by this single apply
        // or commit.
        commitOrApply(editor);
    }
    
    /**
     * Called by the {@link KTRatingRenderer} when the rating prompt is dismissed to set the user action
     * @param newAction : the action (see constants LAST_ACTION_*)
     * @param renderer the renderer to dismiss
     */
    @SuppressLint("CommitPrefEdits")
    public final void setUserAction(int newAction, KTRatingRenderer renderer) {
        if (mDebugMode) {
            Log.d(TAG, "setAction()- newAction=" + newAction);
        }
        if (renderer == null) {
            if (mDebugMode) {
                Log.w(TAG, "setAction()- renderer is null");
            }
            return;
        }
        // The action is saved through the renderer's activity, not mRefContext, so it still works
        // if the singleton's context has been collected.
        WeakReference<Activity> refActivity = renderer.getRefActivity();
        if (refActivity == null) {
            if (mDebugMode) {
                Log.d(TAG, "setAction()- refActivity is null");
            }
            return;
        }
        
        Context ctx = refActivity.get();
        if (ctx == null) {
            if (mDebugMode) {
                Log.d(TAG, "setAction()- ctx is null");
            }
            return;
        }
        
        // COMMENT is stored as NOTHING so the prompt can reappear later. RATE is stored as is,
        // which stops further prompts.
        switch (newAction) {
        case LAST_ACTION_RATE:
            onRateClick(ctx);
            break;
        case LAST_ACTION_COMMENT:
            onCommentClick(ctx);
            newAction = LAST_ACTION_NOTHING;
            break;
        default:
            break;
        }
        
        String prefName = ctx.getPackageName() + PREF_NAME_SUFFIX;
        SharedPreferences pref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(PREF_KEY_LAST_ACTION, newAction);

        commitOrApply(editor);
        
        renderer.dismiss(this);
    }

    private void onRateClick(Context ctx) {
        if (mDebugMode) {
            Log.d(TAG, "onRateClick()");
        }
        this.mSender.openStoreToRate(this, ctx);
    }
    
    private void onCommentClick(Context ctx) {
        if (mDebugMode) {
            Log.d(TAG, "onRateClick()");
        }
        this.mSender.openComment(this, ctx);
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static final void commitOrApply(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * Writes the action directly with no store opening, renderer dismissal or debug logging. ctx
     * must not be null.
     */
    public static final void saveUserAction(Context ctx, int newAction) {
        String prefName = ctx.getPackageName() + PREF_NAME_SUFFIX;
        SharedPreferences pref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(PREF_KEY_LAST_ACTION, newAction);

        commitOrApply(editor);
    }
}
