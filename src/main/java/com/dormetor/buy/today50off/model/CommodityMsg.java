/*
 * Server reply type that adds a list of Commodity entries to the status, message and record count
 * it inherits through ServerMsg.
 */
package com.dormetor.buy.today50off.model;

import java.util.ArrayList;

public class CommodityMsg extends ServerMsg {
    private ArrayList<Commodity> commodities;

    public ArrayList<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(ArrayList<Commodity> commodities) {
        this.commodities = commodities;
    }
}
