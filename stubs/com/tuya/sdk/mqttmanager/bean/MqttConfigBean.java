// Stand-in for the smart-home SDK: where the MQTT broker is and the client's id. The broker comes
// from the setting mqtt.uri, by default the broker on this machine.
package com.tuya.sdk.mqttmanager.bean;

import java.util.UUID;

public class MqttConfigBean {
    private String serverUri = System.getProperty("mqtt.uri", "tcp://localhost:1883");
    private String clientId = "android-" + UUID.randomUUID();

    public String getServerUri() { return serverUri; }
    public void setServerUri(String serverUri) { this.serverUri = serverUri; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
}
