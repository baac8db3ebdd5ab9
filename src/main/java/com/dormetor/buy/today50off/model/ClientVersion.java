/*
 * Serializable record describing a client release: its name, integer version code, display version
 * name, description and download URL. Every field has a plain getter and setter with no
 * validation, so null strings and any int code are stored as given.
 */
package com.dormetor.buy.today50off.model;

import java.io.Serializable;

public class ClientVersion implements Serializable {
    private String name;
    private int versionCode;
    private String versionName;
    private String description;
    private String downloadUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
