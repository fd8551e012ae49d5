package com.garrino.gak.configuration.others;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;

import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.genericak.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Reads configuration attributes from a TypedArray. The need methods throw ConfigException naming
 * the attribute and the current contest node. The get methods fall back to a default.
 */
public class ConfigHelper {
	
	/**
	 * Sentinel for both "no style resource given" and "attribute absent". A configured value of -1
	 * cannot be told apart from a missing one, so needInt and needResourceId reject it.
	 */
	public final static int NOT_THEMED_VALUE = -1;
	

	// ##########################################################################
	// NEED : consider that the parameter is required, without default value ##
	// ##########################################################################

	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException if the int parameter is missing
	 */
	public static int needInt(TypedArray a, int index, String errorLabel) {
		// The current contest node is looked up only to name it in the error message.
		ContestNode currentNode = PrefUtils.Global.getCurrentContestNode();
		return needInt(a, index, errorLabel, currentNode);
	}
	
	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException if the int parameter is missing
	 */
	public static int needInt(TypedArray a, int index, String errorLabel, ContestNode currentNode) {
		
		int res = a.getInt(index, NOT_THEMED_VALUE);
		
		if (res == NOT_THEMED_VALUE) {
			throw parameterIsRequired(errorLabel, currentNode);
		}
		
		return res;
	}
	
	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException if the resource id parameter is missing
	 */
	public static int needResourceId(TypedArray a, int index, String errorLabel) {
		ContestNode currentNode = PrefUtils.Global.getCurrentContestNode();
		return needResourceId(a, index, errorLabel, currentNode);
	}
	
	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException if the resource id parameter is missing
	 */
	public static int needResourceId(TypedArray a, int index, String errorLabel, ContestNode currentNode) {
		
		int res = a.getResourceId(index, NOT_THEMED_VALUE);
		
		if (res == NOT_THEMED_VALUE) {
			throw parameterIsRequired(errorLabel, currentNode);
		}
		
		return res;
	}
	
	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException if the string parameter is null or empty
	 */
	public static String needString(TypedArray a, int index, String errorLabel) {
		ContestNode currentNode = PrefUtils.Global.getCurrentContestNode();
		return needString(a, index, errorLabel, currentNode);
	}
	
	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException if the string parameter is null or empty
	 */
	public static String needString(TypedArray a, int index, String errorLabel, ContestNode currentNode) {
		
		String res = a.getString(index);
		
		// Null and empty strings both count as missing.
		if (TextUtils.isEmpty(res)) {
			throw parameterIsRequired(errorLabel, currentNode);
		}
		
		return res;
	}
	
	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 * 
	 * @param errorLabel
	 *            : like this, the exception is more verbose
	 * @throws ConfigException
	 *             if the color parameter is missing
	 */
	public static int needColor(TypedArray a, int index, String errorLabel) {
		
		int res = a.getColor(index, NOT_THEMED_VALUE);
		
		if (res == NOT_THEMED_VALUE && !a.hasValue(index)) {
			throw parameterIsRequired(errorLabel, PrefUtils.Global.getCurrentContestNode());
		}
		
		return res;
	}

	/**
	 * For this parameter, given a default value is rather a bad practice, it is needed to declare
	 *
	 * @param errorLabel : like this, the exception is more verbose
	 * @throws ConfigException if the string array parameter is null or empty
	 */
	public static ArrayList<String> needStringArray(TypedArray a, int index, String errorLabel) {

		CharSequence[] temp = a.getTextArray(index);
		// A null or zero-length array counts as missing.
		if (temp == null || temp.length == 0) {
			throw parameterIsRequired(errorLabel, PrefUtils.Global.getCurrentContestNode());
		}

		ArrayList<String> res = new ArrayList<>(temp.length);
		for (CharSequence text : temp) {
			res.add((String) text);
		}

		return res;
	}

    /**
     * For this parameter, given a default value is rather a bad practice, it is needed to declare
     *
     * @param errorLabel : like this, the exception is more verbose
     * @throws ConfigException if the parameter is neither a string nor an existing string array
     */
    public static String[] needStringOrStringArray(TypedArray a, int index, String errorLabel) {

        String[] res;
        TypedValue value = new TypedValue();
        a.getValue(index, value);
        // A plain string is wrapped in a one-element array. Any other value is resolved as a
        // string array resource.
        if (value.type == TypedValue.TYPE_STRING) {
            res = new String[1];
            res[0] = (String) value.string;
        } else {
            try {
                res = a.getResources().getStringArray(value.resourceId);
            } catch (Resources.NotFoundException e) {
                // Only a missing array resource is turned into ConfigException here.
                throw parameterIsRequired(errorLabel, PrefUtils.Global.getCurrentContestNode());
            }
        }

        return res;
    }

	/**
	 * Returns the exception instead of throwing it, so callers write throw
	 * parameterIsRequired(...). Example message: "\nLearningConfig > AssetsConfig > MediaFolder >
	 * pathBase is required in " followed by the node path.
	 */
	public static ConfigException parameterIsRequired(String errorLabel, ContestNode currentNode) {
		return new ConfigException("\n" + errorLabel + " is required in " + currentNode.getPathWithDot());
	}

	public static ConfigException parameterIsNotInBounds(String errorLabel, ContestNode currentNode, int min, int max) {
		return new ConfigException("\n" + errorLabel + " has to be between " + min + " and " + max + " in "	+ currentNode.getPathWithDot());
	}


	// #######################################################################
	// GET : Use the default value to initialize a parameter #################
	// #######################################################################

	public static String getString(TypedArray a, int index, String defaultValue) {
		String res = a.getString(index);
		// Only null falls back to the default. An empty string is returned as is.
		if (res == null) {
			res = defaultValue;
		}
		return res;
	}

	public static int getInt(TypedArray a, int index, int defaultValue) {
		int res = a.getInt(index, defaultValue);
		// Both -1 and 0 are replaced by defaultValue, so neither can be set explicitly.
		if (res == NOT_THEMED_VALUE || res == 0) {
			res = defaultValue;
		}
		return res;
	}
}
