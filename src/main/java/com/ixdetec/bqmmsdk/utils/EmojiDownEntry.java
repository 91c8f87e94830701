/*
 * Mutable holder for one package download, filled through setters and read by observers. The
 * status is a public field that is set directly.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.b.a.model.entity.EmoticonPackage;

/**
 * One package download: the package, its progress in files (progress of total_size) and its status.
 */
public class EmojiDownEntry {

    /**
     * Lifecycle of one download: still running, failed or finished.
     */
    public enum DownLoadStatus {
        DOWNLOADING, FAIL, DONE
    }

    public DownLoadStatus status;
    private EmoticonPackage emoticonPackage;
    private String name;
    /**
     * Count of files finished so far, read against total_size. Nothing here keeps it within that
     * total.
     */
    private int progress;
    private int total_size;
    /**
     * Kept as a String, not a boolean, and this class gives its values no meaning.
     */
    private String isDefaultPackage;

    public EmoticonPackage getEmoticonPackage() {
        return emoticonPackage;
    }

    public void setEmoticonPackage(EmoticonPackage emoticonPackage) {
        this.emoticonPackage = emoticonPackage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal_size() {
        return total_size;
    }

    public void setTotal_size(int total_size) {
        this.total_size = total_size;
    }

    public String getIsDefaultPackage() {
        return isDefaultPackage;
    }

    public void setIsDefaultPackage(String isDefaultPackage) {
        this.isDefaultPackage = isDefaultPackage;
    }
}
