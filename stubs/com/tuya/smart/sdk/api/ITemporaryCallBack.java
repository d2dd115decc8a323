// Stand-in for the smart-home SDK: merges the answers of a temporary-data request.
package com.tuya.smart.sdk.api;

import java.util.List;
import java.util.Map;

public interface ITemporaryCallBack {
    List<Map<String, Object>> onHandler(String tag, String ownerId, List<Map<String, Object>> data);
}
