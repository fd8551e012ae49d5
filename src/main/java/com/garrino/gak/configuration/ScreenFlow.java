/*
 * Default screen sequence that the configurator obtains from the application. It names the
 * activity classes used as contest chooser, media download waiter, home and login, and says
 * whether contest config, media download and user evaluation steps apply. Subclasses override
 * these methods to change the flow. Contest config and user evaluation are off by default and
 * their activity getters return null.
 */
package com.garrino.gak.configuration;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.gak.media.downloader.MediaDownloadActivity;
import com.garrino.genericak.GenericAKMediaDownloadEngine;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKLoginActivity;

public class ScreenFlow
{
    public ScreenFlow()
    { }

    public Class<?> getContestChooser()
    {
        return ContestChooserActivity.class;
    }

    public boolean needContestConfig()
    {
        return false;
    }

    public Class<?> getContestConfigurator()
    {
        return null;
    }

    /**
     * Asks the application's media download engine whether media are ready; the cast throws if the
     * engine is of another type.
     */
    public boolean needMediaDownload()
    {
        return !((GenericAKMediaDownloadEngine) GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getMediaDownloadEngine()).areMediaReady();
    }

    public Class<?> getMediaDownloadWaiter()
    {
        return MediaDownloadActivity.class;
    }

    public Class<?> getHome()
    {
        return GAKHomeActivity.class;
    }

    public Class<?> getLogin()
    {
        return GAKLoginActivity.class;
    }

    public boolean hasUserEval()
    {
        return false;
    }

    public Class<?> getUserEval()
    {
        return null;
    }
}
