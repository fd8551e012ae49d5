/*
 * Sends a contact request for a point of interest and hands its result to a callback on the main
 * thread. One static subscription is shared by every call: starting a new request unsubscribes the
 * previous one, and cancelBeContacted unsubscribes the current one so its callback is no longer
 * called.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.becontacted;

import com.garrino.api.DigiApi;
import com.garrino.api.whatsAround.ws.model.responses.ContactResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PointOfInterestBeContacted {

  /**
   * Holds the latest request and stays set after it finishes; unsubscribing a finished
   * subscription has no effect.
   */
  private static Subscription beContactedSubscription;

  public static void beContacted(final BeContactedCallback beContactedCallback, int
      pointOfInterestId, String firstName, String lastName, String phoneNumber, String comment,
                                 int licenseId, boolean hasFailedLicense) {

    // Drops the earlier request so its callback, perhaps a fragment already gone, is not called.
    if (beContactedSubscription != null) {
      beContactedSubscription.unsubscribe();
    }

    Observable<ContactResponse> contactResponseObservable = DigiApi.WhatsAround
        .beContacted(pointOfInterestId, firstName, lastName, phoneNumber, comment, licenseId,
            hasFailedLicense)
        .subscribeOn(Schedulers.io());

    beContactedSubscription = contactResponseObservable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ContactResponse>() {
          @Override public void onCompleted() {
          }

          // Any failure reaches the callback as onError, without the exception itself.
          @Override public void onError(Throwable e) {
            e.printStackTrace();
            beContactedCallback.onError();
          }

          @Override public void onNext(ContactResponse contactResponse) {
            beContactedCallback.onPosted(contactResponse);
          }
        });
  }

  /**
   * Cancels the pending contact request, so neither onPosted nor onError is called.
   */
  public static void cancelBeContacted() {
    if (beContactedSubscription != null) {
      beContactedSubscription.unsubscribe();
    }
  }
}
