/*
 * Resolves an image Uri from the picker to a filesystem path. Document Uris are handled by
 * provider authority: external storage builds the path directly, while downloads and media look
 * the item up and read its data column through getDataColumn. Plain content Uris are queried
 * directly, and file Uris return their path. Anything else, including non-primary volumes or an
 * unknown media type, gives null.
 */
package com.obbera.oneschool.base.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 4.4 以后相册返回的 uri 转为文件路径
 */
public class KitkatGetImageUtil {

    public static String getPath(Activity activity, Uri uri) {
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:rest, e.g. image:42 or primary:DCIM/a.jpg; split[0]
            // is the type and split[1] the rest.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped; other volumes fall through to null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if ("raw".equals(split[0])) {
                    // A raw: id carries the path itself, and substring(4) drops the four-character
                    // prefix.
                    return docId.substring(4);
                }
                try {
                    // Otherwise the id must be a number, which becomes the row id in the public
                    // downloads table; a non-numeric id gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    return getDataColumn(activity, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon is passed as the _id selection argument in the chosen
                // media table. With an unrecognised type, contentUri stays null and getDataColumn
                // returns null.
                return getDataColumn(activity, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(activity, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Only the data column is requested, and no sort order is given because only the first
            // row is read.
            cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no such column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            // The cursor is closed on every path, including a throw from the query or from the
            // column lookup.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
