package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.List;

/**
 * Shorter order record without times. Equality is decided by orderNo alone.
 */
public class OrderSummary extends BaseModel {
    private String orderNo;
    private String address;
    private List<EmoticonPackage> goods;
    private String buyerName;
    private Boolean paid;

    public String getOrderNo() {
        return orderNo;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setGoods(List<EmoticonPackage> goods) {
        this.goods = goods;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public List<EmoticonPackage> getGoods() {
        return goods;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public final boolean equals(Object obj) {
        // Final, so subclasses can't change it. The other summary's orderNo must be set, because
        // its equals is the one called.
        return (obj instanceof OrderSummary) && ((OrderSummary) obj).getOrderNo().equals(getOrderNo());
    }

    @Override
    public final int hashCode() {
        return orderNo == null ? 0 : orderNo.hashCode();
    }
}
