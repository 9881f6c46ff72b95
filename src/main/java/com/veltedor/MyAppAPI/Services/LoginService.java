/*
 * Builds JSON bodies for login, registration and password reset, and sends each as a POST through
 * ApiService with the flag false. The three login variants differ only in grant type and
 * credential fields, and all of them go through handleLogin. handleLogin decodes the returned
 * token as a JWT to build the Member and to read the organization id. The tenant id comes from
 * AppContext.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JWT;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class LoginService {

    public static void checkVersion(ApiServiceCallback<CheckVersionModel> callback) {
        ApiService.apiRequest(ApiConstants.Services.checkVersionUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * Password grant; an organizationId of 0 means none, and the property is then left out of the
     * body.
     */
    public static void login(String email, String password, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("grantType", "password");
        postData.addProperty("username", email);
        postData.addProperty("password", password);
        postData.addProperty("tenantId", AppContext.tenantId);
        if (organizationId != 0) {
            postData.addProperty("organizationId", organizationId);
        }
        handleLogin(postData, callback);
    }

    public static void loginWithRefreshToken(String refreshToken, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject postData = new JsonObject();
        // Unlike the other two grants, the refresh grant sends no tenantId.
        postData.addProperty("grantType", "refresh_token");
        postData.addProperty("refreshToken", refreshToken);
        if (organizationId != 0) {
            postData.addProperty("organizationId", organizationId);
        }
        handleLogin(postData, callback);
    }

    public static void loginWithFacebook(String token, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("grantType", "facebook_token");
        postData.addProperty("facebookToken", token);
        postData.addProperty("tenantId", AppContext.tenantId);
        if (organizationId != 0) {
            postData.addProperty("organizationId", organizationId);
        }
        handleLogin(postData, callback);
    }

    /**
     * Failures reach the caller in two shapes. A failed request gives a LoginResponse with
     * organization 0 and a null member, together with the error. A response that cannot be decoded
     * gives a null LoginResponse and a generic error. Callers must handle both shapes.
     */
    private static void handleLogin(JsonObject postData, final ApiServiceCallback<LoginResponse> callback) {
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.loginUserUrl(), HttpRequestType.POST, postData, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                if (result == null || error != null) {
                    callback.result(new LoginResponse(0, null), error);
                } else {
                    JsonParseHelper parser = new JsonParseHelper(result.jsonObject);

                    // The keys are PascalCase, as in the server response, even though the request
                    // keys are camelCase.
                    String token = parser.getAsString("Token");
                    String refreshToken = parser.getAsString("RefreshToken");

                    try {
                        // Any missing or malformed token throws here and ends in the catch below,
                        // as does a failure inside Member or getAsInt.
                        JsonObject jwt = JWT.GetJwtJson(token);

                        Member member = new Member(jwt, token, refreshToken);

                        // When the token has no OrganizationId claim, the organization id is 0.
                        int organizationId = jwt.get("OrganizationId") == null ? 0 : jwt.get("OrganizationId").getAsInt();

                        callback.result(new LoginResponse(organizationId, member), null);
                    } catch (Exception e) {
                        callback.result(null, new ApiServiceErrorInfo(0, "Error", "Unexpected response from login."));
                    }
                }
            }
        });
    }

    /**
     * Registration bodies use PascalCase keys, unlike the camelCase keys of the login bodies.
     */
    public static void registerUser(String emailAddress, String password, ApiServiceCallback<SimpleRegisterResult> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Email", emailAddress);
        postData.addProperty("Password", password);
        postData.addProperty("TenantId", AppContext.tenantId);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerUserUrl(), HttpRequestType.POST, postData, false, callback);
    }

    /**
     * The callback receives the created member parsed as a Member, without the token decoding done
     * for logins.
     */
    public static void registerAndAddUser(String emailAddress, String firstName, String lastName, String phoneNumber, String password, String authorizationCode, ApiServiceCallback<Member> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Email", emailAddress);
        postData.addProperty("FirstName", firstName);
        postData.addProperty("LastName", lastName);
        postData.addProperty("PhoneNumber", phoneNumber);
        postData.addProperty("Password", password);
        postData.addProperty("TenantId", AppContext.tenantId);
        postData.addProperty("AuthorizationCode", authorizationCode);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerAndAddUserUrl(), HttpRequestType.POST, postData, false, callback);
    }

    /**
     * Uses the same username and tenantId keys as the password login.
     */
    public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("username", email);
        postData.addProperty("tenantId", AppContext.tenantId);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.forgotPasswordUrl(), HttpRequestType.POST, postData, false, callback);
    }
}
