/*
 * Base response holding a message and an integer code; ClientInfoAddResp, IndoorCheckItemListResp,
 * IndoorMendSecurityDetailResp, OutdoorCheckItemListResp and UserHeaderImgResp extend it.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

/**
 * 公共基础返回
 */
public class CommonResp implements Serializable {
    public String msg;
    public int code;

    /**
     * ClientInfoAddResp and UserHeaderImgResp use this method as is, so their data and imgUrl are
     * missing from its output.
     */
    @Override
    public String toString() {
        return "CommonResp{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                '}';
    }
}
