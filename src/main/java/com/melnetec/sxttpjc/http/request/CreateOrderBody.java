/*
 * Order request body; BuyVipActivity fills it with the selected item's id and the pay type value 0
 * or 1.
 */
package com.melnetec.sxttpjc.http.request;

/** 下单：商品id和支付方式 */
public class CreateOrderBody {
    public String productId;
    public int payType;

    public CreateOrderBody(String productId, int payType) {
        this.productId = productId;
        this.payType = payType;
    }
}
