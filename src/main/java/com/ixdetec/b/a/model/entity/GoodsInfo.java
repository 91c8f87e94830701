package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * Goods item with catalogue fields, a gallery of attachments and its Emoticon variants.
 */
public class GoodsInfo extends BaseModel {
    /**
     * Primitive, so an item reads as not on sale until setOnSale(true) is called.
     */
    private boolean onSale;
    private String name;
    private String code;
    private String category;
    private String unit;
    private String spec;
    private String model;
    private String origin;
    private String keywords;
    private String remark;
    /**
     * Primitive, so an unset sort order reads as 0.
     */
    private int sortOrder;
    /**
     * Like Emoticon tags, gallery has a setter but no getter here.
     */
    private List<EmoticonTag> gallery;
    /**
     * Null until setVariants is called.
     */
    private List<Emoticon> variants;
    /**
     * Starts at -1.0f, which tells an unset weight apart from a real 0.
     */
    private float weight = -1.0f;
    /**
     * An Integer, so unlike sortOrder it stays null when no stock was given.
     */
    private Integer stock;
    /**
     * startDate and endDate are stored as given. Nothing here orders or checks them.
     */
    private Date startDate;
    private Date endDate;
    private String summary;
    private String barcode;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setVariants(List<Emoticon> variants) {
        this.variants = variants;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setGallery(List<EmoticonTag> gallery) {
        this.gallery = gallery;
    }

    public String getCode() {
        return code;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpec() {
        return spec;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getStock() {
        return stock;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public List<Emoticon> getVariants() {
        return variants;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getOrigin() {
        return origin;
    }

    public String getRemark() {
        return remark;
    }

    public String getBarcode() {
        return barcode;
    }

    public float getWeight() {
        return weight;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isOnSale() {
        return onSale;
    }
}
