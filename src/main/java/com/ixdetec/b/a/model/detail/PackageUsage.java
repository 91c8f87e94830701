package com.ixdetec.b.a.model.detail;

import com.ixdetec.b.a.model.BaseEntity;

import java.util.List;

/**
 * The emoji usages of one package, keyed by its id. usages stays null until setUsages is called.
 */
public class PackageUsage extends BaseEntity {

    private String packageId;
    private List<EmojiUsage> usages;

    public List<EmojiUsage> getUsages() {
        return usages;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setUsages(List<EmojiUsage> usages) {
        this.usages = usages;
    }

    public String getPackageId() {
        return packageId;
    }

}
