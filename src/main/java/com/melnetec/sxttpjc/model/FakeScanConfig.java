/*
 * Ranges for locally generated scan counts. createDefault sets the scan time and two of the three
 * ranges, and leaves suspiciousMinNum and suspiciousMaxNum at the int default of 0.
 */
package com.melnetec.sxttpjc.model;

/** 非Wi-Fi环境下本地模拟扫描的配置 */
public class FakeScanConfig {
    // 扫描耗时（秒）
    public int scanProgress;
    public int securityMinNum;
    public int securityMaxNum;
    public int unknownMinNum;
    public int unknownMaxNum;
    public int suspiciousMinNum;
    public int suspiciousMaxNum;

    public static FakeScanConfig createDefault() {
        FakeScanConfig config = new FakeScanConfig();
        config.scanProgress = 5;
        config.securityMinNum = 2;
        config.securityMaxNum = 5;
        config.unknownMinNum = 1;
        config.unknownMaxNum = 3;
        return config;
    }
}
