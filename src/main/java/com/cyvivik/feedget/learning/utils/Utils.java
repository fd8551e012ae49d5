/*
 * Static helpers that restart or destroy loaders, start services, look up a string resource id by
 * name and measure the display width. The Fragment overloads of restartLoader, destroyLoader and
 * startService act only when the fragment is non-null and not detached. They then pass the
 * fragment's activity to the FragmentActivity overload, which skips the call when the activity or
 * its loader manager is null. restartLoaderInFragment and destroyLoaderInFragment instead use the
 * fragment's own loader manager.
 */
package com.cyvivik.feedget.learning.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyvivik.feedget.learning.R;

public class Utils {
    /**
     * Resource type name given to getIdentifier, so the lookup only searches string resources.
     */
    private static final String STRING = "string";

    /**
     * Null activity or null loader manager makes this a silent no-op rather than an error.
     */
    public static <T> void restartLoader(FragmentActivity activity, int id, Bundle data, LoaderManager.LoaderCallbacks<T> myLoadercallbacks) {
        if (activity!= null)
        {
            LoaderManager loaderManager = activity.getSupportLoaderManager();
            if(loaderManager!=null)
            {
                loaderManager.restartLoader(id, data, myLoadercallbacks);
            }
        }
    }


    /**
     * Uses the hosting activity's loader manager, not the fragment's own, so the id must not clash
     * with the activity's other loaders.
     */
    public static <T> void restartLoader(Fragment fragment, int id, Bundle data, LoaderManager.LoaderCallbacks<T> myLoadercallbacks) {
        if (fragment!= null && !fragment.isDetached())
        {
            FragmentActivity activity = fragment.getActivity();
            // getActivity may still be null here; the activity overload's null check absorbs that.
            restartLoader(activity, id, data, myLoadercallbacks);
        }
    }


    /**
     * The fragment must be non-null, as it is used without a check; the fragment's own loader
     * manager holds this loader.
     */
    public static <T> void restartLoaderInFragment(Fragment fragment, int id, Bundle data, LoaderManager.LoaderCallbacks<T> myLoadercallbacks) {
            LoaderManager lm = fragment.getLoaderManager();
            Loader<Object> loader = lm.getLoader(id);

            // The first call for an id creates the loader, and later calls restart it so it
            // reloads with the new data bundle.
            if (loader == null) {
                lm.initLoader(id, data, myLoadercallbacks);
            } else {
                lm.restartLoader(id, data, myLoadercallbacks);
            } 
    }

    
    /**
     * Counterpart of restartLoaderInFragment: it acts on the fragment's own loader manager, so it
     * only finds loaders started there.
     */
    public static void destroyLoaderInFragment(Fragment fragment, int id) {
        if (fragment!= null && !fragment.isDetached())
        {
            LoaderManager loaderManager = fragment.getLoaderManager();
            if(loaderManager!=null)
            {
                loaderManager.destroyLoader(id);
            } 
        }
    }
    
    public static <T> void destroyLoader(FragmentActivity activity, int id) {
        if (activity!= null)
        {
            LoaderManager loaderManager = activity.getSupportLoaderManager();
            if(loaderManager!=null)
            {
                loaderManager.destroyLoader(id);
            }
        }
    }


    /**
     * Destroys on the activity's manager, matching loaders started through restartLoader(Fragment,
     * ...).
     */
    public static <T> void destroyLoader(Fragment fragment, int id) {
        if (fragment!= null && !fragment.isDetached())
        {
            FragmentActivity activity = fragment.getActivity();
            destroyLoader(activity, id);
        }
    }


    

    public static void startService(Context mainActivity, Intent intent) {
        if (mainActivity!= null)
        {
           mainActivity.startService(intent);
        }
    }
    
    private static void startService(FragmentActivity activity, Intent intent) {
        if (activity!= null)
        {
            activity.startService(intent);
        }
    }

     public static void startService(Fragment fragment, Intent intent) {
          if (fragment!= null && !fragment.isDetached())
          {
              FragmentActivity activity = fragment.getActivity();
              // activity is a FragmentActivity, so this binds to the private null-checking
              // overload rather than the Context one.
              startService(activity, intent);
          }
      }

     /**
      * Example: "title" gives the id of R.string.title in this app's package; an unknown name
      * gives 0 from getIdentifier, while a null context or empty name gives
      * R.string.default_empty.
      */
     public static int getStringResId(Context context, String myString){
         if(context!=null && myString != null && !TextUtils.isEmpty(myString))
         {
             return context.getResources().getIdentifier(myString, STRING, context.getPackageName());
         }
         return R.string.default_empty;
     }


    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) public static int getMaxWindowWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int maxWidth;
        // API 13 and later report the size through getSize; older versions fall back to the
        // deprecated getWidth, whose warning the annotation suppresses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            maxWidth = point.x;
        } else {
            maxWidth = wm.getDefaultDisplay().getWidth();
        }
        return maxWidth;
    }

}
