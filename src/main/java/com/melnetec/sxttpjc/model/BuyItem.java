/*
 * Membership product from the server. Prices use BigDecimal to avoid floating-point rounding, and
 * only defaultSelected equal to 1 marks the preselected item.
 */
package com.melnetec.sxttpjc.model;

import java.math.BigDecimal;
import java.util.List;

/** 会员商品 */
public class BuyItem {
    public String id;
    public String title;
    public BigDecimal price;
    public BigDecimal marketPrice;
    public String leftTag;
    public String rightTag;
    public String position;
    public List<String> tags;
    public int defaultSelected;

    public boolean isDefaultSelected() {
        return 1 == defaultSelected;
    }
}
