package com.veltedor.MyAppAPI.Services;

import android.os.AsyncTask;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The ApiService class handles sending web api requests asycronously. It adds the proper headers
 * for the request.
 */
@SuppressWarnings("unchecked")
class ApiService extends AsyncTask<ApiService.ApiRequestInfo, Void, ApiService.ApiResponseResult> {
    // Holds reference to the unauthorized requests so they can be rerun if the token is refreshed
    static List<ApiRequestInfo> retryInfos = new ArrayList<>();

    /**
     * Performs an API request with the specified url, HttpRequestType, authorization requirement and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param requiresAuth    is there authorization required for the request
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableObject> void apiRequest(String url,
                                                              HttpRequestType requestType,
                                                              boolean requiresAuth,
                                                              ApiServiceCallback<T> resultCallback) {
        // -1 leaves the connection's default connect timeout, because doInBackground only applies
        // values above zero.
        apiRequest(url, requestType, requiresAuth, -1, resultCallback);
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, authorization requirement and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param requiresAuth    is there authorization required for the request
     * @param timeoutInMs     the timeout for the request in milliseconds (-1 means use default connection timeout)
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableObject> void apiRequest(String url,
                                                              HttpRequestType requestType,
                                                              boolean requiresAuth,
                                                              int timeoutInMs,
                                                              ApiServiceCallback<T> resultCallback) {
        // With no network the callback runs at once on the calling thread, and no task is started.
        if (!ApiUtilities.isNetworkAvailable()) {
            resultCallback.result(null, getNoNetworkError());
        } else {
            // Headers, including any bearer token, are built now; a request retried after a token
            // refresh gets its bearer token renewed.
            ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(requiresAuth), requestType, resultCallback);
            requestInfo.timeoutInMs = timeoutInMs;
            // An AsyncTask instance can be executed only once, so every request gets a new
            // ApiService.
            new ApiService().execute(requestInfo);
        }
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, authorization requirement and list callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param requiresAuth    is there authorization required for the request
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableCollection> void apiCollectionRequest(String url,
                                                                            HttpRequestType requestType,
                                                                            boolean requiresAuth,
                                                                            ApiServiceCollectionCallback<T> resultCallback) {
        // -1 leaves the connection's default connect timeout, as for single-object requests.
        apiCollectionRequest(url, requestType, requiresAuth, -1, resultCallback);
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, authorization requirement and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param requiresAuth    is there authorization required for the request
     * @param timeoutInMs     the timeout for the request in milliseconds (-1 means use default connection timeout)
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableCollection> void apiCollectionRequest(String url,
                                                                            HttpRequestType requestType,
                                                                            boolean requiresAuth,
                                                                            int timeoutInMs,
                                                                            ApiServiceCollectionCallback<T> resultCallback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            resultCallback.result(null, getNoNetworkError());
        } else {
            ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(requiresAuth), requestType, resultCallback);
            requestInfo.timeoutInMs = timeoutInMs;
            new ApiService().execute(requestInfo);
        }
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, post data, authorization requirement and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param postData        the data to send to the server
     * @param requiresAuth    is there authorization required for the request
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableObject> void apiRequestWithJsonPostData(String url,
                                                                  HttpRequestType requestType,
                                                                  JsonObject postData,
                                                                  boolean requiresAuth,
                                                                  ApiServiceCallback<T> resultCallback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            resultCallback.result(null, getNoNetworkError());
        } else if (postData == null){
            resultCallback.result(null, getBadDataError());
        } else {
            ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(requiresAuth), requestType, resultCallback);
            requestInfo.postData = postData.toString();
            new ApiService().execute(requestInfo);
        }
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, post data, authorization requirement and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param postData        the data to send to the server
     * @param requiresAuth    is there authorization required for the request
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableObject> void apiCollectionRequestWithJsonPostData(String url,
                                                                                        HttpRequestType requestType,
                                                                                        JsonObject postData,
                                                                                        boolean requiresAuth,
                                                                                        ApiServiceCollectionCallback<T> resultCallback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            resultCallback.result(null, getNoNetworkError());
        } else {
            ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(requiresAuth), requestType, resultCallback);
            // The body is serialized to JSON text here; doInBackground encodes it as UTF-8 before
            // writing.
            requestInfo.postData = postData.toString();
            new ApiService().execute(requestInfo);
        }
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, post data, authorization requirement and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param postData        the data to send to the server
     * @param requiresAuth    is there authorization required for the request
     * @param resultCallback  the callback to notify when the request is finished
     */
    static <T extends JsonSerializableObject> void apiRequestWithFormData(String url,
                                                              HttpRequestType requestType,
                                                              JsonObject postData,
                                                              boolean requiresAuth,
                                                              ApiServiceCallback<T> resultCallback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            resultCallback.result(null, getNoNetworkError());
        } else {
            // Builds "k=v" pairs, each prefixed with "&". For {"a":"x y","b":"1"} this gives
            // "&a=x+y&b=1". Only values are URL-encoded; keys are appended as they are.
            String urlencodedPostData = "";
            for (String key : postData.keySet()) {
                String encodedValue;
                try {
                    encodedValue = URLEncoder.encode(postData.get(key).getAsString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this fallback is not
                    // expected to run.
                    encodedValue = postData.get(key).getAsString();
                }
                urlencodedPostData = urlencodedPostData + "&" + key + "=" + encodedValue;
            }
            // Drops the leading "&", so "&a=x+y&b=1" becomes "a=x+y&b=1".
            urlencodedPostData = urlencodedPostData.substring(1);

            // Content-Length is taken from the finished body string, so the body must be fully
            // built first.
            ApiRequestInfo requestInfo = new ApiRequestInfo(url, getFormHeaders(requiresAuth, urlencodedPostData.length()), requestType, resultCallback);
            requestInfo.postData = urlencodedPostData;
            new ApiService().execute(requestInfo);
        }
    }

