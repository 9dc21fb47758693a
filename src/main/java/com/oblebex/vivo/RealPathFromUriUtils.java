/*
 * Resolves an image URI to a file-system path by checking its form in order: file scheme, then
 * document URI, then plain content scheme. Each content case queries the MediaStore data column
 * through getDataColumn.
 */
package com.oblebex.vivo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathFromUriUtils {

    /**
     * The file path of a picked image: a file:// URI's path, the data column of a MediaStore
     * content URI, or of the image that a media provider document URI ("image:<id>") names.
     * Returns null when the URI points to no known file.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Documents from any other provider give null, with no query.
            if (!"com.android.providers.media.documents".equals(uri.getAuthority())) {
                return null;
            }
            // Takes the part after the first colon, so "image:42" gives "42"; an id with no colon
            // throws ArrayIndexOutOfBoundsException.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // A null cursor or an empty result falls through to null, and try-with-resources
            // closes the cursor either way.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
