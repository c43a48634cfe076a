/*
 * Adds an imgUrl string to the message and code of CommonResp; it keeps CommonResp.toString, so
 * printed output leaves out imgUrl.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

/**
 * 获取用户头像的响应
 */
public class UserHeaderImgResp extends CommonResp implements Serializable {
    public String imgUrl;
}
