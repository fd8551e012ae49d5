package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * Join of two FROM items; each side is a {@link Table}, a {@link Join} or a {@link SelectBuilder}
 * (written as a sub-query named by its mapTo alias).
 */
public class Join {

    public enum JoinType {
        JOIN("JOIN"), LEFT_JOIN("LEFT JOIN");

        private final String mSql;

        JoinType(String sql) {
            mSql = sql;
        }

        public String toSql() {
            return mSql;
        }
    }

    private final Object mLeft;
    private final JoinType mJoinType;
    private final Object mRight;
    private final String mOnClause;

    public Join(Table left, JoinType joinType, Table right, String onClause) {
        this((Object) left, joinType, right, onClause);
    }

    public Join(Table left, JoinType joinType, SelectBuilder right, String onClause) {
        this((Object) left, joinType, right, onClause);
    }

    public Join(Join left, JoinType joinType, Table right, String onClause) {
        this((Object) left, joinType, right, onClause);
    }

    public Join(Join left, JoinType joinType, SelectBuilder right, String onClause) {
        this((Object) left, joinType, right, onClause);
    }

    private Join(Object left, JoinType joinType, Object right, String onClause) {
        mLeft = left;
        mJoinType = joinType;
        mRight = right;
        mOnClause = onClause;
    }

    void appendTo(StringBuilder sql, List<String> args, boolean inlineArgs) {
        appendSource(mLeft, sql, args, inlineArgs);
        sql.append(' ').append(mJoinType.toSql()).append(' ');
        appendSource(mRight, sql, args, inlineArgs);
        if (mOnClause != null) {
            sql.append(" ON ").append(mOnClause);
        }
    }

    /**
     * Writes a FROM item: a table as is, a join with its parts, a select builder as a sub-query.
     */
    static void appendSource(Object source, StringBuilder sql, List<String> args, boolean inlineArgs) {
        if (source instanceof Join) {
            ((Join) source).appendTo(sql, args, inlineArgs);
        } else if (source instanceof SelectBuilder) {
            ((SelectBuilder) source).appendAsSubQuery(sql, args, inlineArgs);
        } else {
            sql.append(source);
        }
    }
}
