/*
 * Holds the fixed set of flags and numbers that drive the quiz screens, filled only through the
 * Builder, whose defaults are every flag off, the ByQuestion mode, sound controls 1|2 and zero for
 * the video controls and countdown length. Besides plain getters, a few methods combine flags with
 * the validation mode to decide auto advance, answer selection and where validate buttons appear.
 * writeToParcel and CREATOR must stay in step: the fourteen booleans travel as one array in a
 * fixed order, followed by four ints, and reading rebuilds the object through the Builder.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Behaviour of the quiz screens: validation mode, auto advance, explanations, media controls and
 * read-only review. Built with the {@link Builder}, passed to fragments as a Parcelable.
 */
public class QuizConfiguration implements Parcelable {

    /**
     * The fourteen flags are declared in the same order as the boolean array in writeToParcel and
     * the indexes read in createFromParcel.
     */
    protected final boolean mIsMediaLoadedFromInternet;
    protected final boolean mIsLessonAccessEnabled;
    protected final boolean mIsExplanationAccessEnabled;
    protected final boolean mIsExplanationShownWithoutError;
    protected final boolean mIsEmptyExplanationShown;
    protected final boolean mIsNoAnswerAllowed;
    /**
     * When set, questions and sub questions both advance by themselves, whatever the validation
     * mode.
     */
    protected final boolean mIsAlwaysAutoAdvanceEnabled;
    /**
     * Weaker form of auto advance, weighed against the validation mode in the two auto advance
     * methods.
     */
    protected final boolean mIsAutoAdvanceEnabledExceptInValidationMode;
    protected final boolean mIsCountdownEnabled;
    protected final boolean mIsReadOnly;
    protected final boolean mIsShowValidAnswerEnabled;
    protected final boolean mIsSoundAutoPlayEnabled;
    protected final boolean mCanUserChangeExclusiveAnswer;
    protected final boolean mIsNextQuizButtonEnabled;
    /**
     * writeToParcel calls value() on this field, so it must not be null when the object is
     * parcelled.
     */
    protected final Quiz.ValidationMode mValidationMode;
    /**
     * Bit mask read by hasMediaSoundControls.
     */
    protected final int mMediaSoundControls;
    protected final int mMediaVideoControls;
    protected final int mCountdownTimerInitialLength;

    /**
     * Copies the Builder's current values, so later calls on the same Builder do not change an
     * object already built.
     */
    protected QuizConfiguration(Builder builder) {
        mIsMediaLoadedFromInternet = builder.mIsMediaLoadedFromInternet;
        mIsLessonAccessEnabled = builder.mIsLessonAccessEnabled;
        mIsExplanationAccessEnabled = builder.mIsExplanationAccessEnabled;
        mIsExplanationShownWithoutError = builder.mIsExplanationShownWithoutError;
        mIsEmptyExplanationShown = builder.mIsEmptyExplanationShown;
        mIsNoAnswerAllowed = builder.mIsNoAnswerAllowed;
        mIsAlwaysAutoAdvanceEnabled = builder.mIsAlwaysAutoAdvanceEnabled;
        mIsAutoAdvanceEnabledExceptInValidationMode = builder.mIsAutoAdvanceEnabledExceptInValidationMode;
        mIsCountdownEnabled = builder.mIsCountdownEnabled;
        mIsReadOnly = builder.mIsReadOnly;
        mIsShowValidAnswerEnabled = builder.mIsShowValidAnswerEnabled;
        mIsSoundAutoPlayEnabled = builder.mIsSoundAutoPlayEnabled;
        mCanUserChangeExclusiveAnswer = builder.mCanUserChangeExclusiveAnswer;
        mIsNextQuizButtonEnabled = builder.mIsNextQuizButtonEnabled;
        mValidationMode = builder.mValidationMode;
        mMediaSoundControls = builder.mMediaSoundControls;
        mMediaVideoControls = builder.mMediaVideoControls;
        mCountdownTimerInitialLength = builder.mCountdownTimerInitialLength;
    }

    public boolean isMediaLoadedFromInternet() {
        return mIsMediaLoadedFromInternet;
    }

    public boolean isLessonAccessEnabled() {
        return mIsLessonAccessEnabled;
    }

