/*
 * Adds one string data value to the message and code inherited from CommonResp.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

/**
 * 客户信息--新增--响应
 */
public class ClientInfoAddResp extends CommonResp implements Serializable {
    public String data;
}
