package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

/**
 * Titled URL, used for ProductInfo images and the GoodsInfo gallery.
 */
public class Attachment extends BaseModel {
    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
