/*
 * Checks that choosing the Staging API environment writes its name under the apiEnvironment key of
 * the app's preference file. It also checks that LocalCacheManager reads that name back and that
 * the base API URL follows it.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheManagerTest {
    @Test
    public void apiEnvironmentIsKeptInThePreferenceFile() {
        Context app = RuntimeEnvironment.getApplication();
        ApiConstants.Services.setApiEnvironment(ApiConstants.ApiEnvironment.Staging);

        assertEquals("Staging", app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("apiEnvironment", null));
        assertEquals("Staging", LocalCacheManager.getApiEnvironment());
        // The base URL is derived from the stored environment, which here gives the staging host.
        assertEquals("https://apiv2staging.api-host.example/api/", ApiConstants.Services.baseApiUrl());
    }
}
