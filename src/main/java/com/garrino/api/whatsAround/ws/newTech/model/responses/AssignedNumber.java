/*
 * Gson model for the reply of AssignedNumberApi.requestAssignedNumber. Each of its five fields is
 * bound to a JSON key and exposed through plain getters and setters, with no logic of its own.
 */
package com.garrino.api.whatsAround.ws.newTech.model.responses;

import com.google.gson.annotations.SerializedName;

public class AssignedNumber {
    /**
     * This is a boxed Boolean, so it stays null when "returncode" is missing from the reply. A
     * caller that unboxes getReturnCode() into a boolean without checking for null gets a
     * NullPointerException.
     */
    @SerializedName("returncode")
    private Boolean returnCode;

    @SerializedName("message")
    private String message;

    @SerializedName("transaction")
    private String transaction;

    @SerializedName("tag")
    private String tag;

    @SerializedName("number")
    private String number;

    public Boolean getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Boolean returnCode) {
        this.returnCode = returnCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
