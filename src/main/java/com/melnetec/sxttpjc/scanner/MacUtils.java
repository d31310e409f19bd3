/*
 * MAC helpers: isValidMac filters ARP entries, and isDangerousMac matches the first three octets
 * against a fixed vendor prefix list.
 */
package com.melnetec.sxttpjc.scanner;

import java.util.Arrays;
import java.util.List;

public class MacUtils {

    // 常见摄像头厂商的mac地址前缀
    private static final List<String> CAMERA_MAKER_PREFIXES = Arrays.asList(
            "44:19:B6", "C0:56:E3", "BC:AD:28", "4C:BD:8F", // 海康威视
            "3C:EF:8C", "90:02:A9", "E0:50:8B", // 大华
            "28:57:BE", "A0:BD:1D" // 萤石 / 乐橙
    );

    /** null 和全零地址无效，其余（包括空串）有效 */
    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        // Removes zeros, colons and dashes, and accepts the address if anything is left; for
        // example "AB:00:00:00:00:00" leaves "AB" and passes.
        return mac.isEmpty() || !mac.replaceAll("[0:\\-]", "").isEmpty();
    }

    /** mac地址的厂商前缀属于摄像头厂商 */
    public static boolean isDangerousMac(String mac) {
        if (mac == null || mac.length() < 8) {
            return false;
        }
        // Normalises the prefix before lookup, so "bc-ad-28-11-22-33" becomes "BC:AD:28" and
        // matches.
        return CAMERA_MAKER_PREFIXES.contains(mac.substring(0, 8).replace('-', ':').toUpperCase());
    }
}
