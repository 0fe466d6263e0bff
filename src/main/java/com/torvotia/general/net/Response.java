/*
 * Value holder for an HTTP result as Request builds it: status code, status message and the unread
 * body stream. The stream is live, so it can be read only once, and toString prints the stream
 * object rather than its content.
 */
package com.torvotia.general.net;

import java.io.InputStream;

public class Response {
    private int code;
    private String msg;
    private InputStream data;

    public int getCode() {
        return code;
    }

    public InputStream getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public Response(int code, String msg, InputStream data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public Response() {
    }
}
