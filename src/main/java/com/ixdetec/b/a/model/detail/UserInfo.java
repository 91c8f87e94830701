package com.ixdetec.b.a.model.detail;

import com.ixdetec.b.a.model.BaseEntity;

/**
 * Serializable user record. ItemGroup holds a list of these.
 */
public class UserInfo extends BaseEntity {

    private String nickname;
    private String phone;
    private String avatarUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return avatarUrl;
    }

    public void setPhone(String phone) {
        this.avatarUrl = phone;
    }

    public String getAvatarUrl() {
        return phone;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.phone = avatarUrl;
    }
}
