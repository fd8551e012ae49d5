/*
 * A content provider with no data, used only to run code when the system creates providers for the
 * app process. Its onCreate passes the provider's context to AppLife.with, so AppLife is
 * initialized without any call from the app. Before that, attachInfo checks the authority the
 * manifest gave it. It rejects a null ProviderInfo, and it rejects the one fixed authority built
 * from this library's package name and the class name. Every query and update method is a no-op
 * returning null or 0.
 */
package com.garrino.oss.appLife.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrino.oss.appLife.AppLife;

/**
 * Sets the application context of AppLife when the provider is created.
 */
public class AutoInitProvider extends ContentProvider {
    /**
     * Also used in AppLife's error message, so the message names the class that must stay declared
     * in the manifest.
     */
    public static final String PROVIDER_TAG = AutoInitProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        AppLife.with(getContext());
        // Returning true tells the system the provider loaded.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    private void verifyAuthority(ProviderInfo info) {
        if (info == null) {
            throw new NullPointerException(PROVIDER_TAG + " ProviderInfo cannot be null.");
        }

        // Only this exact unsubstituted name is refused; any other authority passes.
        final String badAuthority = "com.garrino.oss.appLife." + PROVIDER_TAG;
        if (badAuthority.equals(info.authority)) {
            throw new IllegalStateException(
                    "Incorrect provider authority in manifest. Most likely due to a "
                            + "missing applicationId variable in application's build.gradle.");
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Verification runs before super.attachInfo, so a bad authority stops initialization
        // before the provider is attached.
        verifyAuthority(info);
        super.attachInfo(context, info);
    }
}
