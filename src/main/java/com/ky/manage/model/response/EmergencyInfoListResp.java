/*
 * Paged list response for emergency items: msg, code and total beside a rows list of
 * EmergencyInfo, without extending CommonResp.
 */
package com.ky.manage.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 应急模块--列表
 */
public class EmergencyInfoListResp implements Serializable {
    public String msg;
    public int total;
    public int code;
    /**
     * total is a separate number read as is, not derived from rows; nothing here keeps it equal to
     * rows.size().
     */
    public List<EmergencyInfo> rows;

    @Override
    public String toString() {
        return "EmergencyInfoListResp{" +
                "msg='" + msg + '\'' +
                ", total=" + total +
                ", code=" + code +
                ", rows=" + rows +
                '}';
    }

    /**
     * One list entry with three separate id fields, publicizeId, recordId and faultId; nothing in
     * this class requires which of them is filled.
     */
    public static class EmergencyInfo implements Serializable {
        public String publicizeId;
        public String recordId;
        public String faultId;
        public String title;
        public String simpleDesc;
        public String createTime;
        public String createBy;
        public String coverUrl;
        /**
         * localePic and localeVideo are single strings, unlike the DocInfo lists used by the
         * inspection responses.
         */
        public String localePic;
        public String localeVideo;

        /**
         * Prints all ten fields; List.toString on rows calls this once for each entry.
         */
        @Override
        public String toString() {
            return "EmergencyInfo{" +
                    "publicizeId='" + publicizeId + '\'' +
                    ", recordId='" + recordId + '\'' +
                    ", faultId='" + faultId + '\'' +
                    ", title='" + title + '\'' +
                    ", simpleDesc='" + simpleDesc + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", createBy='" + createBy + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", localePic='" + localePic + '\'' +
                    ", localeVideo='" + localeVideo + '\'' +
                    '}';
        }
    }
}
