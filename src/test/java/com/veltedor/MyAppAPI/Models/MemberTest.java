/*
 * Checks the Member handed back straight from sign-in, which has no memberInfo. Asking whether
 * album 3 may be viewed calls back false. With an organization built from empty JSON, its settings
 * give no pseudo event categories.
 */
package com.veltedor.MyAppAPI.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /** The member that sign-in hands back (the token's short form, without MemberInfo) answers album and settings questions. */
    @Test
    public void memberWithoutMemberInfo() {
        TestSupport.useServer();
        Member[] member = new Member[1];
        LoginManager.login("bob@example.com", "Passw0rd!", 1, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member result, ApiServiceErrorInfo error) {
                member[0] = result;
            }
        });
        TestSupport.waitFor(() -> member[0] != null);
        assertNull(member[0].memberInfo);

        // Album 3 is limited to category 6.
        Boolean[] view = new Boolean[1];
        // The answer comes through a callback, so the test waits until it is set.
        member[0].shouldViewAlbum(3, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean result, ApiServiceErrorInfo error) {
                view[0] = result;
            }
        });
        TestSupport.waitFor(() -> view[0] != null);
        assertEquals(false, view[0]);

        // Set just before the settings check, which therefore sees an organization with no fields.
        OrganizationManager.setOrganization(new Organization(new JsonObject()));
        assertTrue(member[0].getSettingsInfoAsPseudoEventCategories().isEmpty());
    }
}
