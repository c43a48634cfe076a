/*
 * Login response with a message, an integer code and a token string; it does not extend
 * CommonResp.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

/**
 * 登录返回
 */
public class LoginResp implements Serializable {
    public String msg;
    public String token;
    public int code;

    /**
     * code is an int but is printed inside single quotes, so code 0 shows as code='0', unlike the
     * other responses.
     */
    @Override
    public String toString() {
        return "LoginResp{" +
                "msg='" + msg + '\'' +
                ", code='" + code + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
