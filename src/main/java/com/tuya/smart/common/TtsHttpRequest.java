/*
 * Mutable record of six request settings: format, HTTP request type, a keep-session flag, request
 * body, text and URL. All six are set by the constructor, and each can be replaced through its own
 * setter. Nothing here checks or combines the values, so consumers must interpret them.
 */
package com.tuya.smart.common;

public class TtsHttpRequest {
    private String format;
    private String httpRequestType;
    /**
     * Primitive boolean, so it can never be null and is false only when false is passed.
     */
    private boolean keepSession;
    private String requestBody;
    private String text;
    private String ttsUrl;

    /**
     * The parameter order is format, httpRequestType, keepSession, requestBody, text, ttsUrl. The
     * last three are all strings, so swapping any of them still compiles, and the values would
     * silently land in the wrong fields.
     */
    public TtsHttpRequest(String format, String httpRequestType, boolean keepSession, String requestBody, String text, String ttsUrl) {
        this.format = format;
        this.httpRequestType = httpRequestType;
        this.keepSession = keepSession;
        this.requestBody = requestBody;
        this.text = text;
        this.ttsUrl = ttsUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getHttpRequestType() {
        return httpRequestType;
    }

    public void setHttpRequestType(String httpRequestType) {
        this.httpRequestType = httpRequestType;
    }

    public boolean isKeepSession() {
        return keepSession;
    }

    public void setKeepSession(boolean keepSession) {
        this.keepSession = keepSession;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }
}
