/*
 * Pairs a document name with its URL. It is serializable, and toString prints both fields quoted.
 */
package com.ky.manage.model;

import java.io.Serializable;

public class DocInfo implements Serializable {
    public String docName;
    public String docUrl;

    @Override
    public String toString() {
        return "DocInfo{" +
                "docName='" + docName + '\'' +
                ", docUrl='" + docUrl + '\'' +
                '}';
    }
}
