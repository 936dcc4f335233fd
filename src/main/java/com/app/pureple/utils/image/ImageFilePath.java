/*
 * Resolves a uri to a file system path by its scheme alone; the only thing it opens is the
 * MediaStore query for content uris.
 */
package com.app.pureple.utils.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.app.pureple.utils.Utility;

public class ImageFilePath {

    /**
     * The file path behind a file uri, or the MediaStore DATA column of a content uri; null for
     * anything else.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Compared with equals on the constant, so a uri with no scheme falls through to null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return Utility.getRealPathFromURI(context, uri);
        }
        return null;
    }
}
