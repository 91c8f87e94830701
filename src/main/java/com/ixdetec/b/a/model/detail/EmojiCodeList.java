package com.ixdetec.b.a.model.detail;

import com.ixdetec.b.a.model.BaseEntity;

import java.util.List;

/**
 * The emoji codes of a code request, sent as "codes".
 */
public class EmojiCodeList extends BaseEntity {

    private List<String> codes;

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
