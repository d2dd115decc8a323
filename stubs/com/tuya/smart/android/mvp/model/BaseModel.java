// Stand-in for the smart-home SDK's model base: a model of an app context.
package com.tuya.smart.android.mvp.model;

import android.content.Context;

public abstract class BaseModel {
    protected final Context mContext;

    public BaseModel(Context context) {
        this.mContext = context;
    }

    public abstract void onDestroy();
}
