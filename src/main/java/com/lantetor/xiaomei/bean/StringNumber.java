package com.lantetor.xiaomei.bean;

/**
 * A text with a number, e.g. a destination with its days or a recommendation with its percentage.
 */
public class StringNumber {
    private String text;
    private int num;

    public StringNumber() {
    }

    public StringNumber(String text, int num) {
        this.text = text;
        this.num = num;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
