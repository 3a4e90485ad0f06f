package com.lantetor.xiaomei.bean;

/**
 * A recommended route row; the recommendation list only holds these and reads nothing from them.
 */
public class RouteDataBean {
}
