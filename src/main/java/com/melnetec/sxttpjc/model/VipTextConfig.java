/*
 * Has no fields; createDefault returns a new empty instance.
 */
package com.melnetec.sxttpjc.model;

/** 会员文案配置 */
public class VipTextConfig {

    public static VipTextConfig createDefault() {
        return new VipTextConfig();
    }
}
