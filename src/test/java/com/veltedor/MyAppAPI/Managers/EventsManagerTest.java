/*
 * Tests that saving and removing an event still report success when the member can't be fetched
 * afterwards. setUp signs in, and the helper starts the change through EventsManager. The helper
 * then overwrites the stored tokens before the callback arrives. Because the helper leaves the
 * session ended, the test signs in again between the add and the remove.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsManagerTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
        LoginManagerTest.login("bob@example.com", "Passw0rd!");
    }

    /** Saves or removes event 101 while the member can't be loaded after the server's answer: {event, error}. */
    private static Object[] changeWhileMemberCannotLoad(boolean add) {
        Event event = new Event();
        event.id = 101;
        // out[2] is written last in the callback and serves as the flag the wait below polls.
        Object[] out = new Object[3];
        ApiServiceCallback<Event> callback = new ApiServiceCallback<Event>() {
            @Override
            public void result(Event result, ApiServiceErrorInfo error) {
                out[0] = result;
                out[1] = error;
                out[2] = true;
            }
        };
        if (add) {
            EventsManager.addToUserEvents(null, event, false, callback);
        } else {
            EventsManager.removeFromUserEvents(null, event, false, callback);
        }
        // The session ends meanwhile, so the member fetch after the server's answer is refused.
        LocalCacheManager.setAccessToken("ended");
        LocalCacheManager.setRefreshToken("");
        // The wait starts only after both tokens have been replaced, so the callback is reached
        // with the ended session in place.
        TestSupport.waitFor(() -> out[2] != null);
        return out;
    }

    @Test
    public void savedAndRemovedWhenTheMemberCannotLoad() {
        Object[] out = changeWhileMemberCannotLoad(true);
        // Success means the same event comes back, matched by id 101, and the error is null.
        assertEquals(101, ((Event) out[0]).id);
        assertNull(out[1]);

        // Signs in again because the add left ended tokens behind.
        LoginManagerTest.login("bob@example.com", "Passw0rd!");
        out = changeWhileMemberCannotLoad(false);
        assertEquals(101, ((Event) out[0]).id);
        assertNull(out[1]);
    }
}
