/*
 * Checks that the email HTML built for sharing an event, and for sharing a news item, contains the
 * item's HTML fragment unchanged. The current organization is one built from an empty JSON object,
 * and only the fields the test sets are filled in.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShareableContentTest {
    /** An event's or news item's HTML body that is a fragment, not a whole document, goes into the email as it is. */
    @Test
    public void emailOfAnHtmlFragment() {
        OrganizationManager.setOrganization(new Organization(new JsonObject()));
        Event event = new Event();
        // Start and end share one Date instance. The dates and the HTML body are the only event
        // fields set.
        event.startDate = event.endDate = new Date();
        event.htmlText = "<p>Bring a <b>blanket</b>!</p>";
        assertTrue(new ShareableContentEvent(RuntimeEnvironment.getApplication(), event).getHtml().contains("<p>Bring a <b>blanket</b>!</p>"));

        NewsEvent news = new NewsEvent();
        news.htmlText = "<p>Welcome back!</p>";
        assertTrue(new ShareableContentNewsEvent(RuntimeEnvironment.getApplication(), news).getHtml().contains("<p>Welcome back!</p>"));
    }
}
