/*
 * Uniform response body: a Status gives the numeric code and a default message, and chained
 * setters add an optional message, detail and payload. Outside subclasses and this package,
 * instances come from ok() or no(...), since the constructor is protected. no(...) refuses
 * SUCCESS, so it never yields a success response.
 */
package com.zenrora.infrastructure.REST;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class RestResponse implements Serializable {
    private static final long serialVersionUID = -3094581885313450562L;
    private Status status;

    private String message;
    private Object detail;
    private Object data;

    protected RestResponse(Status status) {
        setStatus(status);
    }

    public static RestResponse ok() {
        return new RestResponse(Status.SUCCESS);
    }

    /**
     * A null status fails with NullPointerException at equals.
     */
    public static RestResponse no(Status status) {
        if (status.equals(Status.SUCCESS))
            throw new IllegalArgumentException("只能传递异常的Status");
        return new RestResponse(status);
    }

    public static RestResponse no(Status status, String message) {
        if (status.equals(Status.SUCCESS))
            throw new IllegalArgumentException("只能传递异常的Status");
        if (StringUtils.isBlank(message))
            throw new IllegalArgumentException("不能使用空的 message. 无 message 可使用 RestResponse.no(Status) 方法");
        RestResponse res = new RestResponse(status);
        res.setMessage(message);
        return res;
    }

    public Integer getCode() {
        return getStatus().getCode();
    }

    public RestResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        // A blank message falls back to the status description, so no(Status.DATA_NULL) reports
        // "数据为空".
        return StringUtils.isNotBlank(message) ? message : getStatus().getDescript();
    }

    public RestResponse setDetail(Object detail) {
        this.detail = detail;
        return this;
    }

    /**
     * 仅当环境变量 showDetail 为 yes/true/1 时返回详情, 否则返回 "n/a".
     */
    public Object getDetail() {
        // The environment is read on every call, so the flag is not cached. "YES" and "True" count
        // as enabled, and any other value, such as "on", gives "n/a".
        String showDetailStr = System.getenv("showDetail");
        boolean showDetail = StringUtils.isNotBlank(showDetailStr) &&
                (showDetailStr.equalsIgnoreCase("yes")||
                 showDetailStr.equalsIgnoreCase("true") ||
                        showDetailStr.equals("1")
                )
        ;
        return showDetail ? this.detail : "n/a";
    }

    /**
     * setData支持方法链。
     */
    public RestResponse setData(Object value) {
        this.data = value;
        return this;
    }

    public Object getData() {
        return data;
    }

    protected void setStatus(Status status) {
        this.status = status;
    }

    /**
     * This getter is protected, so serializers that use public getters output the code rather than
     * the Status enum.
     */
    protected Status getStatus() {
        return status;
    }
}
