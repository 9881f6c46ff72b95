/*
 * Tests that usage events reach the stub server's user action log. Sign-in logs one action of its
 * own, so each test waits for a count of 1, logs its event and waits for 2. The second test first
 * lets a one-second token expire, to show the event still arrives with the member and organization
 * ids after a refresh.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    @Test
    public void usageEventsReachTheServer() {
        TestSupport.useServer();
        LoginManagerTest.login("bob@example.com", "Passw0rd!");
        TestSupport.waitFor(() -> TestSupport.server.userActions().size() == 1);
        // The trailing arguments are key/value pairs. The unpaired Dangling key gets no entry in
        // Values, as the assertion below checks.
        StatisticsManager.logEvent(StatisticsManager.ActionType.ContentShared, 7, "SharedTo", "1", "Dangling");
        TestSupport.waitFor(() -> TestSupport.server.userActions().size() == 2);

        JsonObject login = TestSupport.server.userActions().get(0), shared = TestSupport.server.userActions().get(1);
        assertEquals(1, login.get("ActionType").getAsInt());
        // For a login action, Id carries the login type, which is Email here.
        assertEquals(StatisticsManager.LoginType.Email.getValue(), login.get("Id").getAsInt());
        assertEquals(2, login.get("MemberId").getAsInt());
        assertEquals(4, shared.get("ActionType").getAsInt());
        assertEquals(7, shared.get("Id").getAsInt());
        assertEquals(2, shared.get("DeviceType").getAsInt());
        assertEquals("{\"SharedTo\":\"1\"}", shared.get("Values").toString());
        assertEquals(1, shared.get("OrganizationId").getAsInt());
    }

    @Test
    public void anEventWithAnExpiredTokenIsSentAfterTheRefresh() throws InterruptedException {
        TestSupport.useServer();
        ApiStubServer.accessTokenSeconds = 1;
        LoginManagerTest.login("bob@example.com", "Passw0rd!");
        ApiStubServer.accessTokenSeconds = 3600;
        TestSupport.waitFor(() -> TestSupport.server.userActions().size() == 1);
        // Sleeps past the one-second token lifetime, so logEvent starts with an expired token.
        Thread.sleep(2100);
        StatisticsManager.logEvent(StatisticsManager.ActionType.ContentShared, 7);
        TestSupport.waitFor(() -> TestSupport.server.userActions().size() == 2);
        assertEquals(2, TestSupport.server.userActions().get(1).get("MemberId").getAsInt());
        assertEquals(1, TestSupport.server.userActions().get(1).get("OrganizationId").getAsInt());
    }
}
