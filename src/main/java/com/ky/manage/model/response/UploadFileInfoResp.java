/*
 * Response for a file upload: message and code plus fileName and url strings.
 */
package com.ky.manage.model.response;

import java.io.Serializable;

public class UploadFileInfoResp implements Serializable {
    public String msg;
    public int code;
    public String fileName;
    public String url;

    /**
     * Prints all four fields, strings in single quotes and code as a bare number.
     */
    @Override
    public String toString() {
        return "UploadFileInfoResp{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
