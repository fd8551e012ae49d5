/*
 * Decides which activity class comes next in the startup flow. The steps run splash, evaluation,
 * login, contest chooser, contest configuration, media download, then home. Each method either
 * returns its own step's screen when that step applies or falls through to the method for the
 * following step, so calling one after any step skips the steps before it. Evaluation applies when
 * configured and the preference says it is needed. Login applies when a login entity is configured
 * and the user is not connected. The chooser applies while no contest is chosen, and configuration
 * and download apply when the screen flow needs them.
 */
package com.garrino.genericak.utils;

import com.garrino.api.DigiApi;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.login.EntityLogin;

public class GAK_ScreenflowHelper {

    public static Class<?> getNextActivityAfterSplash() {
        // Both the config and the preference must agree; if either says no, the flow goes straight
        // on to the login check.
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.hasUserEval() && PrefUtils.Global.userNeedEval()
                ? GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getUserEval() : getNextActivityAfterEvaluation();
    }

    public static Class<?> getNextActivityAfterEvaluation() {
        return GAKConfigurator.GAK_CONFIGURATOR.hasConfigurationForEntity(EntityLogin.class)
               && !DigiApi.RxAuth.isConnected() ? GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getLogin() : getNextActivityAfterLogin();
    }

    public static Class<?> getNextActivityAfterContestNodeChosen() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needContestConfig() ? GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getContestConfigurator() : getNextActivityAfterContestConfigured();
    }

    public static Class<?> getNextActivityAfterContestConfigured() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.needMediaDownload() ? GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getMediaDownloadWaiter() : getNextActivityAfterMediaDownloaded();
    }

    public static Class<?> getNextActivityAfterMediaDownloaded() {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome();
    }

    public static Class<?> getNextActivityAfterLogin() {
        return !PrefUtils.Global.isContestChosen() ? GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getContestChooser() : getNextActivityAfterContestNodeChosen();
    }
}
