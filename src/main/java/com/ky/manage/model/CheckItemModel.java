/*
 * Holds one inspection check item: its name, whether it is normal, a result text, a remark and
 * image paths. The constructor sets only name and isNormal; the other fields start as empty
 * strings and an empty list. toString prints every field.
 */
package com.ky.manage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckItemModel implements Serializable {
    public String name = "";
    public boolean isNormal = true;
    public String checkResult = "";
    public String remark = "";
    public List<String> imgPathList = new ArrayList<>();

    public CheckItemModel(String name, boolean isNormal) {
        this.name = name;
        this.isNormal = isNormal;
    }
    @Override
    public String toString() {
        return "CheckItemModel{" +
                "name='" + name + '\'' +
                ", isNormal=" + isNormal +
                ", checkResult='" + checkResult + '\'' +
                ", remark='" + remark + '\'' +
                ", imgPathList=" + imgPathList +
                '}';
    }
}
