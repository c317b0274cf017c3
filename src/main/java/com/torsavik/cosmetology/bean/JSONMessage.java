package com.torsavik.cosmetology.bean;

/**
 * Reply of the upload service, parsed by fastjson through the setters. error_code is present only
 * when the service reports an error.
 */
public class JSONMessage {

    private String resultCode;
    private String error_code;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
