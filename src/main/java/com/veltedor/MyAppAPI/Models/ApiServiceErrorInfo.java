package com.veltedor.MyAppAPI.Models;

/**
 * What went wrong with a request: the HTTP status (0 when no response came, 500 for the local
 * network checks), the server's error code (e.g. "invalid_grant", often "") and the message to
 * show.
 */
public class ApiServiceErrorInfo {
    public int responseCode;
    public String errorCode;
    public String errorMessage;

    public ApiServiceErrorInfo(int responseCode, String errorCode, String errorMessage) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
