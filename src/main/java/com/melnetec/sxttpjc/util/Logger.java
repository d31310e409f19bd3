/*
 * Thin console logger: logInfo prints to standard output only when the App instance reports debug
 * mode, while logError always writes to standard error.
 */
package com.melnetec.sxttpjc.util;

import com.melnetec.sxttpjc.App;

import java.util.LinkedList;

public class Logger {

    private static LinkedList<String> deviceIds = new LinkedList<>();
    static {
        deviceIds.add("860000000000001");
        deviceIds.add("350000000000002");
    }

    public static void logIfDebug(String prefix, String content) {
        // Any exception thrown while checking the flag or printing is swallowed, and nothing is
        // printed.
        try {
            if (App.getInstance().isDebug()) {
                System.out.println(prefix + content);
            }
        } catch (Exception e) {

        }
    }

    public static void logError(String content) {
        System.err.println(content);
    }

    public static void logInfo(String content) {
        logIfDebug("【LOG】 ", content);
    }

}
