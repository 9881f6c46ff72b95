package com.veltedor.MyAppAPI;

/**
 * The HTTP methods the web api is called with. ApiService sends the constant's name as the
 * request method, so each name must be the method's exact spelling.
 */
public enum HttpRequestType {
    GET,
    POST,
    PUT,
    DELETE
}
