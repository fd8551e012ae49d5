/*
 * Holds string constants naming custom permissions, grouped under a nested permission class so
 * code can refer to them by field.
 */
package com.garrino;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garrino.bts.permission.C2D_MESSAGE";
        public static final String GAMIFICATION = "com.garrino.bts.permission.GAMIFICATION";
        public static final String LISTEN_QUIZ_PROGRESS = "com.garrino.bts.permission.LISTEN_QUIZ_PROGRESS";
    }
}
