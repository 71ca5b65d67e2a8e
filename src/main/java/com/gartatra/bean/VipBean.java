package com.gartatra.bean;

/**
 * checkUser's answer (Gson): status 1 for a member.
 */
public class VipBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
