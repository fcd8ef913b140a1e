/*
 * Declares a content provider that holds no data: query, getType and insert answer null, and
 * delete and update report zero rows. Its only content is a fixed authority string, which a static
 * getter returns so callers need no provider instance.
 */
package com.telbero.android.controller.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The app's content provider. It holds no rows; its authority is part of the app's config.
 */
public class SGClientContentProvider extends ContentProvider {
    public static String getAuthority() {
        return "com.telbero.android.app11138.provider";
    }

    /**
     * Returning true tells the system the provider loaded, since there is nothing to set up.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
