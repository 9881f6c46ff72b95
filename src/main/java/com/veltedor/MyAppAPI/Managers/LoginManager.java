package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.LoginResponse;
import com.veltedor.MyAppAPI.Services.LoginService;

/**
 * Signs the member in and out. A successful sign-in stores the session (access and refresh
 * tokens, email, member id and organization id) in LocalCacheManager, where ApiService reads the
 * tokens from.
 */
public class LoginManager {

    /**
     * An organizationId of 0 signs in without choosing an organization.
     */
    public static void login(String email, String password, int organizationId, final ApiServiceCallback<Member> callback) {
        LoginService.login(email, password, organizationId, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse response, ApiServiceErrorInfo error) {
                Member member = storeSession(response, error);
                if (member != null) {
                    StatisticsManager.logEvent(StatisticsManager.ActionType.Login, StatisticsManager.LoginType.Email.getValue());
                }
                callback.result(member, error);
            }
        });
    }

    /**
     * Gets new tokens with the stored refresh token, for the given organization (0 keeps none
     * chosen). Also used by ApiService when an access token has expired.
     */
    public static void loginWithRefreshToken(int organizationId, final ApiServiceCallback<Member> callback) {
        LoginService.loginWithRefreshToken(LocalCacheManager.getRefreshToken(), organizationId, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse response, ApiServiceErrorInfo error) {
                callback.result(storeSession(response, error), error);
            }
        });
    }

    /**
     * Returns the signed-in member after storing its session, or null when the sign-in failed; a
     * failure leaves the stored session as it was.
     */
    private static Member storeSession(LoginResponse response, ApiServiceErrorInfo error) {
        if (error != null || response == null || response.member == null) {
            return null;
        }

        Member member = response.member;
        LocalCacheManager.setAccessToken(member.accessToken);
        LocalCacheManager.setRefreshToken(member.refreshToken);
        LocalCacheManager.setEmail(member.emailAddress);
        LocalCacheManager.setMemberId(member.id);
        LocalCacheManager.setOrganizationId(response.organizationId);
        return member;
    }

    /**
     * Ends the session: the tokens, member and organization are forgotten, so the next launch does
     * not sign in automatically. The email stays to fill in the sign-in form.
     */
    public static void logOut() {
        LocalCacheManager.setAccessToken("");
        LocalCacheManager.setRefreshToken("");
        LocalCacheManager.setAccessFBToken("");
        LocalCacheManager.setMemberId(0);
        LocalCacheManager.setOrganizationId(0);
        MembersManager.clearCache();
        OrganizationManager.clearCache();
        AlbumManager.clearCache();
    }

    public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.forgotPassword(email, callback);
    }

    public static void registerUser(String email, String password, ApiServiceCallback<SimpleRegisterResult> callback) {
        LoginService.registerUser(email, password, callback);
    }

    /**
     * Registers with the tenant's authorization code and adds the member in one step.
     */
    public static void registerAndAddUser(String email, String firstName, String lastName, String phoneNumber, String password, String authorizationCode, ApiServiceCallback<Member> callback) {
        LoginService.registerAndAddUser(email, firstName, lastName, phoneNumber, password, authorizationCode, callback);
    }
}