    /**
     * Performs an API request with the specified url, HttpRequestType, headers, byte array post data and callback.
     *
     * @param url             the url of the API request
     * @param requestType     the HttpRequestType
     * @param headers         the headers to send with the request
     * @param postData        the bytes to send to the server
     * @param resultCallback  the callback to notify of the upload progress and when the request is finished
     */
    static <T extends JsonSerializableObject> void apiRequestWithByteArrayPostData(String url,
                                                                       HttpRequestType requestType,
                                                                       ArrayMap<String, String> headers,
                                                                       byte[] postData,
                                                                       ApiServiceCallbackWithProgress<T> resultCallback) {
        // Headers are used exactly as given: no standard or auth headers are added, and no network
        // check runs first.
        ApiRequestInfo requestInfo = new ApiRequestInfo(url, headers, requestType, resultCallback);
        requestInfo.postDataBytes = postData;
        new ApiService().execute(requestInfo);
    }

    /**
     * Executes the API request in a background thread. This method also converts the JSON in the
     * server response to a JsonObject and parses any error responses.
     * @param requestParams  the parameters used to execute the request as ApiService.ApiRequestInfo.
     * @return  a ApiService.ApiResponseResult object with the outcome of the request.
     */
    @Override
    protected ApiResponseResult doInBackground(ApiRequestInfo... requestParams) {
        // Stays 0 if an exception happens before a response arrives. onPostExecute then treats 0
        // as neither success nor a 3xx or higher error.
        int responseCode = 0;
        ApiRequestInfo requestInfo = requestParams[0];
        String url = requestInfo.url;
        ArrayMap<String, String> requestHeaders = requestInfo.headers;
        String requestType = requestInfo.requestType.toString();

        try {
            URL theUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) theUrl.openConnection();
            urlConnection.setRequestMethod(requestType);
            urlConnection.setDoOutput(requestInfo.postData != null || requestInfo.postDataBytes != null);

            // Add any fields to headers of the url connection request
            for (String headerKey : requestHeaders.keySet()) {
                urlConnection.setRequestProperty(headerKey, requestHeaders.get(headerKey));
            }

            // A string body takes precedence; postDataBytes is only sent when postData is null.
            if (requestInfo.postData != null) {
                byte[] postDataBytes = requestInfo.postData.getBytes("UTF-8");
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(postDataBytes);
                outputStream.close();
            } else if (requestInfo.postDataBytes != null) {
                OutputStream outputStream = urlConnection.getOutputStream();
                int postDataLength = requestInfo.postDataBytes.length;
                // The byte body is written in chunks of up to 4096 bytes so progress can be
                // reported after each chunk.
                int maxSize = 4096;
                int offset = 0;
                while (postDataLength > 0) {
                    int len = Math.min(postDataLength, maxSize);
                    outputStream.write(requestInfo.postDataBytes, offset, len);
                    postDataLength -= len;
                    offset += len;
                    // If the request info has a progress callback then call it
                    if (requestInfo.callback instanceof ApiServiceCallbackWithProgress) {
                        ApiServiceCallbackWithProgress callback = (ApiServiceCallbackWithProgress)requestInfo.callback;
                        // Percent of bytes written so far, truncated. For 10000 bytes the chunks
                        // are 4096, 4096 and 1808, giving 40, 81 and 100. This runs on the
                        // background thread, not the UI thread.
                        int progress = (int)(((double)offset/requestInfo.postDataBytes.length) * 100);
                        callback.progress(progress);
                    }
                }

                outputStream.close();
            }

            // If there is a timeout in the request info then add it to the url connection
            if (requestInfo.timeoutInMs > 0) {
                urlConnection.setConnectTimeout(requestInfo.timeoutInMs);
            }

            // Make the request
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();

            InputStream inputStream;
            // If the result code is not valid then get the error stream
            if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }

