/*
 * Outdoor inspection submission whose fields start pre-filled: finishTime with the creation time,
 * and the three flags with the codes for not emphasised, not rectified and normal.
 */
package com.ky.manage.model.req;

import com.ky.manage.utils.TimeUtil;

import java.io.Serializable;

public class OutdoorSecureAddReq implements Serializable {
    /**
     * Evaluated once per instance when the object is built, so an object built early and reused
     * keeps its build time.
     */
    public String finishTime = TimeUtil.getAllDate(System.currentTimeMillis());
    // 检查人员
    public String checkPersonName;
    // 检查人员电话
    public String checkPersonTel;
    // 是否重点检查
    public String isEmphasis = "0";
    // 是否整改 1-否 2-是
    public String isMend = "1";
    // 检查结果：0-正常 1-待整改 2-重大隐患
    public String checkResult = "0";
}
