/*
 * Carries a client name plus a page number and page size, all three set together by the single
 * constructor.
 */
package com.ky.manage.model.req;

import java.io.Serializable;

public class IndoorMendListReq implements Serializable {
    // 客户名称
    public String clientName;
    /**
     * Page values are stored as given; no range check happens here, so zero or negative numbers
     * pass through unchanged.
     */
    public int pageNum;
    public int pageSize;

    public IndoorMendListReq(String clientName,  int pageNum,  int pageSize) {
        this.clientName = clientName;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        return "IndoorMendListReq{" +
                "clientName='" + clientName + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }
}
