package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.List;

/**
 * An emoji category with its packages. Equality is decided by guid alone.
 */
public class EmoticonCategory extends BaseModel {
    private String guid;
    private String code;
    private List<EmoticonPackage> packages;
    private String name;
    private Boolean active;

    public String getGuid() {
        return guid;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setPackages(List<EmoticonPackage> packages) {
        this.packages = packages;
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

    public List<EmoticonPackage> getPackages() {
        return packages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        // Final, so subclasses can't change it. The other category's guid must be set, because
        // its equals is the one called.
        return (obj instanceof EmoticonCategory) && ((EmoticonCategory) obj).getGuid().equals(getGuid());
    }

    @Override
    public final int hashCode() {
        return guid == null ? 0 : guid.hashCode();
    }
}
