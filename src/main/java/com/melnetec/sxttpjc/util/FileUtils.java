/*
 * Helpers that format a byte count as a size label and write a downloaded stream into the app's
 * external files directory.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /** 文件大小，如 1.5MB */
    public static String formatSize(long size) {
        // Examples: 1023 gives 1023B, 1536 gives 1.5KB and 1572864 gives 1.5MB; Locale.US keeps
        // the decimal separator a dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    /** 把下载的内容保存到应用的下载目录，文件名取自url */
    public static File saveFile(Context context, InputStream stream, String url) throws IOException {
        // The file name is the URL's last path segment, so an earlier download with the same name
        // is overwritten.
        File file = new File(context.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
        // The caller's stream is closed here together with the output, even when the copy fails.
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
