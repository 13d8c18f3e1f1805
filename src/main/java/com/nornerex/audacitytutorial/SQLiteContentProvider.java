package com.nornerex.audacitytutorial;

import android.content.ContentProvider;

/**
 * Base ContentProvider for SQLite databases.
 */
public abstract class SQLiteContentProvider extends ContentProvider {
    /**
     * Per-thread flag indicating whether a transaction is in progress.
     */
    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
}
