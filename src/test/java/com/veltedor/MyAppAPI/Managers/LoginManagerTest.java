/*
 * Tests sign-in, log out and token refresh against the stub API server. login and feed are shared
 * helpers, also called from other test classes in this package; each starts an asynchronous call
 * and blocks until its callback sets a done flag. tearDown puts the stub's token lifetime back to
 * 3600 seconds after the refresh test shortens it.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    @After
    public void tearDown() {
        // Reset here as well, so a test that fails midway doesn't leave one-second tokens for the
        // tests after it.
        ApiStubServer.accessTokenSeconds = 3600;
    }

    /** Signs in through LoginManager and waits: {member, error}. */
    static Object[] login(String email, String password) {
        Object[] out = new Object[3];
        LoginManager.login(email, password, 1, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                out[0] = member;
                out[1] = error;
                out[2] = true;
            }
        });
        TestSupport.waitFor(() -> out[2] != null);
        return out;
    }

    /** Asks NewsEventsManager for a feed page and waits: {list, error}. */
    static Object[] feed(int pageIndex) {
        Object[] out = new Object[3];
        // Only the callback in the third position is waited on here. NewsEventsManagerTest puts a
        // callback in the second position to get the stored list at once.
        NewsEventsManager.getFeed(pageIndex, null, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> list, ApiServiceErrorInfo error) {
                out[0] = list;
                out[1] = error;
                out[2] = true;
            }
        });
        TestSupport.waitFor(() -> out[2] != null);
        return out;
    }

    @Test
    public void signInStoresTheSessionAndLogOutClearsIt() {
        Member member = (Member) login("bob@example.com", "Passw0rd!")[0];

        assertEquals("Bob", member.firstName);
        assertEquals("bob@example.com", member.emailAddress);
        assertEquals(member.accessToken, LocalCacheManager.getAccessToken());
        assertEquals(member.refreshToken, LocalCacheManager.getRefreshToken());
        // Checks that the token is non-empty as well as equal, since an empty stored token would
        // still pass the equality above.
        assertNotEquals("", LocalCacheManager.getRefreshToken());
        assertEquals("bob@example.com", LocalCacheManager.getEmail());
        assertEquals(1, LocalCacheManager.getOrganizationId());

        LoginManager.logOut();
        assertEquals("", LocalCacheManager.getAccessToken());
        assertEquals("", LocalCacheManager.getRefreshToken());
        assertEquals(0, LocalCacheManager.getOrganizationId());
        // Log out resets the tokens and the organization id but keeps the email.
        assertEquals("bob@example.com", LocalCacheManager.getEmail());
    }

    @Test
    public void refusedSignInGivesTheServersMessageAndCode() {
        Object[] wrong = login("bob@example.com", "wrong");
        ApiServiceErrorInfo error = (ApiServiceErrorInfo) wrong[1];
        assertNull(wrong[0]);
        assertEquals(400, error.responseCode);
        assertEquals("invalid_grant", error.errorCode);
        assertEquals("The email address or password is incorrect.", error.errorMessage);
        assertEquals("", LocalCacheManager.getAccessToken());

        // An unregistered address gets its own error code, and its message includes the address.
        error = (ApiServiceErrorInfo) login("carol@example.com", "any")[1];
        assertEquals("invalid_not_registered", error.errorCode);
        assertEquals("The email address carol@example.com is not registered.", error.errorMessage);
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestReplayed() throws InterruptedException {
        // Tokens issued now last one second, so the stored token is expired after the 2.1-second
        // sleep. The lifetime is set back to 3600 first, so the refreshed token stays valid.
        ApiStubServer.accessTokenSeconds = 1;
        login("bob@example.com", "Passw0rd!");
        String expired = LocalCacheManager.getAccessToken();
        ApiStubServer.accessTokenSeconds = 3600;
        Thread.sleep(2100);

        // Both requests fail with 401 and are replayed after one refresh.
        Member[] member = new Member[1];
        // Not waited on here, so this request is in flight together with the feed request below.
        MembersService.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member result, ApiServiceErrorInfo error) {
                member[0] = result;
            }
        });
        Object[] page = feed(0);
        TestSupport.waitFor(() -> member[0] != null);
        assertEquals(2, member[0].id);
        assertNull(page[1]);
        // 10 items is the size of the first feed page, the same size NewsEventsManagerTest
        // expects.
        assertEquals(10, ((List<?>) page[0]).size());
        assertNotEquals(expired, LocalCacheManager.getAccessToken());
        assertEquals(1, LocalCacheManager.getOrganizationId());

        // When the refresh is refused too, the caller gets Unauthorized.
        LocalCacheManager.setAccessToken(expired);
        // A refresh token the stub doesn't accept makes the refresh fail.
        LocalCacheManager.setRefreshToken("stale");
        page = feed(0);
        assertNull(page[0]);
        assertEquals(401, ((ApiServiceErrorInfo) page[1]).responseCode);
        assertEquals("Unauthorized", ((ApiServiceErrorInfo) page[1]).errorMessage);
    }
}
