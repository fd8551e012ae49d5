/*
 * Models user events for the genericak site on top of UserEvent. The static factories turn the
 * extras of a progress broadcast into an event with a fixed verb and entity, taking the entity id
 * from the learning library's id key. The predicates test the inherited site, verb and entity
 * fields against the same constants. Every factory builds a new Bundle from the extras, so keys
 * later added to the caller's bundle don't reach the event. Events can also be rebuilt from a
 * Parcel through CREATOR.
 */
package com.garrino.genericak.model;

import android.os.Bundle;
import android.os.Parcel;

import com.garrino.genericak.services.GenericAKGamificationService;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;

/**
 * User events built from the progress broadcasts. The quiz mark and generated flag arrive under the
 * learning library's keys and are copied under the keys GenericAKGamificationService reads.
 */
public class GenericAKUserEvent extends UserEvent {

    /**
     * Every event built here carries this site, which isGenericAKSite checks.
     */
    public static final String SITE_GENERICAK = "genericak";

    public static final String VERB_START = "start";
    public static final String VERB_FINISH = "finish";
    public static final String VERB_SHARE = "share";
    public static final String VERB_READ = "read";
    public static final String VERB_PURCHASED = "purchased";
    public static final String VERB_PROGRESS = "progress";

    public static final String ENTITY_QUIZ = "quiz";
    public static final String ENTITY_SCORE = "score";
    public static final String ENTITY_LESSON = "lesson";
    public static final String ENTITY_APP = "app";
    public static final String ENTITY_CATEGORY = "category";

    public GenericAKUserEvent(String verb, String entity, int entityId, Bundle extras) {
        super(SITE_GENERICAK, verb, entity, entityId, extras);
    }

    /**
     * Used by CREATOR to rebuild an event from a Parcel; the fields are read by UserEvent.
     */
    protected GenericAKUserEvent(Parcel in) {
        super(in);
    }

    /**
     * The entity id is the category id; getInt gives 0 when the key is absent.
     */
    public static GenericAKUserEvent createFromProgressCategoryEvent(Bundle extras) {
        return new GenericAKUserEvent(VERB_PROGRESS, ENTITY_CATEGORY,
                extras.getInt(ProgressReceiver.EXTRA_CATEGORY_ID), new Bundle(extras));
    }

    /**
     * Start and finish quiz events get their quiz keys translated, so GenericAKGamificationService
     * finds the mark and the generated flag under its own keys.
     */
    public static GenericAKUserEvent createFromFinishQuizEvent(Bundle extras) {
        return new GenericAKUserEvent(VERB_FINISH, ENTITY_QUIZ,
                extras.getInt(ProgressReceiver.EXTRA_QUIZ_ID), translateQuizExtras(extras));
    }

    public static GenericAKUserEvent createFromStartQuizEvent(Bundle extras) {
        return new GenericAKUserEvent(VERB_START, ENTITY_QUIZ,
                extras.getInt(ProgressReceiver.EXTRA_QUIZ_ID), translateQuizExtras(extras));
    }

    /**
     * Score and app events have no entity id, so 0 is used.
     */
    public static GenericAKUserEvent createFromShareScoreEvent(Bundle extras) {
        return new GenericAKUserEvent(VERB_SHARE, ENTITY_SCORE, 0, new Bundle(extras));
    }

    public static GenericAKUserEvent createFromReadLessonEvent(Bundle extras) {
        return new GenericAKUserEvent(VERB_READ, ENTITY_LESSON,
                extras.getInt(ProgressReceiver.EXTRA_LESSON_ID), new Bundle(extras));
    }

    public static GenericAKUserEvent createFromStartAppEvent(Bundle extras) {
        return new GenericAKUserEvent(VERB_START, ENTITY_APP, 0, new Bundle(extras));
    }

    /**
     * Copies the extras, then repeats each quiz value that is present under the service key,
     * keeping the library key too. For example, extras holding only a mark of 7.5 give a copy with
     * 7.5 under both mark keys and no generated-flag key.
     */
    private static Bundle translateQuizExtras(Bundle extras) {
        Bundle translated = new Bundle(extras);
        if (extras.containsKey(ProgressReceiver.EXTRA_QUIZ_MARK)) {
            translated.putFloat(GenericAKGamificationService.EXTRA_QUIZ_MARK, extras.getFloat(ProgressReceiver.EXTRA_QUIZ_MARK));
        }
        if (extras.containsKey(ProgressReceiver.EXTRA_IS_GENERATED_QUIZ)) {
            translated.putBoolean(GenericAKGamificationService.EXTRA_IS_GENERATED_QUIZ, extras.getBoolean(ProgressReceiver.EXTRA_IS_GENERATED_QUIZ));
        }
        return translated;
    }

    /**
     * Calling equals on the constant means a null inherited field gives false.
     */
    public boolean isGenericAKSite() {
        return SITE_GENERICAK.equals(mSite);
    }

    public boolean isStartVerb() {
        return VERB_START.equals(mVerb);
    }

    public boolean isFinishVerb() {
        return VERB_FINISH.equals(mVerb);
    }

    public boolean isShareVerb() {
        return VERB_SHARE.equals(mVerb);
    }

    public boolean isReadVerb() {
        return VERB_READ.equals(mVerb);
    }

    public boolean isPurchasedVerb() {
        return VERB_PURCHASED.equals(mVerb);
    }

    public boolean isQuizEntity() {
        return ENTITY_QUIZ.equals(mEntity);
    }

    public boolean isScoreEntity() {
        return ENTITY_SCORE.equals(mEntity);
    }

    public boolean isLessonEntity() {
        return ENTITY_LESSON.equals(mEntity);
    }

    public boolean isAppEntity() {
        return ENTITY_APP.equals(mEntity);
    }

    /**
     * Required for Parcelable, so an event read back from a Parcel is a GenericAKUserEvent.
     */
    public static final Creator<GenericAKUserEvent> CREATOR = new Creator<GenericAKUserEvent>() {
        @Override
        public GenericAKUserEvent createFromParcel(Parcel in) {
            return new GenericAKUserEvent(in);
        }

        @Override
        public GenericAKUserEvent[] newArray(int size) {
            return new GenericAKUserEvent[size];
        }
    };
}
