// Stand-in for the Getui push SDK (com.igexin.sdk): a plain stand-in that keeps what it is told, not the SDK.
package com.igexin.sdk.message;

/** A pass-through message: the payload the sender gave. */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
