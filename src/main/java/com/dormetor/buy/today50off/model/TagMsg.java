/*
 * Server reply carrying a list of tag strings, exposed read-only.
 */
package com.dormetor.buy.today50off.model;

import java.util.ArrayList;

public class TagMsg extends ServerMsg {

    private ArrayList<String> tags;

    public ArrayList<String> getTags() {
        return tags;
    }

}
