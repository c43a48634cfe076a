/*
 * Serializable record of a user's profile and login state: names, head image URL, phone, password,
 * sex, ID card value, address region and code, address detail, ew code value and URL, and a user
 * type description. toString prints every field.
 */
package com.ky.manage.model;

import java.io.Serializable;

public class LoginUserInfo implements Serializable {
    /**
     * Every string field starts empty rather than null, so reads and concatenation give "" instead
     * of throwing or printing "null".
     */
    public String userName = "";
    public String nickName = "";
    public String userHeadUrl = "";
    public String phone = "";
    public String pwd = "";
    public String sex = "";
    public String idCardValue = "";
    public String addressRegion = "";
    public String addressRegionCode = "";
    public String addressDetail = "";
    public String ewCodeValue = "";
    public String ewCodeUrl = "";
    public String userTypeDesc = "";
    /**
     * Defaults to false with the no-arg constructor; only the one-argument constructor sets it at
     * creation.
     */
    public boolean isLogin;

    public LoginUserInfo(){}
    public LoginUserInfo(boolean isLogin) {
        this.isLogin = isLogin;
    }

    @Override
    public String toString() {
        return "LoginUserInfo{" +
                "userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userHeadUrl='" + userHeadUrl + '\'' +
                ", phone='" + phone + '\'' +
                ", pwd='" + pwd + '\'' +
                ", sex='" + sex + '\'' +
                ", idCardValue='" + idCardValue + '\'' +
                ", addressRegion='" + addressRegion + '\'' +
                ", addressRegionCode='" + addressRegionCode + '\'' +
                ", addressDetail='" + addressDetail + '\'' +
                ", ewCodeValue='" + ewCodeValue + '\'' +
                ", ewCodeUrl='" + ewCodeUrl + '\'' +
                ", userTypeDesc='" + userTypeDesc + '\'' +
                ", isLogin=" + isLogin +
                '}';
    }
}
