// Stand-in for the mesh SDK: the phone's link to a mesh.
package com.tuya.smart.android.blemesh.bean;

public enum MeshClientStatusEnum {
    CONNECTING, CONNECTED, DISCONNECTED
}
