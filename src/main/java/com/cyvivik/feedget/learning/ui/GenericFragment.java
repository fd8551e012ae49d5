package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.Config;

/**
 * Base of the learning fragments: the view is inflated from getContentLayoutId and handed to
 * bindView.
 */
public abstract class GenericFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    protected abstract int getContentLayoutId();

    protected abstract void bindView(View view);

    /**
     * Does nothing when the host is not a GenericActivity, or when the fragment is detached.
     */
    protected void setActivityRefreshingState(boolean refreshing) {
        if (getActivity() instanceof GenericActivity) {
            ((GenericActivity) getActivity()).setRefreshingState(refreshing);
        }
    }

    protected boolean needContentAccessManaging() {
        return Config.INTERNAL_NEED_CONTENT_ACCESS_AND_APP_PRODUCT;
    }

    /**
     * Reached only when Config switches content access managing on. This app ships no access rule
     * or app product that could open the content, so it stays closed.
     */
    protected void requestContentAccess(ContentAccessBundleObject contentObject) {
    }

    /**
     * Opens the content once its access is granted.
     */
    protected void accessItemClick() {
    }
}
