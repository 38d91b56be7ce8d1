package com.galnero.tickets.network.parser;

/**
 * The app's name for com.galnero.common.network.ResultData: one class under two names.
 */
public class ResultData extends com.galnero.common.network.ResultData {

    public ResultData(int code, Object parser, String data) {
        super(code, parser, data);
    }
}
