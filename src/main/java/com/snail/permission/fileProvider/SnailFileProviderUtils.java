package com.snail.permission.fileProvider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * <p>把文件转换为可交给其他应用的Uri, 并在intent上授予相应的读写权限.</p>
 */
public class SnailFileProviderUtils {

    /**
     * The manifest declares the FileProvider under the package name plus this suffix.
     */
    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    private SnailFileProviderUtils() {
    }

    /**
     * From Android 7.0 a content:// uri of the app's FileProvider, with read (and, if writeAble,
     * write) access granted to whoever handles the intent; below that a file:// uri.
     *
     * @param context   the context.
     * @param intent    the intent that hands the uri over.
     * @param file      the file.
     * @param writeAble whether the receiver also writes into the file (e.g. a camera output).
     * @return the uri for the file.
     */
    public static Uri getUriForFileWithPermission(Context context, Intent intent, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return uri;
    }
}
