/*
 * A single public array of six category labels that callers read directly, with no copy made on
 * access.
 */
package com.dormetor.buy.today50off;

/**
 * 服务器标签未取到时使用的默认分类
 */
public class Categories {

    public static final String[] categories = {"新进", "活动", "女装", "男装", "居家", "美食"};
}
