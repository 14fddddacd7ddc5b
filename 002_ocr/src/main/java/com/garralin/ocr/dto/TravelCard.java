/*
 * Fields read from a recognised travel card image, all held as text. The OCR tests show each field
 * is either the whole recognised line or just its value when the short form is requested.
 */
package com.garralin.ocr.dto;

/**
 * 行程卡识别结果
 */
public class TravelCard {
    /**
     * 行程卡颜色
     */
    private String color;
    private String phone;
    /**
     * 更新时间
     */
    private String date;
    /**
     * 到达或途经的地点
     */
    private String via;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }
}
