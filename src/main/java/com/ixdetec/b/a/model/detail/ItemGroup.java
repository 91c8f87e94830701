package com.ixdetec.b.a.model.detail;

import com.ixdetec.b.a.model.BaseEntity;

import java.util.List;

/**
 * A titled group of EmojiUsage entries. items stays null until setItems is called.
 */
public class ItemGroup extends BaseEntity {

    private String title;
    private List<EmojiUsage> items;

    public List<EmojiUsage> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<EmojiUsage> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

}
