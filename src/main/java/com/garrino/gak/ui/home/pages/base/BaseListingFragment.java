/*
 * Base page that shows a cursor-backed list, tying the fragment lifecycle to a data type that
 * loads the cursor and a screen adapter that owns the views. Attaching registers login and billing
 * listeners and creates the screen adapter. Creating builds the data type and the premium header
 * list. Starting and stopping run the loader, and loader callbacks are handed to the data type
 * together with the adapter's CursorSwapper. A login change or a billing result rebuilds the
 * header list, and a subscription result then lets the subclass refresh its rows through
 * onUserStatusChanged.
 */
package com.garrino.gak.ui.home.pages.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.api.DigiApi;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.gak.entities.inApp.config.AdvantageHeaderItem;
import com.garrino.gak.entities.inApp.internal.billing.BillListener;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.garrino.oss.authentication.ConnectionListener;
import com.cyvivik.feedget.learning.model.ItemDescription;
import com.cyvivik.feedget.learning.model.ItemDescriptionPremium;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.utils.ManagerViewHolder;

import java.util.ArrayList;
import java.util.Random;

import rx.Subscriber;

public abstract class BaseListingFragment<DT extends BaseDataType, SA extends BaseScreenAdapter> extends PageFragment
        implements ViewHolderListener, AdapterListener, LoaderManager.LoaderCallbacks<Cursor> {
    protected DT dataType;
    protected SA screenAdapter;

    private ArrayList<ItemDescription> itemDescriptions = new ArrayList<>();
    /**
     * Built during field initialisation, so the same listener instance is registered in onAttach
     * and unregistered in onDetach.
     */
    private ConnectionListener connectionUpdater = buildConnectionListener();
    private BillListener premiumUpdater = new BillListener()
    {
        @Override public void onBillValidationResult(boolean success)
        {
            // Runs on every validation result, whether it succeeded or not.
            initItemDescriptions();
        }
    };

    @NonNull
    private ConnectionListener buildConnectionListener()
    {
        return new ConnectionListener()
        {
            @Override public void onConnectionChanged(boolean digiClientAlreadyConnected)
            {
                initItemDescriptions();
                onUserStatusChanged();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DigiApi.RxAuth.registerConnectionListener(connectionUpdater);
        HillaryAkaBillManager.addBillListener(premiumUpdater);
        // screenAdapter must exist before onCreate, which calls initItemDescriptions and pushes
        // the list into it.
        screenAdapter = buildScreenAdapter();
        screenAdapter.setFragment(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataType = buildDataType();
        // getArguments may be null when the fragment was created without a bundle; the data type
        // receives it as is.
        dataType.initData(getArguments());
        initItemDescriptions();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(screenAdapter.getContentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        screenAdapter.bindView(view, this, this);
    }


    @Override
    public void onStart() {
        super.onStart();
        dataType.startLoader(this, this);
    }

    @Override
    public void onStop() {
        // The loader is stopped before the base class stops the fragment, the reverse of the order
        // used in onStart.
        dataType.stopLoader(this);
        super.onStop();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataType.onCreateLoader(id, args, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        dataType.onLoaderReset(loader, screenAdapter.getCursorSwapper());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        dataType.onLoadFinished(loader, data, screenAdapter.getCursorSwapper());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DigiApi.RxAuth.unregisterConnectionListener(connectionUpdater);
        HillaryAkaBillManager.removeBillListener(premiumUpdater);
        // Clears the back-reference so the adapter no longer points at the detached fragment.
        screenAdapter.setFragment(null);
    }

    private void initItemDescriptions() {
        screenAdapter.setItemDescriptionsList(buildItemDescriptionList());
    }

    /**
     * When connected, the subscription result arrives through onNext, which also pushes its list
     * to the adapter and calls onUserStatusChanged, so it reaches the adapter whether it comes
     * before or after this method returns. The return value is whatever itemDescriptions holds at
     * return time. When offline and hasHeaderList is false, the existing list is returned
     * unchanged; it starts out empty.
     */
    protected ArrayList<ItemDescription> buildItemDescriptionList() {
        if (DigiApi.RxAuth.isConnected()) {
            DigiApi.RxAuth.isSubscribed().subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Boolean isSubscribed) {
                    // Subscribers and screens without a header both get a new empty list; only
                    // unsubscribed users on screens with a header get the premium item.
                    if (isSubscribed || !hasHeaderList()) {
                        itemDescriptions = new ArrayList<>();
                    } else {
                        buildHeaderList();
                    }
                    screenAdapter.setItemDescriptionsList(itemDescriptions);
                    onUserStatusChanged();
                }
            });
        } else {
            if (hasHeaderList()) {
                buildHeaderList();
            }
        }
        return itemDescriptions;
    }

    protected boolean hasHeaderList() {
        return true;
    }

    /**
     * A new list replaces the old one first, so when EntityInApp is not configured, the SDK is
     * below 21 or there are no advantage items, the result is an empty list.
     */
    private void buildHeaderList() {
        itemDescriptions = new ArrayList<>();

        if (GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class) != null
                && Build.VERSION.SDK_INT >= 21) {
            // pick a random advantage from the in-app UI config
            ArrayList<AdvantageHeaderItem> advantageHeaderItems = ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig()).getUiConfig().getAdvantageHeaderItems();
            if (advantageHeaderItems.size() > 0) {
                // nextInt(size) returns a value from 0 to size minus 1, so with 3 items the index
                // is 0, 1 or 2 and always valid.
                AdvantageHeaderItem headerItem = advantageHeaderItems.get(new Random().nextInt(advantageHeaderItems.size()));
                Drawable icon = TintUtils.getIconTintedFromColorRes(getContext(),headerItem.getIcon(), R.color.white);

                // The single premium item is created with TypePosition.Fixed, 0 and SpanSize.Full,
                // and its icon is tinted white.
                itemDescriptions.add(new ItemDescriptionPremium(headerItem.getTitle(),
                        headerItem.getDescription(),
                        icon,
                        ManagerViewHolder.TypePosition.Fixed,
                        0,
                        ManagerViewHolder.SpanSize.Full));
            }
        }
    }

    protected abstract DT buildDataType();
    protected abstract SA buildScreenAdapter();
    protected abstract void onUserStatusChanged();
}
