/*
 * Checks that once OrganizationManager's cache is cleared, a sponsors request calls back at once
 * with a null organization.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganizationManagerTest {
    /** Sponsors asked for with no organization loaded (after a log out) answer the callback with none. */
    @Test
    public void sponsorsWithoutAnOrganization() {
        OrganizationManager.clearCache();
        // out[0] starts as a non-null marker, so assertNull shows the callback really wrote null.
        Object[] out = {"unset", null, null};
        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization result, ApiServiceErrorInfo error) {
                out[0] = result;
                out[1] = error;
                out[2] = true;
            }
        });
        // Checked with no waitFor, which requires the callback to have run synchronously.
        assertEquals(true, out[2]);
        assertNull(out[0]);
    }
}
