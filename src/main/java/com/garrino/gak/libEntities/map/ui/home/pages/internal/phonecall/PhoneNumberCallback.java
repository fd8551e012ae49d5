/*
 * Receives the result of an assigned-number lookup: a number, or a failure.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall;

public interface PhoneNumberCallback {

    void onRetrieved(String phoneNumber);

    void onFailed();
}
