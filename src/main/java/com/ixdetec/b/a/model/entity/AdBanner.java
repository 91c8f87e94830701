package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * An ad banner with its name, code, times and packages. Equality is decided by guid alone.
 */
public class AdBanner extends BaseModel {
    private String guid;
    private Date createTime;
    private Date updateTime;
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

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setPackages(List<EmoticonPackage> packages) {
        this.packages = packages;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public List<EmoticonPackage> getPackages() {
        return packages;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        // Final, so subclasses can't change it. Two banners without a guid are equal, as their
        // hash codes are.
        return (obj instanceof AdBanner) && (getGuid() == null ? ((AdBanner) obj).getGuid() == null
                : getGuid().equals(((AdBanner) obj).getGuid()));
    }

    @Override
    public final int hashCode() {
        return guid == null ? 0 : guid.hashCode();
    }
}
