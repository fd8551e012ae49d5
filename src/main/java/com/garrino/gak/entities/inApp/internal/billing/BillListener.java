/*
 * Callback that receives whether server validation of a subscription purchase succeeded.
 */
package com.garrino.gak.entities.inApp.internal.billing;

public interface BillListener {
    void onBillValidationResult(boolean isSubscribed);
}
