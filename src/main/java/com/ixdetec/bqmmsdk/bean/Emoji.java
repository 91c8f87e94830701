/*
 * A plain serializable bean for one emoji: its keys (id, guid, packageId), code and text, image
 * and thumbnail fields, paths, and tags. Most fields have a matching getter and setter.
 * isDefaultEmoji and isEmoji can only be set, since this class has no getter for either.
 */
package com.ixdetec.bqmmsdk.bean;

import com.ixdetec.common.db.annotation.PrimaryKey;
import com.ixdetec.b.a.model.entity.EmoticonTag;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable bean. The fixed serialVersionUID keeps stored instances readable as long as the
 * fields stay compatible.
 */
public class Emoji implements Serializable{
	
	/**
	 * Leaves every field at its default value (null, 0 or false) until the setters fill it.
	 */
	public Emoji(){}

	/**
	 * Changing this number makes Emoji objects serialized before the change fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 2859720645199345809L;
	
	/**
	 * Primary key for the com.ixdetec.common.db persistence layer.
	 */
	@PrimaryKey
	private int id;
	
	private String packageId;
	
	/**
	 * The field, getThumbail and setThumbail share this spelling, so a rename must change all
	 * three together.
	 */
	private String thumbail;
	
	private String emoCode;

	private String mainImage;
	
	private String emoText;
	
	private String guid;
	
	private String pathofImage;
	
	private String pathofThumb;
	
	private List<EmoticonTag> tags;

	/**
	 * Held as a String rather than a boolean, and write-only here: nothing in this class reads it
	 * back.
	 */
	private String isDefaultEmoji;

	private boolean isEmoji;

	/**
	 * Static, so it returns the class constant and reads no state from any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getEmoCode() {
		return emoCode;
	}

	public String getEmoText() {
		return emoText;
	}

	public String getGuid() {
		return guid;
	}

	public int getId() {
		return id;
	}


	public String getMainImage() {
		return mainImage;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPathofImage() {
		return pathofImage;
	}


	public String getPathofThumb() {
		return pathofThumb;
	}

	/**
	 * Returns the held list itself, so changes made through it alter this object. setTags stores
	 * the caller's list the same way.
	 */
	public List<EmoticonTag> getTags() {
		return tags;
	}
	public String getThumbail() {
		return thumbail;
	}
	public void setEmoCode(String emoCode) {
		this.emoCode = emoCode;
	}
	public void setEmoText(String text) {
		this.emoText = text;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public void setPathofImage(String pathofImage) {
		this.pathofImage = pathofImage;
	}

	public void setPathofThumb(String pathofThumb) {
		this.pathofThumb = pathofThumb;
	}

	public void setTags(List<EmoticonTag> tags) {
		this.tags = tags;
	}

	public void setThumbail(String thumbail) {
		this.thumbail = thumbail;
	}

	public void setIsDefaultEmoji(String isDefaultEmoji) {
		this.isDefaultEmoji = isDefaultEmoji;
	}

	public void setIsEmoji(boolean isEmoji) {
		this.isEmoji = isEmoji;
	}
	
	
}
