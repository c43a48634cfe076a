/*
 * Serializable message entry holding title, content and date strings, all initially null; toString
 * prints the three quoted.
 */
package com.ky.manage.model;

import java.io.Serializable;

public class MsgDetailItemModel implements Serializable {
    public String title;
    public String content;
    public String date;

    @Override
    public String toString() {
        return "MsgDetailItemModel{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
