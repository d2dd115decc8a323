/*
 * Looks up a home scene by its id, exposes the scene manager, and offers release for cleanup.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.api.ITuyaHomeScene;
import com.tuya.smart.home.sdk.api.ITuyaHomeSceneManager;

public interface HomeSceneProvider {

    ITuyaHomeScene getScene(String sceneId);

    ITuyaHomeSceneManager getSceneManager();

    void release();
}
