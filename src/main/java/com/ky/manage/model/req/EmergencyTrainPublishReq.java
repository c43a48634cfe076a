/*
 * Training publish fields (title, time, place name, drill description), added to the shared fields
 * from EmergencyPublishBaseReq.
 */
package com.ky.manage.model.req;

import java.io.Serializable;

public class EmergencyTrainPublishReq extends EmergencyPublishBaseReq implements Serializable {
    // 训练标题
    public String title;
    // 训练时间
    public String trainTime;
    // 地点名称
    public String addressName;
    // 演练描述
    public String recordDesc;
}