    public boolean isExplanationAccessEnabled() {
        return mIsExplanationAccessEnabled;
    }

    public boolean isExplanationShownWithoutError() {
        return mIsExplanationShownWithoutError;
    }

    public boolean isEmptyExplanationShown() {
        return mIsEmptyExplanationShown;
    }

    public boolean isNoAnswerAllowed() {
        return mIsNoAnswerAllowed;
    }

    public boolean isCountdownEnabled() {
        return mIsCountdownEnabled;
    }

    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    public boolean isShowValidAnswerEnabled() {
        return mIsShowValidAnswerEnabled;
    }

    public boolean isSoundAutoPlayEnabled() {
        return mIsSoundAutoPlayEnabled;
    }

    public boolean canUserChangeExclusiveAnswer() {
        return mCanUserChangeExclusiveAnswer;
    }

    public boolean isNextQuizButtonEnabled() {
        return mIsNextQuizButtonEnabled;
    }

    public Quiz.ValidationMode getValidationMode() {
        return mValidationMode;
    }

    public int getMediaVideoControls() {
        return mMediaVideoControls;
    }

    public int getCountdownTimerInitialLength() {
        return mCountdownTimerInitialLength;
    }

    /**
     * The next question comes by itself after a question is validated: always, or, with
     * auto advance except in validation mode, when the correction is not shown question by
     * question.
     */
    public boolean isQuestionAutoAdvanceEnabled() {
        // Example: with the always flag off and the except-in-validation flag on, ByQuiz and
        // BySubQuestion give true while ByQuestion gives false.
        return mIsAlwaysAutoAdvanceEnabled
                || (mIsAutoAdvanceEnabledExceptInValidationMode && mValidationMode != Quiz.ValidationMode.ByQuestion);
    }

    /**
     * Same rule as {@link #isQuestionAutoAdvanceEnabled()} for the sub questions of a question.
     */
    public boolean isSubQuestionAutoAdvanceEnabled() {
        // Here only BySubQuestion blocks the weaker flag, so ByQuestion with except-in-validation
        // on advances between sub questions but not between questions.
        return mIsAlwaysAutoAdvanceEnabled
                || (mIsAutoAdvanceEnabledExceptInValidationMode && mValidationMode != Quiz.ValidationMode.BySubQuestion);
    }

    /**
     * @param flag 1 play, 2 progress, 4 seek bar, 8 current time, 16 total time
     */
    public boolean hasMediaSoundControls(int flag) {
        // True when any bit of flag is set in the mask: with the default 1|2 = 3, flag 2 gives 3 &
        // 2 = 2, so true, while flag 4 gives 0, so false. Passing several bits, e.g. 4|8, asks
        // whether at least one of them is on.
        return (mMediaSoundControls & flag) != 0;
    }

    /**
     * Only answers of choice sub questions can be selected, and never in read-only mode.
     */
    public boolean isAnswerSelectable(Answer answer, SubQuestion.Type type) {
        // The result depends on read-only mode and the type alone: e.g. a MultipleChoice outside
        // read-only gives true, any other type outside the two choice types gives false.
        return !mIsReadOnly && (type == SubQuestion.Type.ExclusifChoice || type == SubQuestion.Type.MultipleChoice);
    }

    /**
     * The question has its own validate button unless the validation is done sub question by sub
     * question.
     */
    public boolean isValidateButtonEnabledOnQuestion(Question question) {
        // False in read-only mode; otherwise true in ByQuestion and ByQuiz, and false in
        // BySubQuestion, where the buttons sit on the sub questions.
        return !mIsReadOnly && mValidationMode != Quiz.ValidationMode.BySubQuestion;
    }

