/*
 * User profile response with msg, code, postGroup and roleGroup at the top level and the profile
 * itself in data; it does not extend CommonResp.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

public class UserInfoResp implements Serializable {
    public String msg;
    public UserInfo data;
    public String postGroup;
    public String roleGroup;
    public int code;

    @Override
    public String toString() {
        return "UserInfoResp{" +
                "msg='" + msg + '\'' +
                ", postGroup='" + postGroup + '\'' +
                ", roleGroup='" + roleGroup + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * Profile fields, all strings; sex holds "0" or "1" as text per its comment.
     */
    public static class UserInfo implements Serializable {
        // 用于显示的昵称
        public String nickName;
        public String phonenumber;
        //性别 0女 1男
        public String sex;
        // 用户头像
        public String avatar;
        // 真实名称
        public String userName;
        // 编号
        public String numberId;
        // 所属小区code
        public String areaCode;
        // 所属小区名
        public String areaName;
        // 详细地址
        public String detailAddress;

        /**
         * Prints only nickName, phonenumber, sex and avatar; userName, numberId, areaCode,
         * areaName and detailAddress do not appear in the output.
         */
        @Override
        public String toString() {
            return "UserInfo{" +
                    "nickName='" + nickName + '\'' +
                    ", phonenumber='" + phonenumber + '\'' +
                    ", sex='" + sex + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }
}
