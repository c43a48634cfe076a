/*
 * Paged list response for indoor rectification entries: msg, code and total beside a rows list of
 * IndoorMendInfo, without extending CommonResp.
 */
package com.ky.manage.model.response;

import java.io.Serializable;
import java.util.List;

public class IndoorMendListResp implements Serializable {
    public String msg;
    public int total;
    public int code;
    /**
     * total is kept apart from rows; nothing here keeps it equal to rows.size().
     */
    public List<IndoorMendInfo> rows;

    @Override
    public String toString() {
        return "IndoorMendListResp{" +
                "msg='" + msg + '\'' +
                ", total=" + total +
                ", code=" + code +
                ", rows=" + rows +
                '}';
    }

    /**
     * One rectification entry; all codes stay strings, so callers compare text such as "1" rather
     * than numbers, with hiddenDangerLevel using the 0/1/2 result codes and status the 1/2
     * rectification codes.
     */
    public static class IndoorMendInfo implements Serializable {
        // 客户名称
        public String clientName;
        // 客户电话
        public String clientTel;
        // 检查记录Id
        public String recordId;
        // 旧有室内安检Id
        public String indoorId;
        // 地址列表
        public String addressList;
        // 详细地址
        public String detailedAddress;
        // 提交时间 - yyyy-MM-dd HH:mm:ss
        public String finishTime;
        // 检查结果 0-正常 1-待整改 2-重大隐患
        public String hiddenDangerLevel;
        // 状态 1-待整改 2-已整改
        public String status;

        /**
         * Prints all nine fields in declaration order, strings in single quotes.
         */
        @Override
        public String toString() {
            return "IndoorMendInfo{" +
                    "clientName='" + clientName + '\'' +
                    ", clientTel='" + clientTel + '\'' +
                    ", recordId='" + recordId + '\'' +
                    ", indoorId='" + indoorId + '\'' +
                    ", addressList='" + addressList + '\'' +
                    ", detailedAddress='" + detailedAddress + '\'' +
                    ", finishTime='" + finishTime + '\'' +
                    ", hiddenDangerLevel='" + hiddenDangerLevel + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
