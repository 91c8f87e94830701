package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.List;

/**
 * One variant of a GoodsInfo, with sku, title, description, colour, brand and cover image.
 */
public class ProductInfo extends BaseModel {
    private String sku;
    private String title;
    private String description;
    /**
     * Images have a setter but no getter here, so they can only be filled in.
     */
    private List<EmoticonTag> images;
    private String color;
    private String brand;
    /**
     * The cover URL is kept separately from the images list.
     */
    private String coverUrl;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setImages(List<EmoticonTag> images) {
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
