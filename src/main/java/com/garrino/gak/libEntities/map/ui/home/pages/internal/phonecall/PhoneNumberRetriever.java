/*
 * Looks up an assigned number for a phone number through DigiApi.NewTech. The request runs on the
 * io scheduler and its answer is handed to a PhoneNumberCallback on the Android main thread. Only
 * one lookup lives at a time, since the static subscription is shared by every call.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall;

import com.garrino.api.DigiApi;
import com.garrino.api.whatsAround.ws.newTech.model.responses.AssignedNumber;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneNumberRetriever {

    private static Subscription phoneNumberSubscription;

    // ---------------------- Query PhoneNumber -------------------------

    public static void queryPhoneNumber(final PhoneNumberCallback phoneCallback, String phoneNumber) {
        // Starting a new query unsubscribes the previous one, so an older callback never fires
        // after a newer query begins.
        if (phoneNumberSubscription != null) {
            phoneNumberSubscription.unsubscribe();
        }

        Observable<AssignedNumber> observablePhoneNumber = DigiApi.NewTech.getAssignedNumber(phoneNumber)
                .subscribeOn(Schedulers.io());

        phoneNumberSubscription = observablePhoneNumber
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AssignedNumber>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing error reports failure just as a rejected response
                        // does.
                        phoneCallback.onFailed();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(AssignedNumber assignedNumber) {
                        // A null response or a false return code counts as failure. Only a true
                        // code passes getNumber on.
                        if (assignedNumber == null || !assignedNumber.getReturnCode()) {
                            phoneCallback.onFailed();
                        } else {
                            phoneCallback.onRetrieved(assignedNumber.getNumber());
                        }
                    }
                });
    }
}
