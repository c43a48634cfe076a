/*
 * Paged list response for indoor inspection entries: msg, code and total next to a rows list of
 * IndoorSecurityCheckInfo, without extending CommonResp.
 */
package com.ky.manage.model.response;

import java.io.Serializable;
import java.util.List;

public class IndoorSecurityCheckListResp implements Serializable {
    public String msg;
    public int total;
    public int code;
    /**
     * total is separate from rows and is not checked against rows.size().
     */
    public List<IndoorSecurityCheckInfo> rows;

    @Override
    public String toString() {
        return "IndoorSecurityCheckListResp{" +
                "msg='" + msg + '\'' +
                ", total=" + total +
                ", code=" + code +
                ", rows=" + rows +
                '}';
    }

    /**
     * One inspection entry; compared with IndoorMendInfo it has no recordId, and its status uses
     * the five inspection codes 0 to 4 listed below instead of the 1/2 rectification codes.
     */
    public static class IndoorSecurityCheckInfo implements Serializable {
        // 客户name
        public String clientName;
        // 客户电话
        public String clientTel;

        // 图表Id
        public String indoorId;
        // 地址
        public String addressList;
        // 详细地址
        public String detailedAddress;
        // 提交时间
        public String finishTime;
        // 检查结果：0-正常 1-待整改 2-重大隐患
        public String hiddenDangerLevel;

        // 安检状态 0-待安检 1-安检中 2-通过审核 successful
        // 3-退回 refuse 4-审核中 auditing
        public String status;

        /**
         * Prints all eight fields in declaration order, strings in single quotes.
         */
        @Override
        public String toString() {
            return "IndoorSecurityCheckInfo{" +
                    "clientName='" + clientName + '\'' +
                    ", clientTel='" + clientTel + '\'' +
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
