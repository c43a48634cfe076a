/*
 * Detail response for one emergency item; it repeats msg and code instead of extending CommonResp,
 * adds total, and wraps a single EmergencyDetailInfo in data.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

/**
 * 应急模块--详情
 */
public class EmergencyDetailInfoResp implements Serializable {
    public String msg;
    public int total;
    public int code;
    public EmergencyDetailInfo data;

    /**
     * Nested data prints through EmergencyDetailInfo.toString; when data is null the output shows
     * data=null.
     */
    @Override
    public String toString() {
        return "EmergencyDetailInfoResp{" +
                "msg='" + msg + '\'' +
                ", total=" + total +
                ", code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * Field names match the publish requests: publicizeTitle and publicizeDesc the publicity one,
     * title the accident and training ones, recordDesc the training one and faultAnalyse the
     * accident one.
     */
    public static class EmergencyDetailInfo implements Serializable {
        public String publicizeTitle;
        public String title;
        public String simpleDesc;
        public String publicizeDesc;
        public String recordDesc;
        public String faultAnalyse;

        /**
         * Prints all six text fields, each in single quotes, so a missing value shows as 'null'.
         */
        @Override
        public String toString() {
            return "EmergencyDetailInfo{" +
                    "publicizeTitle='" + publicizeTitle + '\'' +
                    ", title='" + title + '\'' +
                    ", simpleDesc='" + simpleDesc + '\'' +
                    ", publicizeDesc='" + publicizeDesc + '\'' +
                    ", recordDesc='" + recordDesc + '\'' +
                    ", faultAnalyse='" + faultAnalyse + '\'' +
                    '}';
        }
    }
}
