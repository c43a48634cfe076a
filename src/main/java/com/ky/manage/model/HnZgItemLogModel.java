/*
 * Serializable record of five strings: user name, state and level descriptions, a date string and
 * a customer address. Every field starts null, and toString prints each one quoted, including
 * nulls.
 */
package com.ky.manage.model;

import java.io.Serializable;

public class HnZgItemLogModel implements Serializable {
    public String userName;
    public String stateDesc;
    public String badLevelDesc;
    public String up2DoorDateStr;
    public String customerAddress;
    @Override
    public String toString() {
        return "HnZgItemLogModel{" +
                "userName='" + userName + '\'' +
                ", stateDesc='" + stateDesc + '\'' +
                ", badLevelDesc='" + badLevelDesc + '\'' +
                ", up2DoorDateStr='" + up2DoorDateStr + '\'' +
                ", customerAddress='" + customerAddress + '\'' +
                '}';
    }
}
