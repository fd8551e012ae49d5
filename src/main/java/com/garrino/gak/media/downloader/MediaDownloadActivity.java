/*
 * Gate screen shown before the app's content. If media files are already present it forwards to
 * the next screen at once; otherwise it hosts a zip-download fragment and forwards when that
 * fragment reports success. The fragment class is picked from configuration, either a
 * per-category-and-lesson downloader or an all-media one, and its class name doubles as the
 * fragment tag.
 */
package com.garrino.gak.media.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.media.downloader.dataStart.GAKAllMediasZipDownloadFragment;
import com.garrino.gak.media.downloader.dataStart.GAKCategoryAndLessonZipDownloadFragment;
import com.garrino.gak.media.downloader.dataStart.GAKZipDownloadFragment;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKMediaDownloadEngine;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.cyvivik.feedget.learning.downloader.v2.fragments.ZipDownloadFragment;

public class MediaDownloadActivity extends AppCompatActivity implements GAKZipDownloadFragment.ZipDownloadListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created from then on use it.
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);
        // Runs after initContent because the toolbar only exists once the layout has been set.
        removeToolbar();
    }

    private void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.view_activity_content);

        View rootView = findViewById(R.id.rootView);
        GAKActivityHelper.setBackgroundImage(rootView);

        initContentFragment(savedInstanceState);
    }

    private void removeToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void initContentFragment(Bundle savedInstanceState) {
        // Acts only on a first launch; after recreation the fragment manager restores the download
        // fragment itself, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            if (getMediaEngine().areMediaReady()) {
                startNextActivity();
            } else {
                showFragment();
            }
        }
    }

    protected void showFragment() {
        String fragmentName = getMediaDownloaderFragmentTag();
        FragmentManager fm = getSupportFragmentManager();
        // Reusing a fragment already registered under this tag keeps its state; otherwise a new
        // one is created by reflection from the class name.
        Fragment fragment = fm.findFragmentByTag(fragmentName);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentName);
        }

        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, fragmentName).commit();
    }

    private String getMediaDownloaderFragmentTag() {
        return getMediaDownloadClass().getName();
    }

    @NonNull
    protected Class<? extends ZipDownloadFragment> getMediaDownloadClass() {
        // A true isDownloadableByPart selects the category and lesson downloader; otherwise all
        // media come in one download.
        return GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig()
                        .getAssetsConfig().isDownloadableByPart()?
                GAKCategoryAndLessonZipDownloadFragment.class :
                GAKAllMediasZipDownloadFragment.class;
    }

    private void startNextActivity() {
        // Finishing this activity keeps it out of the back stack, so pressing back on the next
        // screen does not return here.
        finish();
        startActivity(new Intent(this, GAK_ScreenflowHelper.getNextActivityAfterMediaDownloaded()));
    }

    private GenericAKMediaDownloadEngine getMediaEngine(){
        return (GenericAKMediaDownloadEngine) GenericAKApplication.getInstance().getMediaDownloadEngine();
    }

    @Override
    public void onZipDownloadFinishedSuccess() {
        startNextActivity();
        // The media version is updated only from this success callback, not when media were
        // already ready at launch.
        getMediaEngine().updateCurrentVersionMedia();
    }
}
