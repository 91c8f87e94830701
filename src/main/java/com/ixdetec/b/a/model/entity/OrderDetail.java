package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * Order record with buyer, address, times and goods. Equality is decided by orderId alone.
 */
public class OrderDetail extends BaseModel {
    private String orderId;
    private Date createTime;
    private Date payTime;
    private String address;
    private List<EmoticonPackage> goods;
    private String buyerName;
    private Boolean paid;

    public String getOrderId() {
        return orderId;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setGoods(List<EmoticonPackage> goods) {
        this.goods = goods;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<EmoticonPackage> getGoods() {
        return goods;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public final boolean equals(Object obj) {
        // Final, so subclasses can't change it. The other object's orderId must be set, because
        // its equals is the one called.
        return (obj instanceof OrderDetail) && ((OrderDetail) obj).getOrderId().equals(getOrderId());
    }

    @Override
    public final int hashCode() {
        return orderId == null ? 0 : orderId.hashCode();
    }
}
