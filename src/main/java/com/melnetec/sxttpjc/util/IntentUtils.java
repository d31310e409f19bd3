/*
 * Builds an intent that installs an APK file, and opens links in a viewing app.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melnetec.sxttpjc.App;

import java.io.File;

public class IntentUtils {

    /** 安装apk的intent，文件不存在时为 null */
    public static Intent getInstallIntent(File file, String authority) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The authority must match a FileProvider declared by the app; a content URI is used
        // because other apps cannot read a plain file path.
        Uri uri = FileProvider.getUriForFile(App.getInstance(), authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the URI, and NEW_TASK allows starting the intent
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** 用浏览器打开链接，链接为空时不处理 */
    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
