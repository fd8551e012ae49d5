/*
 * Sends a representative form for a point of interest through DigiApi.WhatsAround and reports back
 * to a RepresentSchoolCallback on the main thread. The single static subscription means only the
 * latest request is live. Both a new request and cancelPostRepresent unsubscribe the pending one,
 * and RepresentSchoolDialogFragment calls the latter when it is dismissed.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.representSchool;

import com.garrino.api.DigiApi;
import com.garrino.api.whatsAround.ws.model.responses.RepresentResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PointOfInterestRepresentSchool {

    private static Subscription representSchoolSubscription;

    public static void createRepresentative(final RepresentSchoolCallback representSchoolCallback,
                                            int pointOfInterestId, String firstName, String lastName,
                                            String job, String comment, String phoneNumber) {

        // Replaces any request still pending, so its callback never fires.
        if (representSchoolSubscription != null) {
            representSchoolSubscription.unsubscribe();
        }

        Observable<RepresentResponse> observableRepresent = DigiApi.WhatsAround
                .createRepresentative(pointOfInterestId, firstName, lastName, job, comment, phoneNumber)
                .subscribeOn(Schedulers.io());

        representSchoolSubscription = observableRepresent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RepresentResponse>(){
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Every error, whatever its cause, reaches the caller as a bare onError
                        // with no detail.
                        representSchoolCallback.onError();

                    }
                    @Override
                    public void onNext(RepresentResponse representResponse) {
                        // The response is passed on without being inspected, so any emitted item
                        // counts as posted.
                        representSchoolCallback.onPosted(representResponse);
                    }

                });
    }

    /*
     * Call this method to cancel the pending representative request
     */
    public static void cancelPostRepresent() {
        // After unsubscribing, neither onPosted nor onError is delivered for this request.
        if (representSchoolSubscription != null) {
            representSchoolSubscription.unsubscribe();
        }
    }
}