            // If the input stream is null then return an error
            if (inputStream == null) {
                // getErrorStream can return null, for example when the server sent no body. That
                // case becomes an error carrying the status code.
                return new ApiResponseResult(null, null, requestInfo, new ApiServiceErrorInfo(responseCode, "", "Unable to get input stream"));
            }

            // Get the text response
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line breaks, so the JSON text is joined without newlines.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JsonObject jsonResult = null;
            // A single-object callback always gets a parsed object. A collection callback gets one
            // only if the body contains an "Error_1" key, so checkErrorResponse can read it. An
            // empty body becomes an empty JsonObject.
            if (requestInfo.callback != null || (requestInfo.collectionCallback != null && stringBuilder.toString().contains("{\"Error_1\":"))) {
                jsonResult = stringBuilder.length() == 0 ? new JsonObject() : new JsonParser().parse(stringBuilder.toString()).getAsJsonObject();
            }

            JsonArray jsonArrayResult = null;
            if (requestInfo.collectionCallback != null) {
                if (stringBuilder.length() == 0) {
                    // An empty body yields an empty array rather than null.
                    jsonArrayResult = new JsonArray();
                } else {
                    JsonElement jsonElement = new JsonParser().parse(stringBuilder.toString());
                    // If the JSON isnt a Array then see if it has an array under a key that isnt Error...
                    if (!jsonElement.isJsonArray()) {
                        JsonObject jsonObj = jsonElement.getAsJsonObject();
                        for (String key : jsonObj.keySet()) {
                            if (key.indexOf("Error") != 0 && jsonObj.get(key).isJsonArray()) {
                                jsonArrayResult = jsonObj.get(key).getAsJsonArray();
                                break;
                            }
                        }
                    } else {
                        jsonArrayResult = jsonElement.getAsJsonArray();
                    }
                }
            }

