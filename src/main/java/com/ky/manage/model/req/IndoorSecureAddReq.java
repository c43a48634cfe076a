/*
 * Fields for adding an indoor inspection device record: client contact, brand, address, meter
 * number, email and stove code, all plain strings with no defaults.
 */
package com.ky.manage.model.req;

import java.io.Serializable;

/**
 * 室内安检--设备信息--新增——请求
 */
public class IndoorSecureAddReq implements Serializable {
    // 客户名称
    public String clientName;
    // 客户电话
    public String clientTel;
    // 品牌名称
    public String brandName;
    // 地址/编号
    public String address;
    // 详细地址 --地址/楼号/单元号/门牌
    public String detailedAddress;
    // 表号Id
    public String numberId;
    // 邮箱
    public String email;
    // 炉具编号
    public String furnaceCode;

    /**
     * Prints every field with strings in single quotes, so a null clientTel prints as
     * clientTel='null', which looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "IndoorSecureAddReq{" +
                "clientName='" + clientName + '\'' +
                ", clientTel='" + clientTel + '\'' +
                ", brandName='" + brandName + '\'' +
                ", address='" + address + '\'' +
                ", detailedAddress='" + detailedAddress + '\'' +
                ", numberId='" + numberId + '\'' +
                ", email='" + email + '\'' +
                ", furnaceCode='" + furnaceCode + '\'' +
                '}';
    }
}
