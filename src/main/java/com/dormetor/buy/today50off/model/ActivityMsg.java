/*
 * Server reply type that adds a list of ActivityItem entries to the status, message and record
 * count it inherits through ServerMsg.
 */
package com.dormetor.buy.today50off.model;

import java.util.ArrayList;

public class ActivityMsg extends ServerMsg {
    private ArrayList<ActivityItem> activities;

    public ArrayList<ActivityItem> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityItem> activities) {
        this.activities = activities;
    }
}
