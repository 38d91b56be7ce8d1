// Stand-in for the Getui push SDK (com.igexin.sdk): a plain stand-in that keeps what it is told, not the SDK.
package com.igexin.sdk.message;

/** A pass-through message: the task and message ids and the payload the sender gave. */
public class GTTransmitMessage {

    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
