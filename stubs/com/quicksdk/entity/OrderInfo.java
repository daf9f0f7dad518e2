package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the QuickSDK channel SDK (sign-in and billing are not rebuilt here).
 * Keeps each value set under its setter's name, in order, for the log.
 */
public class OrderInfo {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private String cpOrderID;

    public void setCpOrderID(String value) { cpOrderID = value; values.put("cpOrderID", value); }
    public void setGoodsName(String value) { values.put("goodsName", value); }
    public void setCount(int value) { values.put("count", value); }
    public void setAmount(double value) { values.put("amount", value); }
    public void setGoodsID(String value) { values.put("goodsID", value); }
    public void setGoodsDesc(String value) { values.put("goodsDesc", value); }
    public void setPrice(double value) { values.put("price", value); }
    public void setExtrasParams(String value) { values.put("extrasParams", value); }
    public void setCallbackUrl(String value) { values.put("callbackUrl", value); }

    public String getCpOrderID() {
        return cpOrderID;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
