package com.ixdetec.b.a.model.detail;

import com.ixdetec.b.a.model.BaseEntity;

import java.util.List;

/**
 * Serializable holder for a list of tag strings.
 */
public class TagList extends BaseEntity {

    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
