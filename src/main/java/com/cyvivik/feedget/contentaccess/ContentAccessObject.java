package com.cyvivik.feedget.contentaccess;

import android.os.Parcelable;

/**
 * A content whose access is checked by the ContentAccessRule instances. It travels in parcels, for
 * example in the arguments of the user interaction dialog.
 */
public interface ContentAccessObject extends Parcelable
{
}
