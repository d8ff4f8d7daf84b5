/*
 * Abstract ContentProvider base that only declares a per-thread Boolean flag.
 */
package com.jaldavex.ultraman.wallpapers;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> batchMode = new ThreadLocal<>();

}
