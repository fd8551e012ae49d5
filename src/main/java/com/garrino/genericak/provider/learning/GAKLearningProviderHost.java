/*
 * Hosts the learning content provider and, when the configuration names a provider class, hands
 * nearly all work to an instance of that class. Android calls attachInfo first, which saves the
 * ProviderInfo and then runs onCreate through the superclass, and onCreate calls init to build the
 * delegate from that saved info. After that, each forwarding override checks the delegate field
 * once per call: a non-null delegate gets the call, otherwise the inherited
 * GenericAKLearningProvider code runs. Overrides that only call super always run the host's own
 * inherited code, even when a delegate exists.
 */
package com.garrino.genericak.provider.learning;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GAKLearningProviderHost extends GenericAKLearningProvider {

    /**
     * Set only by init; stays null when no class name is configured or when creating the instance
     * fails with an access or instantiation error, and then every forwarding method falls back to
     * super.
     */
    private GenericAKLearningProvider delegatedProvider;

    /**
     * Holds the ProviderInfo from attachInfo so init can attach the delegate with the same
     * provider metadata the host was given.
     */
    private ProviderInfo infoForDelegatedProvider;

    /**
     * Always the host's inherited dump; the delegate's state is not dumped.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    @Override
    public boolean onCreate() {

        // init has to run before the branch below, because the branch depends on whether it
        // created a delegate.
        init();

        if (delegatedProvider != null) {
            // The delegate's attachInfo has already run its onCreate.
            return true;
        } else {
            // With no delegate, the inherited onCreate sets up the host as an ordinary provider.
            return super.onCreate();
        }
    }

    // Instantiates the provider class named in the configuration, if any, and forwards calls to it
    private void init(){

        // The application context has to reach the configurator before any configuration is read
        // on the next line.
        GAKConfigurator.GAK_CONFIGURATOR.provideAppContext(getContext());

        // A null or empty class name leaves the host working alone with its inherited code.
        String delegatedProviderClassCanonicalName = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getDatabaseConfig().getProviderClassCanonicalName();
        if (!(TextUtils.isEmpty(delegatedProviderClassCanonicalName))) {
            try {
                Class<? extends GenericAKLearningProvider> delegatedProviderClass;
                // The cast is unchecked, so the class is not verified here to extend
                // GenericAKLearningProvider.
                delegatedProviderClass = (Class<? extends GenericAKLearningProvider>) Class.forName(delegatedProviderClassCanonicalName);
                delegatedProvider = delegatedProviderClass.newInstance();
                // attachInfo on the delegate runs the delegate's own onCreate, which is why the
                // host's onCreate skips super when a delegate exists.
                delegatedProvider.attachInfo(getContext(), infoForDelegatedProvider);
            } catch (ClassNotFoundException e) {
                // A class name that does not resolve is a configuration error and stops provider
                // creation; the two other failures are only printed and leave the delegate null.
                throw new ConfigException(e.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (delegatedProvider != null) {
            delegatedProvider.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Memory callbacks are not forwarded; only the host reacts to them.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * The MIME type is always answered by the host's inherited code, even when a delegate handles
     * queries.
     */
    @Override
    public String getType(Uri uri) {
        return super.getType(uri);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri canonicalize(Uri url) {
        if (delegatedProvider != null) {
            return delegatedProvider.canonicalize(url);
        } else {
            return super.canonicalize(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri uncanonicalize(Uri url) {
        if (delegatedProvider != null) {
            return delegatedProvider.uncanonicalize(url);
        } else {
            return super.uncanonicalize(url);
        }
    }

    /**
     * The two database getters forward as well, so code running in the delegate and callers of the
     * host see the same database choice.
     */
    @Override
    public SQLiteDatabase getReadableDatabase(Uri uri) {
        if (delegatedProvider != null) {
            return delegatedProvider.getReadableDatabase(uri);
        } else {
            return super.getReadableDatabase(uri);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase(Uri uri) {
        if (delegatedProvider != null) {
            return delegatedProvider.getWritableDatabase(uri);
        } else {
            return super.getWritableDatabase(uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (delegatedProvider != null) {
            return delegatedProvider.query(uri, projection, selection, selectionArgs, sortOrder);
        } else {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        if (delegatedProvider != null) {
            return delegatedProvider.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } else {
            return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (delegatedProvider != null) {
            return delegatedProvider.insert(uri, values);
        } else {
            return super.insert(uri, values);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (delegatedProvider != null) {
            return delegatedProvider.bulkInsert(uri, values);
        } else {
            return super.bulkInsert(uri, values);
        }
    }

    /**
     * The host's own conversion is always used; it is not routed to the delegate.
     */
    @Override
    protected int convertUserQuizId(String userQuizIdStr) {
        return super.convertUserQuizId(userQuizIdStr);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (delegatedProvider != null) {
            return delegatedProvider.update(uri, values, selection, selectionArgs);
        } else {
            return super.update(uri, values, selection, selectionArgs);
        }
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openFile(uri, mode);
        } else {
            return super.openFile(uri, mode);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openFile(uri, mode, signal);
        } else {
            return super.openFile(uri, mode, signal);
        }
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openAssetFile(uri, mode);
        } else {
            return super.openAssetFile(uri, mode);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openAssetFile(uri, mode, signal);
        } else {
            return super.openAssetFile(uri, mode, signal);
        }
    }

    @Nullable
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        if (delegatedProvider != null) {
            return delegatedProvider.getStreamTypes(uri, mimeTypeFilter);
        } else {
            return super.getStreamTypes(uri, mimeTypeFilter);
        }
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openTypedAssetFile(uri, mimeTypeFilter, opts);
        } else {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        } else {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
    }


    /**
     * Pipe helpers are forwarded too, so the PipeDataWriter runs against whichever provider opened
     * the stream.
     */
    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, ContentProvider.PipeDataWriter<T> func) throws FileNotFoundException {
        if (delegatedProvider != null) {
            return delegatedProvider.openPipeHelper(uri, mimeType, opts, args, func);
        } else {
            return super.openPipeHelper(uri, mimeType, opts, args, func);
        }
    }

    /**
     * Always the host's own value, whatever the delegate would report.
     */
    @Override
    protected boolean isTemporary() {
        return super.isTemporary();
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Must be stored before super.attachInfo, because super.attachInfo triggers onCreate, and
        // init reads this field there.
        infoForDelegatedProvider = info;
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (delegatedProvider != null) {
            return delegatedProvider.delete(uri, selection, selectionArgs);
        } else {
            return super.delete(uri, selection, selectionArgs);
        }
    }

    /**
     * The whole batch goes to the delegate in one call, so the delegate applies every operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if (delegatedProvider != null) {
            return delegatedProvider.applyBatch(operations);
        } else {
            return super.applyBatch(operations);
        }
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (delegatedProvider != null) {
            return delegatedProvider.call(method, arg, extras);
        } else {
            return super.call(method, arg, extras);
        }
    }

    @Override
    public void shutdown() {
        if (delegatedProvider != null) {
            delegatedProvider.shutdown();
        } else {
            super.shutdown();
        }
    }

    /**
     * Edit selection building and change notification always use the host's inherited code, not
     * the delegate's.
     */
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder editRequest) {
        return super.buildSimpleEditSelection(uri, match, editRequest);
    }

    protected void notifyUriWhenEdit(Uri uri, int match) {
        super.notifyUriWhenEdit(uri, match);
    }

    /**
     * The delegate's protected methods can be called here because the host and
     * GenericAKLearningProvider are in the same package.
     */
    protected UriMatcher buildUriMatcher(String authority) {
        if (delegatedProvider != null) {
            return delegatedProvider.buildUriMatcher(authority);
        } else {
            return super.buildUriMatcher(authority);
        }
    }

    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        if (delegatedProvider != null) {
            return delegatedProvider.buildSelectSelection(uri, match);
        } else {
            return super.buildSelectSelection(uri, match);
        }
    }

    /**
     * The lesson category filter is never forwarded, unlike buildSelectCategoryId and
     * updateCategoriesSelection below.
     */
    protected SelectBuilder buildSelectCategoryIdLesson(Uri uri, SelectBuilder builder) {
        return super.buildSelectCategoryIdLesson(uri, builder);
    }

    protected SelectBuilder updateCategoriesSelection(Uri uri, SelectBuilder builder) {
        if (delegatedProvider != null) {
            return delegatedProvider.updateCategoriesSelection(uri, builder);
        } else {
            return super.updateCategoriesSelection(uri, builder);
        }
    }

    protected SelectBuilder buildSelectCategoryId(Uri uri, SelectBuilder builder) {
        if (delegatedProvider != null) {
            return delegatedProvider.buildSelectCategoryId(uri, builder);
        } else {
            return super.buildSelectCategoryId(uri, builder);
        }
    }

    /**
     * Notification URI handling, user clauses and the current user id always come from the host's
     * inherited code.
     */
    protected Cursor manageNotificationUri(Cursor c, Uri uri, int match) {
        return super.manageNotificationUri(c, uri, match);
    }

    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String tableName) {
        return super.addUserClause(selectionBuilder, tableName);
    }

    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String tableName, int userId) {
        return super.addUserClause(selectionBuilder, tableName, userId);
    }

    protected int getCurrentUserId() {
        return super.getCurrentUserId();
    }


}
