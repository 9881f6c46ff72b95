/*
 * Checks feed paging through NewsEventsManager after setUp signs in. Page 0 gives 10 items, with a
 * pinned item first and newer items before older ones. Index -1 adds the following items and
 * returns the whole list of 16, and asking again adds nothing. Page 0 brings back the first page
 * alone.
 */
package com.veltedor.MyAppAPI.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsEventsManagerTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
        LoginManagerTest.login("bob@example.com", "Passw0rd!");
    }

    @SuppressWarnings("unchecked")
    private static List<NewsEvent> feed(int pageIndex) {
        return (List<NewsEvent>) LoginManagerTest.feed(pageIndex)[0];
    }

    @Test
    public void feedPagesAccumulateAndPageZeroStartsOver() {
        List<NewsEvent> first = feed(0);
        assertEquals(10, first.size());
        assertTrue(first.get(0).pinToTop);
        assertTrue(first.get(1).postedDate.after(first.get(2).postedDate));

        List<NewsEvent> all = feed(-1);
        assertEquals(16, all.size());
        assertEquals(first, all.subList(0, 10));
        HashSet<Integer> ids = new HashSet<>();
        // Ids go into a set, so an item repeated across pages would bring the count below 16.
        for (NewsEvent item : all) ids.add(item.id);
        assertEquals(16, ids.size());

        // Past the end nothing is added, and the stored list is handed out at once.
        assertEquals(16, feed(-1).size());
        List<?>[] stored = new List[1];
        NewsEventsManager.getFeed(-1, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> list, ApiServiceErrorInfo error) {
                stored[0] = list;
            }
        }, null);
        // Checked right after the call with no wait, so the stored list must arrive synchronously.
        assertEquals(16, stored[0].size());

        assertEquals(first, feed(0));
    }
}
