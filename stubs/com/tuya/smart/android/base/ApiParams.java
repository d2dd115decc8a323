// Stand-in for the smart-home SDK: a cloud API request, its name, version and post data.
package com.tuya.smart.android.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiParams {
    private final String apiName;
    private final String apiVersion;
    private final Map<String, Object> postData = new LinkedHashMap<>();
    private boolean sessionRequire = true;
    private long gid;

    public ApiParams(String apiName, String apiVersion) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
    }

    public void setSessionRequire(boolean sessionRequire) { this.sessionRequire = sessionRequire; }
    public void setGid(long gid) { this.gid = gid; }
    public void putPostData(String key, Object value) { postData.put(key, value); }

    public String getApiName() { return apiName; }
    public String getApiVersion() { return apiVersion; }
    public Map<String, Object> getPostData() { return postData; }
    public boolean isSessionRequire() { return sessionRequire; }
    public long getGid() { return gid; }
}
