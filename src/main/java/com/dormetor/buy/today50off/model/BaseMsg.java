/*
 * Base for every server reply: a text message and an integer status, both exposed only through
 * getters.
 */
package com.dormetor.buy.today50off.model;

import java.io.Serializable;

public class BaseMsg implements Serializable {
    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

}
