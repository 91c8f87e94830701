package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

/**
 * TokenCallback reads label as the access token and price as its lifetime in seconds.
 */
public class PriceInfo extends BaseModel {
    private String label;
    private Integer price;

    public String getLabel() {
        return label;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getPrice() {
        return price;
    }
}
