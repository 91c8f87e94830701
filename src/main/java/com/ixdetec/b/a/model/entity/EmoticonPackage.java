package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * An emoticon package as the server describes it, with its tags and its emoticons (variants).
 */
public class EmoticonPackage extends BaseModel {
    /**
     * True for a package of small emojis. Primitive, so it reads false until setIsEmoji(true) is
     * called.
     */
    private boolean isEmoji;
    private String guid;
    private String name;
    private String banner;
    private String intro;
    private String copyright;
    private String author;
    private String chatIcon;
    private String type;
    private String cover;
    /**
     * Primitive, so an unset promotion reads as 0.
     */
    private int promotion;
    /**
     * Like Emoticon tags, these have a setter but no getter here.
     */
    private List<EmoticonTag> tags;
    /**
     * Null until setVariants is called.
     */
    private List<Emoticon> variants;
    /**
     * Starts at -1.0f, which tells an unset download progress apart from a real 0.
     */
    private float downloadProgress = -1.0f;
    /**
     * An Integer, so unlike promotion it stays null when no display order was given.
     */
    private Integer displayOrder;
    /**
     * createTime and updateTime are stored as given. Nothing here orders or checks them.
     */
    private Date createTime;
    private Date updateTime;
    private String recommendPic;
    private String downloadState;

    public int getPromotion() {
        return promotion;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setVariants(List<Emoticon> variants) {
        this.variants = variants;
    }

    public void setIsEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    public String getGuid() {
        return guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setTags(List<EmoticonTag> tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return banner;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setChatIcon(String chatIcon) {
        this.chatIcon = chatIcon;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public List<Emoticon> getVariants() {
        return variants;
    }

    public void setRecommendPic(String recommendPic) {
        this.recommendPic = recommendPic;
    }

    public String getType() {
        return type;
    }

    public String getChatIcon() {
        return chatIcon;
    }

    public String getCover() {
        return cover;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public String getRecommendPic() {
        return recommendPic;
    }

    public boolean isEmoji() {
        return isEmoji;
    }
}
