/*
 * Paged list response for notices: msg, code, total and a rows list of MsgItemInfo.
 */
package com.ky.manage.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * Neither this class nor MsgItemInfo overrides toString, so printing one shows the default class
 * name and hash rather than field values.
 */
public class MsgListResp implements Serializable {
    public String msg;
    public int total;
    public int code;
    public List<MsgItemInfo> rows;

    public static class MsgItemInfo implements Serializable {
        public String noticeId;
        public String noticeTitle;
        public String noticeType;
        public String noticeContent;
        public String updateTime;
    }
}
