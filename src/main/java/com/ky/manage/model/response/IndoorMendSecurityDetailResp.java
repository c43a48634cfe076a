/*
 * Detail response for one indoor rectification record, holding a DetailInfo in data next to the
 * inherited msg and code; DetailInfo also turns its status and level codes into display text.
 */
package com.ky.manage.model.response;

import com.ky.manage.model.DocInfo;

import java.io.Serializable;
import java.util.List;

public class IndoorMendSecurityDetailResp extends CommonResp implements Serializable {
    public DetailInfo data;

    /**
     * Prints only data, leaving out the inherited msg and code.
     */
    @Override
    public String toString() {
        return "IndoorMendSecurityDetailResp{" +
                "data=" + data +
                '}';
    }

    /**
     * Fields hold raw strings as received; the three getters below map codes to labels without
     * changing the stored values.
     */
    public static class DetailInfo implements Serializable {
        // 检查记录Id
        public String recordId;
        // 室内安检图表Id
        public String indoorId;
        // 状态 1-待整改 2-已整改
        public String status;
        // 客户户主
        public String clientName;
        // 客户电话
        public String clientTel;
        // 安检地址列表
        public String addressList;
        // 检查地址 --详细地址
        public String detailedAddress;
        // 品牌名称
        public String brandName;
        // 检测人
        public String checkPersonName;
        // 检测人Id
        public String checkPersonId;
        // 检测的时间
        public String finishTime;
        // 检测结果: 0-正常 1-待整改 2-重大隐患
        public String checkResult;
        // 整改理由
        public String rejectContent;
        // 安检图片
        public List<DocInfo> docList;
        // 签字
        public String signPic;
        //  表号
        public String numberId;
        // 邮箱
        public String email;
        // 炉具编号
        public String furnaceCode;
        // 整改结果 0-正常 1-待整改 2-重大隐患
        public String initLevel;
        // 检测结果
        public String hiddenDangerLevel;

        /**
         * Compares with "1".equals(...) so a null status raises no exception and falls to the
         * default; "1" gives 待整改, "2" gives 已整改, and any other value, such as "0", null or " 1"
         * with a space, gives 正常.
         */
        public String getMendStateTxt() {
            if ("1".equals(status)) {
                return "待整改";
            }
            if ("2".equals(status)) {
                return "已整改";
            }
            return "正常";
        }

        /**
         * Maps initLevel "1" to 一级 and "2" to 二级; anything else, null included, shows 正常.
         */
        public String getShowInitLevel() {
            if ("1".equals(initLevel)) {
                return "一级";
            }
            if ("2".equals(initLevel)) {
                return "二级";
            }
            return "正常";
        }

        /**
         * Same mapping as getShowInitLevel but read from hiddenDangerLevel; for example "2" shows
         * 二级 and "0" shows 正常.
         */
        public String getShowHiddenDangerLevel() {
            if ("1".equals(hiddenDangerLevel)) {
                return "一级";
            }
            if ("2".equals(hiddenDangerLevel)) {
                return "二级";
            }
            return "正常";
        }


        /**
         * Prints every field, but in an order that differs from the declarations, with docList and
         * signPic moved to the end.
         */
        @Override
        public String toString() {
            return "DetailInfo{" +
                    "recordId='" + recordId + '\'' +
                    ", indoorId='" + indoorId + '\'' +
                    ", status='" + status + '\'' +
                    ", clientName='" + clientName + '\'' +
                    ", clientTel='" + clientTel + '\'' +
                    ", addressList='" + addressList + '\'' +
                    ", detailedAddress='" + detailedAddress + '\'' +
                    ", brandName='" + brandName + '\'' +
                    ", checkPersonName='" + checkPersonName + '\'' +
                    ", checkPersonId='" + checkPersonId + '\'' +
                    ", finishTime='" + finishTime + '\'' +
                    ", checkResult='" + checkResult + '\'' +
                    ", rejectContent='" + rejectContent + '\'' +
                    ", numberId='" + numberId + '\'' +
                    ", email='" + email + '\'' +
                    ", furnaceCode='" + furnaceCode + '\'' +
                    ", initLevel='" + initLevel + '\'' +
                    ", hiddenDangerLevel='" + hiddenDangerLevel + '\'' +
                    ", docList=" + docList +
                    ", signPic='" + signPic + '\'' +
                    '}';
        }
    }
}
