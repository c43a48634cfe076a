/*
 * Publish fields shared by the accident, training and publicity request classes, which all extend
 * this one; none has a default value.
 */
package com.ky.manage.model.req;

import java.io.Serializable;

/**
 * 应急事件--发布--请求
 */
public class EmergencyPublishBaseReq implements Serializable {
    public String simpleDesc;
    public String coverUrl;
    // 详细地址
    public String detailAddress;
}
