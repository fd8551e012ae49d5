/*
 * Static helpers for access rules: a case-insensitive membership test and removal on JSON arrays
 * of strings, and turning a user-interaction action Bundle into a view Intent.
 */
package com.cyvivik.feedget.contentaccess.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;

import java.util.ArrayList;

import org.json.JSONArray;

public class ContentAccessUtils
{
    public static boolean jsonArrayContains(JSONArray array, String check)
    {
        // A null array or null check gives false; matching ignores case, so ["Intro","quiz"]
        // contains "QUIZ" and the loop stops at the first hit.
        boolean shouldConsume = false;
        if (array != null && check != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                String objectSlug = array.optString(i);
                if (objectSlug != null && objectSlug.equalsIgnoreCase(check))
                {
                    shouldConsume = true;
                    break;
                }
            }
        }
        return shouldConsume;
    }
    
    
    public static JSONArray jsonArrayRemove(JSONArray array, String removed)
    {
        // When array or removed is null, the same instance comes back; otherwise a new array is
        // built and the input is left as is. Every kept element passes through optString, so
        // removing "b" from ["a","B",3] gives ["a","3"].
        JSONArray newArray=array;
        if (array != null && removed != null)
        {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++)
            {
                String objectSlug = array.optString(i);
                if (objectSlug != null && !objectSlug.equalsIgnoreCase(removed))
                {
                    list.add(objectSlug);
                }
            }
            newArray= new JSONArray(list);
        }
        return newArray;
        
    }
    
    /**
     * This method will create an instance of an intent related to a UserInteractionActions
     * 
     * @return an intent instance if datas are well defined in action; throws an
     *       IllegalArgumentException if action is null
     * 
     */
    public static Intent getIntentFromUserInteractionAction(Context context, Bundle action)
    {
        Intent intent = null;
        if (action == null)
        {
            throw new IllegalArgumentException("action CAN'T be null must content class name or datas uri to defin activity intent");
        }
                    
        String className = action.getString(ContentAccessUserInteraction.EXTRA_ACTION_CLASS_NAME);
     
        if(className!=null)
        {
            intent = new Intent(Intent.ACTION_VIEW);
            // Targets a component inside the calling app's own package, named by the action's
            // class name.
            intent.setClassName(context.getPackageName(), className);
        }
        
        String extraUri=action.getString(ContentAccessUserInteraction.EXTRA_ACTION_URI);
        if(extraUri!=null)
        {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri datasUri=Uri.parse("content://"+extraUri);
            intent.setData(datasUri);
        }
        
        Bundle extras = (Bundle) action.getParcelable(ContentAccessUserInteraction.EXTRA_ACTION_EXTRAS);
        // Extras are attached only when one of the two keys produced an intent; with neither key
        // the method returns null.
        if (extras != null && intent != null)
        {
            intent.putExtras(extras);
        }
        
        return intent;
    }
}
