/*
 * Plain holder for membership status and its end date string.
 */
package com.melnetec.sxttpjc.model;

public class UserData {
    public boolean isVip;
    public String vipEndDate;
}
