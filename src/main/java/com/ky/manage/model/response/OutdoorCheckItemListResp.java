/*
 * Response for outdoor inspection check items: inherited msg and code plus a data list of
 * CheckItemInfo.
 */
package com.ky.manage.model.response;

import com.ky.manage.model.DocInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 室外安检，检查项
 */
public class OutdoorCheckItemListResp extends CommonResp implements Serializable {
    /**
     * The list is named data here, while the indoor check-item response names it rows.
     */
    public List<CheckItemInfo> data;

    /**
     * isQuestion here uses 1 for no and 2 for yes and has no default; the indoor CheckItemInfo
     * uses 0 and 1 and starts at "1".
     */
    public static class CheckItemInfo implements Serializable {
        // 检查项Id
        public String projectId;
        // 检查项名称
        public String projectName;
        // 是否存在问题 1-否 2-是
        public String isQuestion;
        // 问题描述
        public String remark;
        // 检查结果 0-正常 1-待整改 2-重大隐患
        public String checkResult;
        // 照片视频
        public List<DocInfo> docList;

        @Override
        public String toString() {
            return "CheckItemInfo{" +
                    "projectId='" + projectId + '\'' +
                    ", projectName='" + projectName + '\'' +
                    ", isQuestion='" + isQuestion + '\'' +
                    ", remark='" + remark + '\'' +
                    ", checkResult='" + checkResult + '\'' +
                    ", docList=" + docList +
                    '}';
        }
    }

    /**
     * Prints only data, leaving out the inherited msg and code.
     */
    @Override
    public String toString() {
        return "OutdoorCheckItemListResp{" +
                "data=" + data +
                '}';
    }
}