    /**
     * In BySubQuestion mode every sub question has a validate button, except an exclusive choice the
     * user cannot change: it is validated as soon as an answer is selected.
     */
    public boolean isValidateButtonEnabledOnSubQuestion(SubQuestion subQuestion) {
        // Sub question buttons appear only in BySubQuestion mode and outside read-only.
        if (mIsReadOnly || mValidationMode != Quiz.ValidationMode.BySubQuestion) {
            return false;
        }
        // Example: an ExclusifChoice with exclusive change off gives false; with it on, or for any
        // other type, true.
        return !(subQuestion.getType() == SubQuestion.Type.ExclusifChoice && !mCanUserChangeExclusiveAnswer);
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order fixes the indexes 0 to 13 read in createFromParcel; a new flag must take the
        // same index in both places, and the array size of 14 there must grow with it.
        boolean[] booleans = {mIsMediaLoadedFromInternet, mIsLessonAccessEnabled, mIsExplanationAccessEnabled,
                mIsExplanationShownWithoutError, mIsEmptyExplanationShown, mIsNoAnswerAllowed, mIsAlwaysAutoAdvanceEnabled,
                mIsAutoAdvanceEnabledExceptInValidationMode, mIsCountdownEnabled, mIsReadOnly, mIsShowValidAnswerEnabled,
                mIsSoundAutoPlayEnabled, mCanUserChangeExclusiveAnswer, mIsNextQuizButtonEnabled};
        // writeBooleanArray writes the length too, and readBooleanArray fails when it does not
        // match the array it fills.
        dest.writeBooleanArray(booleans);
        // The mode goes out as its int value and comes back through fromInt, which turns an
        // unknown value into ByQuestion.
        dest.writeInt(mValidationMode.value());
        // The four ints are read back in this same order: mode, sound controls, video controls,
        // countdown length.
        dest.writeInt(mMediaSoundControls);
        dest.writeInt(mMediaVideoControls);
        dest.writeInt(mCountdownTimerInitialLength);
    }

    public static final Parcelable.Creator<QuizConfiguration> CREATOR = new Parcelable.Creator<QuizConfiguration>() {
        @Override
        public QuizConfiguration createFromParcel(Parcel in) {
            // Must equal the fourteen flags written; any other size makes readBooleanArray fail.
            boolean[] booleans = new boolean[14];
            in.readBooleanArray(booleans);
            // Rebuilds through the Builder, so a parcelled copy passes through the same
            // constructor as a freshly built object.
            return new Builder()
                    .setIsMediaLoadedFromInternet(booleans[0])
                    .setIsLessonAccessEnabled(booleans[1])
                    .setIsExplanationAccessEnabled(booleans[2])
                    .setIsExplanationShownWithoutError(booleans[3])
                    .setIsEmptyExplanationShown(booleans[4])
                    .setIsNoAnswerAllowed(booleans[5])
                    .setIsAlwaysAutoAdvanceEnabled(booleans[6])
                    .setIsAutoAdvanceEnabledExceptInValidationMode(booleans[7])
                    .setIsCountdownEnabled(booleans[8])
                    .setIsReadOnly(booleans[9])
                    .setIsShowValidAnswerEnabled(booleans[10])
                    .setIsSoundAutoPlayEnabled(booleans[11])
                    .setCanUserChangeExclusiveAnswer(booleans[12])
                    .setIsNextQuizButtonEnabled(booleans[13])
                    .setValidationMode(Quiz.ValidationMode.fromInt(in.readInt()))
                    .setMediaSoundControls(in.readInt())
                    .setMediaVideoControls(in.readInt())
                    .setCountdownTimerInitialLength(in.readInt())
                    .build();
        }

        @Override
        public QuizConfiguration[] newArray(int size) {
            return new QuizConfiguration[size];
        }
    };

    /**
     * Every flag is off by default; the default validation mode is ByQuestion and the sound view
     * shows its play button and progress bar.
     */
    public static class Builder {

        private boolean mIsMediaLoadedFromInternet = false;
        private boolean mIsLessonAccessEnabled = false;
        private boolean mIsExplanationAccessEnabled = false;
        private boolean mIsExplanationShownWithoutError = false;
        private boolean mIsEmptyExplanationShown = false;
        private boolean mIsNoAnswerAllowed = false;
        private boolean mIsAlwaysAutoAdvanceEnabled = false;
        private boolean mIsAutoAdvanceEnabledExceptInValidationMode = false;
        private boolean mIsCountdownEnabled = false;
        private boolean mIsReadOnly = false;
        private boolean mIsShowValidAnswerEnabled = false;
        private boolean mIsSoundAutoPlayEnabled = false;
        private boolean mCanUserChangeExclusiveAnswer = false;
        private boolean mIsNextQuizButtonEnabled = false;
        private Quiz.ValidationMode mValidationMode = Quiz.ValidationMode.ByQuestion;
        // play button and progress bar
        private int mMediaSoundControls = 1 | 2;
        /**
         * No video control unless set.
         */
        private int mMediaVideoControls = 0;
        /**
         * Zero unless set; whether a countdown runs is held by the separate countdown flag.
         */
        private int mCountdownTimerInitialLength = 0;

