/*
 * Tests ApiService requests against local servers after a real sign-in, so a refresh token is
 * already stored before any test request runs. Each test sends one request and then polls the
 * shared out array, which the callback fills: slot 0 gets the result and slot 1 gets the error or
 * the marker "none". A non-null slot 1 therefore means the request has answered. One test checks
 * that a 403 from blob storage reaches the caller as an error. The other uses a throwaway
 * HttpServer that refuses the first call with 401, to check that the replay after the token
 * refresh still sends form encoding.
 */
package com.veltedor.MyAppAPI.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.ArrayMap;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    /**
     * Written from callback threads and read inside waitFor conditions; slot 1 stays null until a
     * request has finished, which is what every wait in this class polls for.
     */
    private final Object[] out = new Object[2];

    /** Signed in, so a refresh token is stored. */
    @Before
    public void setUp() {
        TestSupport.useServer();
        LoginManager.login("bob@example.com", "Passw0rd!", 1, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member result, ApiServiceErrorInfo error) {
                out[0] = result;
            }
        });
        // Sign-in is asynchronous, so the test waits for the member to arrive; slot 0 is then
        // cleared so later waits and asserts see only the test's own request.
        TestSupport.waitFor(() -> out[0] != null);
        out[0] = null;
    }

    private ApiServiceCallbackWithProgress<GenericJsonSerializableObject> callback() {
        return new ApiServiceCallbackWithProgress<GenericJsonSerializableObject>() {
            @Override
            public void progress(int percent) {
            }

            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                out[0] = result;
                // Mapping a null error to "none" lets waiters tell "no answer yet" (null) apart
                // from "answered without error".
                out[1] = error == null ? "none" : error;
            }
        };
    }

    /** An upload the storage refuses (a stale signature, 403) reports its error; no token refresh replays it over and over. */
    @Test
    public void forbiddenRequestIsReported() {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("x-ms-blob-type", "BlockBlob");
        // The assertions expect the storage's 403 code and message to come back unchanged, instead
        // of a refresh and retry of the upload.
        ApiService.apiRequestWithByteArrayPostData(TestSupport.server.baseUrl() + "blobs/a.jpeg?sig=stale", HttpRequestType.PUT, headers, new byte[]{1}, callback());
        TestSupport.waitFor(() -> out[1] != null);
        assertEquals(403, ((ApiServiceErrorInfo) out[1]).responseCode);
        assertEquals("Signature did not match.", ((ApiServiceErrorInfo) out[1]).errorMessage);
    }

    /** A form request refused with 401 is replayed after the token refresh with its own form headers. */
    @Test
    public void replayKeepsTheRequestsHeaders() throws IOException {
        List<String> types = new ArrayList<>();
        // Port 0 makes the system pick a free port; the request URL reads it back through
        // getAddress().getPort().
        HttpServer form = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        form.createContext("/", ex -> {
            types.add(ex.getRequestHeaders().getFirst("Content-Type"));
            // Only the first call gets 401, which sends the client through the refresh path; the
            // replay and any later call get 200. The length 2 matches the two bytes of "{}".
            ex.sendResponseHeaders(types.size() == 1 ? 401 : 200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        form.start();
        try {
            JsonObject data = new JsonObject();
            data.addProperty("name", "Bob Smith");
            ApiService.apiRequestWithFormData("http://127.0.0.1:" + form.getAddress().getPort() + "/form", HttpRequestType.POST, data, true, callback());
            TestSupport.waitFor(() -> out[1] != null);
            assertEquals("none", out[1]);
            // Exactly two entries means a single replay, and both calls must carry the form
            // content type rather than a JSON one.
            assertEquals(Arrays.asList("application/x-www-form-urlencoded", "application/x-www-form-urlencoded"), types);
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            form.stop(0);
        }
    }
}
