// Stand-in for the mesh SDK: the devices a local mesh group has.
package com.tuya.smart.android.blemesh.callback;

import java.util.List;

public interface ILocalQueryGroupDevCallback {
    void onSuccess(List<String> devIds);

    void onError(String code, String error);
}
