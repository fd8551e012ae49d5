/*
 * Declares the notification entity: the attribute that holds its configuration and
 * ConfigNotification as the config type. On start it hands the loaded config to
 * NotificationHelper.
 */
package com.garrino.gak.entities.notification;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.gak.entities.notification.internal.NotificationHelper;
import com.garrino.genericak.R;

public class EntityNotification extends EntityDescription<ConfigNotification> {
    @Override
    public int getAttr() {
        return R.styleable.GAKConfig_entityNotification;
    }

    @Override
    public Class<ConfigNotification> getConfigType() {
        return ConfigNotification.class;
    }

    @Override
    public void loadAndStartEntity() {
        NotificationHelper.initNotificationEntity(getConfig());
    }
}
