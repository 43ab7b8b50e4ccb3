/*
 * Maps a Uri from a picker to a file system path for code that needs a File. Document Uris are
 * dispatched by provider authority and other Uris by scheme. Every content lookup goes through
 * getDataColumn, which reads the MediaStore _data column.
 */
package com.dorvivia.drawpanel.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * File path of a picked Uri: file Uris give their path; content Uris the MediaStore _data
     * column; document Uris of the external storage, downloads and media providers are resolved
     * too. Null when no path is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // Document Uris also use the content scheme, so they are checked first; otherwise they
        // would reach the plain content query below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The id is "volume:relative path", and limit 2 keeps any colons inside the path.
                // For example, "primary:DCIM/a.jpg" gives the external storage dir +
                // "/DCIM/a.jpg"; other volumes give null.
                String[] split = docId.split(":", 2);
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries a full path after the prefix: "raw:/sdcard/Download/a.pdf"
                // gives "/sdcard/Download/a.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Any other id is taken as a numeric row id on the public downloads Uri; an id
                // that is not a number gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // An id such as "image:42" picks the table by its type, and the part after the
                // colon is matched against _id.
                String[] split = docId.split(":", 2);
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return split.length > 1 ? getDataColumn(context, contentUri, "_id=?", new String[]{split[1]}) : null;
            }
            return null;
        }
        // A Uri without a scheme is treated as a plain path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        // try-with-resources closes the cursor and accepts a null one. Only the first row is read.
        // A RuntimeException from the query, such as a SecurityException, is printed and gives
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex is -1 when the provider has no _data column.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
