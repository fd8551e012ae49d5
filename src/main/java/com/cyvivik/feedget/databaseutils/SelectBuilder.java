package com.cyvivik.feedget.databaseutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SELECT. Used inside a {@link Join} or given to {@link #table(SelectBuilder)}, it becomes
 * the sub-query "(SELECT ...) AS mapTo" and its arguments take their place in the outer query.
 */
public class SelectBuilder extends RequestBuilder {

    private Object mTable;
    private String mAlias;
    private final List<String> mColumns = new ArrayList<String>();
    private String mGroupBy;
    private String mOrderBy;
    private String mLimit;

    public SelectBuilder table(Table table) {
        mTable = table;
        return this;
    }

    public SelectBuilder table(Join join) {
        mTable = join;
        return this;
    }

    public SelectBuilder table(SelectBuilder subQuery) {
        mTable = subQuery;
        return this;
    }

    /**
     * Name of this select when used as a sub-query.
     */
    public SelectBuilder mapTo(String alias) {
        mAlias = alias;
        return this;
    }

    @Override
    public SelectBuilder where(String selection) {
        super.where(selection);
        return this;
    }

    @Override
    public SelectBuilder where(String selection, String... selectionArgs) {
        super.where(selection, selectionArgs);
        return this;
    }

    public SelectBuilder addColumn(String column) {
        mColumns.add(column);
        return this;
    }

    public SelectBuilder addColumns(String[] columns) {
        mColumns.addAll(Arrays.asList(columns));
        return this;
    }

    public SelectBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public SelectBuilder orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * A null or empty limit means no limit.
     */
    public SelectBuilder limit(String limit) {
        mLimit = limit;
        return this;
    }

    /**
     * The SELECT statement alone, without the mapTo alias and with its arguments written as
     * literals, so it can be wrapped as text: new Table("( " + b.toTable() + " ) AS name").
     */
    public String toTable() {
        StringBuilder sql = new StringBuilder();
        appendSelect(sql, null, null, new ArrayList<String>(), true);
        return sql.toString();
    }

    /**
     * Runs the select. The projection replaces the builder's columns when given; sortOrder comes
     * before the builder's own order.
     */
    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        List<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        appendSelect(sql, projection, sortOrder, args, false);
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    void appendAsSubQuery(StringBuilder sql, List<String> args, boolean inlineArgs) {
        sql.append('(');
        appendSelect(sql, null, null, args, inlineArgs);
        sql.append(')');
        if (mAlias != null) {
            sql.append(" AS ").append(mAlias);
        }
    }

    private void appendSelect(StringBuilder sql, String[] projection, String sortOrder, List<String> args,
                              boolean inlineArgs) {
        sql.append("SELECT ");
        if (projection != null && projection.length > 0) {
            sql.append(TextUtils.join(", ", projection));
        } else if (!mColumns.isEmpty()) {
            sql.append(TextUtils.join(", ", mColumns));
        } else {
            sql.append('*');
        }
        sql.append(" FROM ");
        Join.appendSource(mTable, sql, args, inlineArgs);
        appendWhere(sql, args, inlineArgs);
        if (!TextUtils.isEmpty(mGroupBy)) {
            sql.append(" GROUP BY ").append(mGroupBy);
        }
        String orderBy = mOrderBy;
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = TextUtils.isEmpty(mOrderBy) ? sortOrder : sortOrder + ", " + mOrderBy;
        }
        if (!TextUtils.isEmpty(orderBy)) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (!TextUtils.isEmpty(mLimit)) {
            if (inlineArgs) {
                sql.append(" LIMIT ").append(android.database.DatabaseUtils.sqlEscapeString(mLimit));
            } else {
                sql.append(" LIMIT ?");
                args.add(mLimit);
            }
        }
    }
}
