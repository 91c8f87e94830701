/*
 * Holds the stored record of one downloaded emoji package: identity, display texts, image fields,
 * dates, display order, promotion and flags. Each field has a plain getter and setter, except
 * ishaddown, which can only be set. The flags use mixed types: isDefaultPackage and tab_type are
 * Strings, while ishaddown and is_emoji are booleans.
 */
package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.common.db.annotation.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

/**
 * A downloaded package (DB entity). tab_type marks the keyboard's own tabs: "0" is the recommend
 * tab, other values or null an emoji page.
 */
public class EmojiPackage implements Serializable {

	/**
	 * Primary key for the com.ixdetec.common.db layer; as an int it reads 0 until set.
	 */
	@PrimaryKey
	private int id;
	private String guid;
	private String name;
	private String author;
	private String banner;
	private String chatIcon;
	private String pathofchatIcon;
	private String copyright;
	private String cover;
	private String intro;
	private String type;
	private String recommend_pic;
	/**
	 * The getters return these Date objects themselves, so changing a returned Date also changes
	 * this package.
	 */
	private Date createtime;
	private Date updatetime;
	/**
	 * Boxed Integer, so an unset order is null, and unboxing it to int without a check throws
	 * NullPointerException.
	 */
	private Integer displayOrder;
	/**
	 * Primitive int, so an unset promotion reads as 0, unlike displayOrder.
	 */
	private int promotion;
	private String isDefaultPackage;
	private boolean ishaddown;
	private boolean is_emoji;
	private String tab_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getChatIcon() {
		return chatIcon;
	}

	public void setChatIcon(String chatIcon) {
		this.chatIcon = chatIcon;
	}

	public String getPathofchatIcon() {
		return pathofchatIcon;
	}

	public void setPathofchatIcon(String pathofchatIcon) {
		this.pathofchatIcon = pathofchatIcon;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecommend_pic() {
		return recommend_pic;
	}

	public void setRecommend_pic(String recommend_pic) {
		this.recommend_pic = recommend_pic;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getPromotion() {
		return promotion;
	}

	public void setPromotion(int promotion) {
		this.promotion = promotion;
	}

	public String getIsDefaultPackage() {
		return isDefaultPackage;
	}

	public void setIsDefaultPackage(String isDefaultPackage) {
		this.isDefaultPackage = isDefaultPackage;
	}

	/**
	 * ishaddown has no getter in this class, so nothing here reads it back once it is set.
	 */
	public void setIshaddown(boolean ishaddown) {
		this.ishaddown = ishaddown;
	}

	/**
	 * PackageListClickListener copies this flag into EmoticonPackage.setIsEmoji when it opens the
	 * detail screen.
	 */
	public boolean is_emoji() {
		return is_emoji;
	}

	public void setIs_emoji(boolean is_emoji) {
		this.is_emoji = is_emoji;
	}

	public String getTab_type() {
		return tab_type;
	}

	public void setTab_type(String tab_type) {
		this.tab_type = tab_type;
	}
}
