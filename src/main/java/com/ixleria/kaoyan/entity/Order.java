/*
 * Turns a JSON text into a page of orders plus page and count totals via Gson, with each entry of
 * z_data read into an OrderItem.
 */
package com.ixleria.kaoyan.entity;

import com.google.gson.Gson;

import java.util.List;

public class Order {

    public int pageSize;
    public int pageNo;
    public int status;
    public float totalCount;
    public float totalPageCount;
    public int noPayCount;
    public int closeCount;
    public List<OrderItem> z_data;


    /**
     * Gson maps JSON keys to field names exactly, so keys like z_data and can_pay must match; null
     * input returns null.
     */
    public static Order parseOrder(String json) {
        Gson gson = new Gson();
        Order order = gson.fromJson(json, Order.class);
        return order;
    }

    public static class OrderItem {
        public String orderNo;
        public String createTime;
        public String productDisplayNames;
        public float price;
        public String productNames;
        public String can_pay;
        public String status;
        public String encrypt_orderNo;
        public String statusDesc;
        public String can_cancel;
        public String detailUrl; //支付链接
    }
}
