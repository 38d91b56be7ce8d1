/*
 * Callback pair that receives either the output string or a result code with an error message.
 */
package com.galnero.tickets.network;

/**
 * 结果回调
 */
public interface ResultListener {
    public void onSuccess(String outString);

    public void onFailure(int resultCode, String error);
}
