/*
 * Holds one parsed server reply: a numeric code, a message, and either one payload of type T or a
 * list of them. The callbacks check the code before using it.
 */
package com.ixdetec.b.a.model;

import java.io.Serializable;
import java.util.List;

public class ApiResponse<T> implements Serializable {
    private Integer code;
    private String message;
    private T data;
    private List<T> list;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        // A missing message reads as an empty string, never null.
        return message == null ? "" : message;
    }

    public T getData() {
        return data;
    }

    public List<T> getList() {
        return list;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
