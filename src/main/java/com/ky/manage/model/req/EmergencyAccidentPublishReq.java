/*
 * Fault-event publish fields (title, time, place, description, analysis), added to the shared
 * publish fields it inherits from EmergencyPublishBaseReq.
 */
package com.ky.manage.model.req;

import java.io.Serializable;

public class EmergencyAccidentPublishReq extends EmergencyPublishBaseReq implements Serializable {
    // 故障标题
    public String title;
    // 故障时间
    public String happenTime;
    // 故障地点
    public String faultAddress;
    // 故障描述
    public String faultDesc;
    // 故障分析
    public String faultAnalyse;
}
