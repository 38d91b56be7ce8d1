package com.galnero.tickets.network.parser;

/**
 * The app's name for com.galnero.common.network.ResultData: one class under two names.
 */
public class ResultData extends com.galnero.common.network.ResultData {

    public ResultData(int act, Object obj, String data) {
        super(act, obj, data);
    }
}
