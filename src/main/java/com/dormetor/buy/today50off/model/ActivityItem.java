/*
 * Plain mutable holder for one activity entry: an integer id, a title, a link URL and a picture
 * link. Each field has one setter and one getter with no checks. Unlike most model types here, it
 * does not implement Serializable.
 */
package com.dormetor.buy.today50off.model;

public class ActivityItem {
    private int activityId;
    private String title;
    private String linkUrl;
    private String pictureLink;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPictureLink(String pictureLink) {
        this.pictureLink = pictureLink;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPictureLink() {
        return pictureLink;
    }

}
