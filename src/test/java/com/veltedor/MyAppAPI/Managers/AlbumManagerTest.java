/*
 * Robolectric test that signs in against the stub server and then stops it. It checks that an
 * album details request afterwards reports an error and no album through its callback.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {
    /** Favorites that can't be loaded (the server is gone) come back as an error. */
    @Test
    public void favoritesThatFailToLoad() {
        TestSupport.useServer();
        LoginManagerTest.login("bob@example.com", "Passw0rd!");
        // Stopped after sign-in, so the session exists but the request cannot reach a server.
        TestSupport.server.stop();
        // Slots hold the result, the error and a done flag. The flag is set last, so waitFor ends
        // only after both values are stored.
        Object[] out = new Object[3];
        AlbumManager.getAlbumDetails(-1, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo error) {
                out[0] = result;
                out[1] = error;
                out[2] = true;
            }
        });
        TestSupport.waitFor(() -> out[2] != null);
        assertNull(out[0]);
        assertNotNull(out[1]);
    }
}
