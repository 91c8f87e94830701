package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

/**
 * Tag of an emoticon or a package: its guid and its label. Used for the tags of an Emoticon and
 * of an EmoticonPackage.
 */
public class EmoticonTag extends BaseModel {
    private String guid;
    private String label;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
