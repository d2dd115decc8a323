package com.tuya.smart.common;

import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;

/**
 * The mesh service: the API of the home's mesh network.
 */
public interface MeshService {

    ITuyaBlueMesh getMeshApi();
}
