package com.ixdetec.b.a.model.entity;

import com.ixdetec.b.a.model.BaseModel;

/**
 * An access token and its lifetime in seconds (expiresIn), as TokenCallback reads them.
 */
public class AccessToken extends BaseModel {
    private String token;
    private Integer expiresIn;

    public String getToken() {
        return token;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }
}
