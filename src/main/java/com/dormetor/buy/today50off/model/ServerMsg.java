/*
 * Adds a long total record count, read only through its getter, to BaseMsg.
 */
package com.dormetor.buy.today50off.model;

public class ServerMsg extends BaseMsg {
    private long totalRecords;

    public long getTotalRecords() {
        return totalRecords;
    }

}
