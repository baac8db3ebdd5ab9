/*
 * Serializable record for one product entry: URL, title, recommendation text, tag list, prices
 * kept as strings, image path, seller kind and an id held as text. Accessor names use underscores
 * (getTaobao_id, getCur_price and so on) while the fields are camel case, so callers must use the
 * underscore names.
 */
package com.dormetor.buy.today50off.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Merchandise implements Serializable {
    private String url;
    private String title;
    private String recommendText;
    private ArrayList<String> tags;
    private String curPrice;
    private String originPrice;
    private String imgPath;
    private String kind;
    private String taobaoId;

    public String getTaobao_id() {
        return taobaoId;
    }

    public void setTaobao_id(String taobaoId) {
        this.taobaoId = taobaoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTag() {
        return tags;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecommend_text() {
        return recommendText;
    }

    public void setRecommend_text(String recommendText) {
        this.recommendText = recommendText;
    }

    public String getCur_price() {
        return curPrice;
    }

    public void setCur_price(String curPrice) {
        this.curPrice = curPrice;
    }

    public String getOrigin_price() {
        return originPrice;
    }

    public void setOrigin_price(String originPrice) {
        this.originPrice = originPrice;
    }

    /**
     * Any path not starting with "http" gets a fixed host prefix, and the result is written back
     * into the field. Because the prefixed value then starts with "http", later calls return it
     * unchanged; for example, "a.jpg" is prefixed once only. A null imgPath throws
     * NullPointerException.
     */
    public String getImg_path() {
        if (!imgPath.startsWith("http")) {
            imgPath = "http://img01.shop.example/assets/img/" + imgPath;
        }
        return imgPath;
    }

    public void setImg_path(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * Same mapping as Commodity.getSellerName but without a "tmall" case, so that code gets the
     * default label. A null kind throws NullPointerException from the switch.
     */
    public String getKindString() {
        String kindStr;
        String kind = getKind();
        switch (kind) {
            case "amazon":
                kindStr = "亚马逊";
                break;
            case "jd":
                kindStr = "京东";
                break;
            case "1haodian":
                kindStr = "1号店";
                break;
            default:
                kindStr = "淘宝";
        }
        return kindStr;
    }
}
