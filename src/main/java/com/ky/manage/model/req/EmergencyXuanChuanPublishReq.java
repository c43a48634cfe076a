/*
 * Publicity publish fields, added to the shared publish fields; publicizeTitle and publicizeDesc
 * share their names with fields of EmergencyDetailInfo.
 */
package com.ky.manage.model.req;

import java.io.Serializable;

public class EmergencyXuanChuanPublishReq extends EmergencyPublishBaseReq implements Serializable {
    // 事件名称
    public String publicizeTitle;
    // 宣传时间
    public String publicizeTime;
    // 宣传地点
    public String addressName;
    // 宣传描述
    public String publicizeDesc;
}
