/*
 * Keeps the current learner as a user whose id comes from the database configuration and whose
 * name is the current contest node's name. It also counts each user's quiz accesses and checks
 * them against the configured free-access limit.
 */
package com.garrino.genericak;

import android.content.Context;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.UserEngine;
import com.cyvivik.feedget.learning.model.User;

public class GenericAKUserEngine extends UserEngine {

    public void setCurrentUser(Context context) {
        int uniqueId = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getDatabaseConfig().getUniqueId();
        // The user is rebuilt only when none exists yet or the configured id differs, so repeated
        // calls with the same id don't call User.createUser again.
        if (mCurrentUser == null || mCurrentUser.getId() != uniqueId) {
            mCurrentUser = new User(uniqueId, PrefUtils.Global.getCurrentContestNode().getName());

            User.createUser(context, mCurrentUser.getId(), mCurrentUser.getName());
        }
    }

    public int getDefaultUserId(Context context) {
        return context.getResources().getInteger(R.integer.databaseDefaultUniqueId);
    }

    public void incrementUserQuizAccess() {
        // setCurrentUser must have run first; until then mCurrentUser is null here.
        PrefUtils.Global.incrementNbUserQuizAccess(mCurrentUser.getId());
    }

    public boolean hasUserFreeAccess() {
        int nbFreeAccessible = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getQuizStandardConfig().getNbFreeAccessible();

        // -1 means unlimited free access
        return nbFreeAccessible == -1 || PrefUtils.Global.getNbUserQuizAccess(mCurrentUser.getId()) < nbFreeAccessible;
    }
}
