/*
 * Parses one predefined notification from a style resource. It keeps the resource name as an id,
 * an optional title and icon, the required content and schedule, and a repeat flag. The
 * constructor is private, so instances come only from parse, and the getters expose what was read.
 */
package com.garrino.gak.entities.notification.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class NotificationDescription {

    //***** in AttrS
    private String idName;
    private String title;
    private int iconId;
    private String content;
    private String[] cronTable;
    private boolean canRepeat;

    private NotificationDescription() {

    }

    public static NotificationDescription parse(int resourceId) {
        NotificationDescription result = new NotificationDescription();

        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resourceId, R.styleable.EntityNotification_DataConfig_Predefined_NotificationDescription);

        // Stores the full resource name, not the numeric id, as idName, and also uses it in the
        // labels below to identify which description failed.
        String descriptionStyleName = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourceName(resourceId);
        result.idName = descriptionStyleName;

        // An absent title becomes the empty string and an absent icon becomes -1, while content
        // and cronTable are required.
        result.title = ConfigHelper.getString(typedArray, R.styleable.EntityNotification_DataConfig_Predefined_NotificationDescription_title, "");
        result.iconId = typedArray.getResourceId(R.styleable.EntityNotification_DataConfig_Predefined_NotificationDescription_icon, -1);
        result.content = ConfigHelper.needString(typedArray, R.styleable.EntityNotification_DataConfig_Predefined_NotificationDescription_content, "EntityNotification > DataConfig > Predefined > NotificationDescription" + descriptionStyleName + " > content");
        // Either a single string or a string array is accepted, and the value is stored as an
        // array either way.
        result.cronTable = ConfigHelper.needStringOrStringArray(typedArray, R.styleable.EntityNotification_DataConfig_Predefined_NotificationDescription_cronTable, "EntityNotification > DataConfig > Predefined > NotificationDescription" + descriptionStyleName + " > crontable");
        // Stays false unless the style sets it.
        result.canRepeat = typedArray.getBoolean(R.styleable.EntityNotification_DataConfig_Predefined_NotificationDescription_canRepeat, false);

        typedArray.recycle();

        return result;
    }

    public String getIdName() {
        return idName;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public String getContent() {
        return content;
    }

    public String[] getCronTable() {
        // Returns the stored array itself, so changes a caller makes show up here.
        return cronTable;
    }

    public boolean getCanRepeat() {
        return canRepeat;
    }
}
