package com.cyvivik.feedget.databaseutils;

/**
 * A table, or any FROM item written as text, with an optional alias.
 */
public class Table {

    private final String mName;
    private final String mAlias;

    public Table(String name) {
        this(name, null);
    }

    public Table(String name, String alias) {
        mName = name;
        mAlias = alias;
    }

    @Override
    public String toString() {
        return mAlias == null ? mName : mName + " AS " + mAlias;
    }
}
