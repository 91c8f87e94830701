/*
 * An identity-keyed map of upload fields to FileParams, so the same field name can appear more
 * than once. The constructor wraps each name in a new String, and IdentityHashMap compares keys
 * with ==, so fields {"img","img"} produce two entries. Both addParam and put drop a null field or
 * null value and return null for them.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import java.util.IdentityHashMap;

/**
 * 请求文件参数
 *
 */
public class RequestFileParams extends IdentityHashMap<String, RequestFileParams.FileParams> {

    /**
     * 表示原始文件
     */
    public static final int FULL_SIZE = -1;
    /**
     * 表示默认大小文件，200kb
     */
    public static final int DEFAULT_SIZE_KBS = 200;

    /**
     * fields and values are paired by index; a values array shorter than fields throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public RequestFileParams(String[] fields, FileParams[] values) {
        super();
        if (null != fields && null != values) {
            int length = fields.length;
            for (int I = 0; I < length; I++)
                //使用新的字符串对象作为键，使同名字段可重复添加
                addParam(new String(fields[I]), values[I]);
        }
    }

    /**
     * Returns the previous value for this exact key object, which is null for a freshly created
     * String key.
     */
    public FileParams addParam(String field, FileParams fileParams) {
        if (null != field && null != fileParams)
            return super.put(field, fileParams);
        return null;
    }

    @Override
    public FileParams put(String key, FileParams value) {
        return addParam(key, value);
    }

    /**
     * 文件参数信息类
     * 包含文件路径、Bitmap格式文件、文件大小
     */
    public static class FileParams {
        private final String path;
        private final Bitmap bitmap;
        private final long sizeKbs;

        /**
         * Uses FULL_SIZE, -1, as the size.
         */
        public FileParams(String path) {
            this(path, FULL_SIZE);
        }

        public FileParams(String path, int sizeKbs) {
            this(path, null, sizeKbs);
        }

        /**
         * 构造函数，可初始化文件路径、Bitmap格式图片、文件大小
         */
        public FileParams(String path, Bitmap bitmap, long sizeKbs) {
            this.path = path;
            this.bitmap = bitmap;
            this.sizeKbs = sizeKbs;
        }


        public String getPath() {
            return path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public long getSizeKbs() {
            return sizeKbs;
        }

        @Override
        public String toString() {
            return "Filepath:" + path + "\tBitmap:" + bitmap + "\tSizeKbs:" + sizeKbs;
        }
    }

}
