/*
 * Posts a comment with three marks to the web service and delivers the outcome to a
 * LeaveCommentCallback on the main thread. A single static subscription is shared by both methods.
 * Each new post drops the previous one, and cancelPostComment drops the current one so that its
 * callback is no longer called.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.leaveComment;

import com.garrino.api.DigiApi;
import com.garrino.api.whatsAround.ws.model.responses.Comment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Helper to post comments on a point of interest.
 */
public class PointOfInterestCommenter {
    /**
     * Shared by both methods, so only one post delivers results at a time; it stays set after the
     * post finishes.
     */
    private static Subscription commentSubscription;

    /**
     * Post a new comment of a point of interest.
     *
     * @param leaveCommentCallback      called.
     * @param contentComment            the comment.
     * @param receptionMark             mark.
     * @param instructorsMark           mark.
     * @param qualityPriceRatioMark     mark.
     */
    public static void postNewComment(final LeaveCommentCallback leaveCommentCallback, int pointOfInterestId, String contentComment,
                                      int receptionMark, int instructorsMark, int qualityPriceRatioMark) {

        // Drops a post that is still pending, so only the newest call's callback receives a
        // result.
        if (commentSubscription != null) {
            commentSubscription.unsubscribe();
        }
        // The request runs on the IO scheduler, and results are moved to the main thread below so
        // callbacks may touch views.
        Observable<Comment> observableComment = DigiApi.WhatsAround.postNewComment(pointOfInterestId, contentComment, receptionMark,
                instructorsMark, qualityPriceRatioMark)
                .subscribeOn(Schedulers.io());

        commentSubscription = observableComment.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Any failure ends in onError; onCompleted does nothing, so success is
                        // signalled only through onNext.
                        leaveCommentCallback.onError();
                    }

                    @Override
                    public void onNext(Comment comment) {
                        // Called once for each emitted Comment.
                        leaveCommentCallback.onPosted(comment);
                    }
                });
    }

    /**
     * Cancels the pending comment post.
     */
    public static void cancelPostComment() {
        // After this, neither onPosted nor onError is called for the dropped post.
        if (commentSubscription != null) {
            commentSubscription.unsubscribe();
        }
    }
}
