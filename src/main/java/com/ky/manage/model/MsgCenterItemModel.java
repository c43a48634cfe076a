/*
 * Serializable row data whose strings start empty rather than null and whose count starts at zero.
 */
package com.ky.manage.model;

import java.io.Serializable;

/**
 * 消息中心/消息列表的一行：标题、内容、日期、类型（"1" 系统通知，"2" 系统公告）和条数
 */
public class MsgCenterItemModel implements Serializable {
    public String title = "";
    public String content = "";
    public String date = "";
    public String type = "";
    public int cnt;
}