        /**
         * Each setter stores one value and returns this, so calls chain; the last call for a field
         * wins.
         */
        public Builder setIsMediaLoadedFromInternet(boolean isMediaLoadedFromInternet) {
            mIsMediaLoadedFromInternet = isMediaLoadedFromInternet;
            return this;
        }

        public Builder setIsLessonAccessEnabled(boolean isLessonAccessEnabled) {
            mIsLessonAccessEnabled = isLessonAccessEnabled;
            return this;
        }

        public Builder setIsExplanationAccessEnabled(boolean isExplanationAccessEnabled) {
            mIsExplanationAccessEnabled = isExplanationAccessEnabled;
            return this;
        }

        public Builder setIsExplanationShownWithoutError(boolean isExplanationShownWithoutError) {
            mIsExplanationShownWithoutError = isExplanationShownWithoutError;
            return this;
        }

        public Builder setIsEmptyExplanationShown(boolean isEmptyExplanationShown) {
            mIsEmptyExplanationShown = isEmptyExplanationShown;
            return this;
        }

        public Builder setIsNoAnswerAllowed(boolean isNoAnswerAllowed) {
            mIsNoAnswerAllowed = isNoAnswerAllowed;
            return this;
        }

        public Builder setIsAlwaysAutoAdvanceEnabled(boolean isAlwaysAutoAdvanceEnabled) {
            mIsAlwaysAutoAdvanceEnabled = isAlwaysAutoAdvanceEnabled;
            return this;
        }

        public Builder setIsAutoAdvanceEnabledExceptInValidationMode(boolean isAutoAdvanceEnabledExceptInValidationMode) {
            mIsAutoAdvanceEnabledExceptInValidationMode = isAutoAdvanceEnabledExceptInValidationMode;
            return this;
        }

        public Builder setIsCountdownEnabled(boolean isCountdownEnabled) {
            mIsCountdownEnabled = isCountdownEnabled;
            return this;
        }

        public Builder setIsReadOnly(boolean isReadOnly) {
            mIsReadOnly = isReadOnly;
            return this;
        }

        public Builder setIsShowValidAnswerEnabled(boolean isShowValidAnswerEnabled) {
            mIsShowValidAnswerEnabled = isShowValidAnswerEnabled;
            return this;
        }

        public Builder setIsSoundAutoPlayEnabled(boolean isSoundAutoPlayEnabled) {
            mIsSoundAutoPlayEnabled = isSoundAutoPlayEnabled;
            return this;
        }

        public Builder setCanUserChangeExclusiveAnswer(boolean canUserChangeExclusiveAnswer) {
            mCanUserChangeExclusiveAnswer = canUserChangeExclusiveAnswer;
            return this;
        }

        public Builder setIsNextQuizButtonEnabled(boolean isNextQuizButtonEnabled) {
            mIsNextQuizButtonEnabled = isNextQuizButtonEnabled;
            return this;
        }

        /**
         * Stores the value as given, null included; a null mode makes writeToParcel fail.
         */
        public Builder setValidationMode(Quiz.ValidationMode validationMode) {
            mValidationMode = validationMode;
            return this;
        }

        /**
         * Replaces the whole mask rather than adding bits: passing 4 drops the default play and
         * progress bits, leaving only the seek bar.
         */
        public Builder setMediaSoundControls(int mediaSoundControls) {
            mMediaSoundControls = mediaSoundControls;
            return this;
        }

        public Builder setMediaVideoControls(int mediaVideoControls) {
            mMediaVideoControls = mediaVideoControls;
            return this;
        }

        public Builder setCountdownTimerInitialLength(int countdownTimerInitialLength) {
            mCountdownTimerInitialLength = countdownTimerInitialLength;
            return this;
        }

        /**
         * Each call makes a new object from the current values, so the Builder can be reused for
         * further configurations.
         */
        public QuizConfiguration build() {
            return new QuizConfiguration(this);
        }
    }
}
