/*
 * Serializable record for one discounted product: text fields for title, recommendation, links,
 * seller code, coupon and ids, a keyword list, and two prices as doubles. Setters and getters
 * store and return values unchanged. The only logic is getSellerName, which turns the stored
 * seller code into a Chinese display label. Ids are kept as strings, so leading zeros survive.
 */
package com.dormetor.buy.today50off.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Commodity implements Serializable {
    private String status;
    private String title;
    private String recommendation;
    private String purchaseLink;
    private String pictureLink;
    private String seller;
    /**
     * Stored and returned by reference, so a caller that changes the list obtained from
     * getKeywords also changes this object's keywords.
     */
    private ArrayList<String> keywords;
    /**
     * Prices are plain doubles with no currency or rounding applied here, and nothing checks that
     * discountPrice is below originalPrice.
     */
    private double discountPrice;
    private double originalPrice;
    private String commodityId;
    private String commodityItemNo;
    private String coupon;
    private String couponLink;

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getCouponLink() {
        return couponLink;
    }

    public void setCouponLink(String couponLink) {
        this.couponLink = couponLink;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getPurchaseLink() {
        return purchaseLink;
    }

    public String getPictureLink() {
        return pictureLink;
    }

    public String getSeller() {
        return seller;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityItemNo() {
        return commodityItemNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public void setPurchaseLink(String purchaseLink) {
        this.purchaseLink = purchaseLink;
    }

    public void setPictureLink(String pictureLink) {
        this.pictureLink = pictureLink;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityItemNo(String commodityItemNo) {
        this.commodityItemNo = commodityItemNo;
    }

    /**
     * Matches the seller code exactly and case-sensitively. Four known codes get their own label,
     * and anything else, such as "Tmall" or an empty string, falls to the default label. A null
     * seller throws NullPointerException from the String switch, so the seller must be set first.
     */
    public String getSellerName() {
        String sellerName;
        String seller = getSeller();
        switch (seller) {
            case "amazon":
                sellerName = "亚马逊";
                break;
            case "jd":
                sellerName = "京东";
                break;
            case "1haodian":
                sellerName = "1号店";
                break;
            case "tmall":
                sellerName = "天猫";
                break;
            default:
                sellerName = "淘宝";
        }
        return sellerName;
    }
}
