package com.torsavik.cosmetology.bean;

/**
 * One chart point: s is the date label on the x axis, f the value.
 */
public class MyBean {

    private String s;
    private float f;

    public MyBean(String s, float f) {
        this.s = s;
        this.f = f;
    }

    public String getS() {
        return s;
    }

    public float getF() {
        return f;
    }
}