            return new ApiResponseResult(jsonResult, jsonArrayResult, requestInfo, new ApiServiceErrorInfo(responseCode, "", ""));
        } catch (Exception e) {
            // Any failure, whether I/O, URL or JSON parsing, is turned into an error object with
            // the same "error" and "error_description" keys a server error uses. The response code
            // is kept if it was already read.
            JsonObject errorJson = new JsonObject();
            if (!ApiUtilities.isNetworkAvailable()) {
                errorJson.addProperty("error", "");
                errorJson.addProperty("error_description", "There was a problem. Please check your network connection.");
            } else {
                errorJson.addProperty("error", "");
                errorJson.addProperty("error_description", e.getMessage());
            }

            // Return the request info with the error
            return new ApiResponseResult(errorJson, null, requestInfo, new ApiServiceErrorInfo(responseCode, "", ""));
        }
    }

    /**
     * Notifies the callback of the request result.
     * @param result  the result of the request as a ApiService.ApiResponseResult
     */
    @Override
    protected void onPostExecute(ApiResponseResult result) {
        ApiServiceErrorInfo error;
        try {
            // If there is a 401 error then we will need to refresh the accessToken
            if (result.error.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                final ApiServiceErrorInfo unauthorizedError = result.error;
                unauthorizedError.errorMessage = "Unauthorized";
                unauthorizedError.errorCode = "Unauthorized";
                // If the request isnt to refresh the token then do a refresh token request
                if ((!LocalCacheManager.getRefreshToken().isEmpty() || retryInfos.size() > 0) && !result.info.url.contains("/token")) {
                    // Save this request info to retry when the token is refreshed
                    retryInfos.add(result.info);
                    // Only the first failed request starts the token refresh
                    if (retryInfos.size() > 1) {
                        return;
                    }

                    // retryInfos is static and is only touched from onPostExecute and this
                    // callback. Later unauthorized results keep queuing until the refresh returns
                    // and the list is cleared.
                    LoginManager.loginWithRefreshToken(LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member result, ApiServiceErrorInfo error) {
                            // Here result is the refreshed Member, not the outer response. Null
                            // means the refresh failed, and every queued caller gets the
                            // Unauthorized error.
                            for (int i = 0; i < retryInfos.size(); i++) {
                                ApiRequestInfo info = retryInfos.get(i);
                                if (result == null) {
                                    if (info.callback != null)
                                        info.callback.result(null, unauthorizedError);
                                    if (info.collectionCallback != null)
                                        info.collectionCallback.result(null, unauthorizedError);
                                } else {
                                    ApiService service = new ApiService();
                                    // Need to set the auth header again because it may have a new access token now;
                                    // the request's other headers stay as they were
                                    if (info.headers.containsKey("authorization"))
                                        info.headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
                                    service.execute(info);
                                }
                            }
                            // Remove all of the retry infos
                            retryInfos.clear();
                        }
                    });

                    return;
                }
            }

            // If the response code is 300 or greater then there was a problem with the request
            if (result.error.responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                // Also reached for an unauthorized code when no refresh is possible. The message
                // then comes from the body, not the "Unauthorized" text set above.
                error = checkErrorResponse(result.jsonObject, result.jsonArray, result.error.responseCode);

                // Notify the appropriate callbacks
                if (result.info.callback != null) {
                    result.info.callback.result(null, error);
                }
                if (result.info.collectionCallback != null) {
                    result.info.collectionCallback.result(null, error);
                }

                return;
            }

            // If the response code is from 200-299 then the request was processed ok
            if (result.error.responseCode >= HttpURLConnection.HTTP_OK && result.error.responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // Make sure that there is a callback to deserialize the result
                if (result.info.callback != null) {
                    // The callback's generic type must have a no-arg constructor. Instantiation
                    // failures land in the outer catch and report result.error.
                    JsonSerializableObject returnObj = (JsonSerializableObject) result.info.callback.getGenericType().newInstance();
                    if (result.jsonObject != null) {
                        // Without a parsed object, the callback gets a default-constructed
                        // instance.
                        returnObj.deserialize(result.jsonObject);
                    }
                    try {
                        // Exceptions thrown by the callback are swallowed, so a callback failure
                        // is never reported back to it as a request error.
                        result.info.callback.result(returnObj, null);
                    } catch (Exception e) {

                    }
                }

                if (result.info.collectionCallback == null) {
                    return;
                }
                JsonSerializableCollection tempCollection = (JsonSerializableCollection) result.info.collectionCallback.getGenericType().newInstance();
                List returnList = new ArrayList();
                // Without a parsed array, the collection callback gets an empty list, never null.
                if (result.jsonArray != null) {
                    returnList = tempCollection.deserializeCollection(result.jsonArray);
                }
                try {
                    result.info.collectionCallback.result(returnList, null);
                } catch (Exception e) {

                }
                return;
            }

            // There was some kind of error in processing the request
            error = checkErrorResponse(result.jsonObject, result.jsonArray, result.error.responseCode);
        } catch (Exception e) {
            // If parsing the error or building the result throws, the raw status-only error info
            // is used.
            error = result.error;
        }

        // Notify the callbacks with the error
        try {
            if (result.info.callback != null) {
                result.info.callback.result(null, error);
            }
            if (result.info.collectionCallback != null) {
                result.info.collectionCallback.result(null, error);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Gets the default headers for requests to the web appi.
     * @param addAuthHeader  should an auth header be added to the request
     * @return  an ArrayMap<String, String> with the default headers
     */
    private static ArrayMap<String, String> getStandardHeaders(boolean addAuthHeader) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        // The authorization header is omitted when no access token is cached, even if auth was
        // requested.
        if (addAuthHeader && !LocalCacheManager.getAccessToken().isEmpty()) {
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        }

        return headers;
    }

    /**
     * Gets headers for form data requests to the web appi.
     * @param addAuthHeader  should an auth header be added to the request
     * @param lengthOfPostData  length of the post data of the request
     * @return  an ArrayMap<String, String> with the form headers
     */
    private static ArrayMap<String, String> getFormHeaders(boolean addAuthHeader, int lengthOfPostData) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The length is passed in by the caller; it is not computed here.
        headers.put("Content-Length", Integer.toString(lengthOfPostData));

        if (addAuthHeader && !LocalCacheManager.getAccessToken().isEmpty()) {
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        }

        return headers;
    }

    /**
     * Checks the server response for any error the web api returned.
     * @param jsonObjectResult  the server result of the request with any error information
     * @param jsonArrayResult  the result as a JsonArray if the request returns the result as a JsonArray
     * @param responseCode  the result code from the server response
     * @return  the error as a ApiServiceErrorInfo
     * @throws JSONException this method throws a JSONException if there was a problem with the JSON
     */
    private static ApiServiceErrorInfo checkErrorResponse(JsonObject jsonObjectResult, JsonArray jsonArrayResult, int responseCode) throws JSONException {
        // Message lookup order: first ModelState message, then error_description (with errorCode
        // from "error"), then error, Message, message, first entry of Errors or Error_1, and
        // finally a fixed text. Each step runs only while no message has been found. For
        // {"error":"invalid_grant","error_description":"Bad password"} the code is "invalid_grant"
        // and the message is "Bad password".
        String errorCode = "";
        String errorMessage = "";

        // Nothing was parsed. A network-check message is used only if the network is down now;
        // otherwise the message is empty.
        if (jsonObjectResult == null && jsonArrayResult == null){
            if (!ApiUtilities.isNetworkAvailable()) {
                return new ApiServiceErrorInfo(responseCode, errorCode, "There was a problem. Please check your network connection.");
            } else {
                return new ApiServiceErrorInfo(responseCode, errorCode, errorMessage);
            }
        }

        JsonParseHelper json = new JsonParseHelper(jsonObjectResult);
        JsonObject jsonObject = json.getAsJsonObject("ModelState");
        if (jsonObject != null && jsonObject.entrySet().size() > 0){
            // Only the first ModelState entry and the first message in its array are used.
            Map.Entry<String,JsonElement> keyValuePair = jsonObject.entrySet().iterator().next();
            errorMessage = keyValuePair.getValue().getAsJsonArray().get(0).getAsString();
        }

        if (errorMessage.isEmpty()) {
            errorCode = json.getAsString("error");
            errorMessage = json.getAsString("error_description");
        }
        if (errorMessage.isEmpty()){
            errorMessage = json.getAsString("error");
        }
        if (errorMessage.isEmpty()){
            errorMessage = json.getAsString("Message");
        }
        if (errorMessage.isEmpty()){
            errorMessage = json.getAsString("message");
        }
        if (errorMessage.isEmpty()){
            JsonArray errorArray = json.getAsArray("Errors");
            if (errorArray == null) {
                errorArray = json.getAsArray("Error_1");
            }
            if (errorArray != null && errorArray.size() > 0) {
                errorMessage = errorArray.get(0).getAsString();
            }
        }
        if (errorMessage.isEmpty()){
            errorMessage = "Bad Response Code from Server";
        }
        return new ApiServiceErrorInfo(responseCode, errorCode, errorMessage);
    }

    /**
     * Gets a ApiServiceErrorInfo with the message that the phone is not connected to a network.
     * @return  a ApiServiceErrorInfo with the message that there is no network connection
     */
    private static ApiServiceErrorInfo getNoNetworkError() {
        // Uses code 500 even though no request was sent, so callers see it as a server-range
        // failure.
        return new ApiServiceErrorInfo(500, "", "There was a problem. Please check your network connection.");
    }

    /**
     * Gets a ApiServiceErrorInfo with the message that it was unable to get data from the web api.
     * @return  a ApiServiceErrorInfo with the message that it was unable to get data from the web api
     */
    private static ApiServiceErrorInfo getBadDataError() {
        return new ApiServiceErrorInfo(500, "", "There was a problem. Please close the app and re-open it if you continue to have problems.");
    }

    /**
     * Class to hold the request info for the api request.
     */
    static class ApiRequestInfo {
        String url;
        ArrayMap<String, String> headers;
        HttpRequestType requestType;
        ApiServiceCollectionCallback collectionCallback;
        ApiServiceCallback callback;
        /**
         * -1 means no explicit connect timeout.
         */
        int timeoutInMs = -1;
        String postData;
        byte[] postDataBytes;

        /**
         * Exactly one of callback and collectionCallback is set; the other stays null, and both
         * doInBackground and onPostExecute branch on which one is present.
         */
        ApiRequestInfo(String url, ArrayMap<String, String> headers, HttpRequestType requestType, ApiServiceCallback callback) {
            this.url = url;
            this.headers = headers;
            this.requestType = requestType;
            this.callback = callback;
        }

        ApiRequestInfo(String url, ArrayMap<String, String> headers, HttpRequestType requestType, ApiServiceCollectionCallback callback) {
            this.url = url;
            this.headers = headers;
            this.requestType = requestType;
            this.collectionCallback = callback;
        }
    }

    /**
     * This struct is used to return the results after an ApiService request is done processing.
     */
    class ApiResponseResult {
        JsonObject jsonObject;
        JsonArray jsonArray;
        ApiRequestInfo info;
        ApiServiceErrorInfo error;

        ApiResponseResult(JsonObject jsonObject, JsonArray jsonArray, ApiRequestInfo info, ApiServiceErrorInfo error) {
            this.jsonObject = jsonObject;
            this.jsonArray = jsonArray;
            this.info = info;
            this.error = error;
        }
    }
}
