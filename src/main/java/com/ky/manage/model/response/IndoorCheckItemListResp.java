/*
 * Response listing indoor inspection check items in rows, with msg and code inherited from
 * CommonResp.
 */
package com.ky.manage.model.response;

import com.ky.manage.model.DocInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A new CheckItemInfo starts with isQuestion set to "1", which the field's own code list marks as
 * having a problem, while the outdoor item starts with no value and uses 1 for no.
 */
public class IndoorCheckItemListResp extends CommonResp implements Serializable {
    public List<CheckItemInfo> rows;

    /**
     * Prints only rows, so the inherited msg and code are left out of the output.
     */
    @Override
    public String toString() {
        return "IndoorCheckItemListResp{" +
                "rows=" + rows +
                '}';
    }

    /** 检查项 */
    public static class CheckItemInfo implements Serializable {
        public String projectId;
        // 关联室内安检检查项的id
        public String indoorId;
        // 关联室内安检报告的id
        public String reportedId;
        // 检查项名称
        public String projectName;
        // 是否存在问题：0-否 1-是
        public String isQuestion = "1";
        // 问题描述
        public String remark;
        // 检查结果：0-正常 1-待整改 2-重大隐患
        public String checkResult;
        // 照片
        public List<DocInfo> docList;

        /**
         * docList prints through List.toString, so each photo entry shows whatever
         * DocInfo.toString gives.
         */
        @Override
        public String toString() {
            return "CheckItemInfo{" +
                    "projectId='" + projectId + '\'' +
                    ", indoorId='" + indoorId + '\'' +
                    ", reportedId='" + reportedId + '\'' +
                    ", projectName='" + projectName + '\'' +
                    ", isQuestion='" + isQuestion + '\'' +
                    ", remark='" + remark + '\'' +
                    ", checkResult='" + checkResult + '\'' +
                    ", docList=" + docList +
                    '}';
        }
    }
}
