// Stand-in for the SIG-mesh SDK: a decrypted access-layer message, its application key id (aid),
// opcode and parameters.
package com.tuya.sdk.sigmesh.bean;

public class AccessMessage {
    private final int aid;
    private final int opCode;
    private final byte[] parameters;

    public AccessMessage(int aid, int opCode, byte[] parameters) {
        this.aid = aid;
        this.opCode = opCode;
        this.parameters = parameters;
    }

    public int getAid() { return aid; }
    public int getOpCode() { return opCode; }
    public byte[] getParameters() { return parameters; }
}
