/*
 * Generic wrapper for every server reply, with the payload in data.
 */
package com.melnetec.sxttpjc.http;

/** 接口统一返回，code 为 200 时成功 */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return 200 == code;
    }
}
