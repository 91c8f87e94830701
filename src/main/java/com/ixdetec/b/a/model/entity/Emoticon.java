package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.List;

/**
 * One emoticon of an EmoticonPackage's variants, with guid, text, thumbnail, main image, code and
 * the guid of its package.
 */
public class Emoticon extends BaseModel {
    private String guid;
    private String emoText;
    private String thumbnail;
    /**
     * Tags have a setter but no getter here, so they can only be filled in.
     */
    private List<EmoticonTag> tags;
    private String mainImage;
    private String emoCode;
    /**
     * The guid of the package the emoticon belongs to.
     */
    private String packageId;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTags(List<EmoticonTag> tags) {
        this.tags = tags;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
