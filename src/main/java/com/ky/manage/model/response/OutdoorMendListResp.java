/*
 * Paged list response for outdoor rectification entries: msg, code, total and rows of
 * OutdoorMendInfo, without extending CommonResp.
 */
package com.ky.manage.model.response;

import com.ky.manage.model.DocInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 室外安检-待整改-列表
 */
public class OutdoorMendListResp implements Serializable {
    public String msg;
    public int total;
    public int code;
    public List<OutdoorMendInfo> rows;

    @Override
    public String toString() {
        return "OutdoorMendListResp{" +
                "msg='" + msg + '\'' +
                ", total=" + total +
                ", code=" + code +
                ", rows=" + rows +
                '}';
    }

    /**
     * One outdoor entry; isEmphasis and isMend use the same codes that OutdoorSecureAddReq fills
     * in by default, "0" and "1" meaning not emphasised and not rectified.
     */
    public static class OutdoorMendInfo implements Serializable {
        // 管线名称
        public String lineName;
        /**
         * lineId is the id paired with lineName.
         */
        public String lineId;
        // 安检人员
        public String checkPersonName;
        /**
         * checkPersonTel pairs with checkPersonName.
         */
        public String checkPersonTel;
        // 提交时间
        public String finishTime;
        // 检查结果 0-正常 1-待整改 2-重大隐患
        public String checkResult;
        // 是否重点检查 0-否 1-是
        public String isEmphasis;
        // 是否整改 1-否 2-是
        public String isMend;
        // 状态 1-待整改 2-已整改
        public String status;
        // 图片 视频
        public List<DocInfo> docList;

        /**
         * Prints all ten fields; docList shows through List.toString and DocInfo.toString.
         */
        @Override
        public String toString() {
            return "OutdoorMendInfo{" +
                    "lineName='" + lineName + '\'' +
                    ", lineId='" + lineId + '\'' +
                    ", checkPersonName='" + checkPersonName + '\'' +
                    ", checkPersonTel='" + checkPersonTel + '\'' +
                    ", finishTime='" + finishTime + '\'' +
                    ", checkResult='" + checkResult + '\'' +
                    ", isEmphasis='" + isEmphasis + '\'' +
                    ", isMend='" + isMend + '\'' +
                    ", status='" + status + '\'' +
                    ", docList=" + docList +
                    '}';
        }
    }
}
