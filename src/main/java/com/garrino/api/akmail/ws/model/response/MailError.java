/*
 * Maps an errors object, where each field-name key holds a list of error strings, onto Java lists
 * through Gson's SerializedName keys.
 */
package com.garrino.api.akmail.ws.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Every list starts empty, so when a key is absent from the JSON its getter returns an empty list
 * rather than null.
 */
public class MailError {

    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    @SerializedName("key")
    private List<String> key = new ArrayList<>();
    @SerializedName("template_name")
    private List<String> templateName = new ArrayList<>();
    /**
     * Dotted names such as message.content.from_name are matched as literal JSON keys, not as
     * nested paths.
     */
    @SerializedName("message.content.from_name")
    private List<String> messageContentFromName = new ArrayList<>();
    @SerializedName("message.content.from_email")
    private List<String> messageContentFromEmail = new ArrayList<>();


    //---------------------------------------------------------------------------------------------
    //                                                Accessor
    //---------------------------------------------------------------------------------------------
    public List<String> getKey() {
        return key;
    }

    /**
     * Setters store the given list as is. Passing null makes the matching getter return null.
     */
    public void setKey(List<String> key) {
        this.key = key;
    }

    public List<String> getTemplateName() {
        return templateName;
    }

    public void setTemplateName(List<String> templateName) {
        this.templateName = templateName;
    }

    public List<String> getMessageContentFromName() {
        return messageContentFromName;
    }

    public void setMessageContentFromName(List<String> messageContentFromName) {
        this.messageContentFromName = messageContentFromName;
    }

    public List<String> getMessageContentFromEmail() {
        return messageContentFromEmail;
    }

    public void setMessageContentFromEmail(List<String> messageContentFromEmail) {
        this.messageContentFromEmail = messageContentFromEmail;
    }

}
