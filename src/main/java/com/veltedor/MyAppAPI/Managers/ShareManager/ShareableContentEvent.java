/*
 * Builds the share payloads for one calendar event: a plain-text message, a hashtag-led short
 * post, an HTML email body, a subject, a title and the event's photo. Each getter reads the
 * wrapped Event when it is called, so the output follows the event's current fields. The text and
 * HTML getters give the same facts in the same order: title, date range, recurrence, location,
 * description, then the base class's shared footer.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

import java.text.SimpleDateFormat;

class ShareableContentEvent extends ShareableContent {

    /**
     * Returned unchanged by getSubject; unlike the intro text, it is never passed through template
     * replacement.
     */
    private String subject = "Let's go!";

    /**
     * Contains the %organizationName% placeholder, so getText passes it through
     * stringWithTemplatesReplaced before using it.
     */
    private String textMessageIntro = "Remind me to tell you about this event from %organizationName%.";

    /**
     * Every getter reads from this event, and the constructor stores it without a null check, so
     * it must be non-null.
     */
    private Event event;

    ShareableContentEvent(Context context, Event event) {
        super(context);
        this.event = event;
    }

    @Override
    String getContentType() {
        return "Event";
    }

    @Override
    String getText() {
        // Lines are joined with CRLF; the title line is left out when the title is null or empty.
        String str = stringWithTemplatesReplaced(textMessageIntro);
        if (this.event.title != null && !this.event.title.isEmpty()) {
            str += "\r\n" + this.event.title;
        }

        // These formatters use the device's default locale and time zone, so day names, month
        // names and the AM/PM marker follow its settings.
        SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE MMM d, yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
        SimpleDateFormat dayTimeFormat2 = new SimpleDateFormat("EEE MMM d, yyyy h:mma");

        str += "\r\nEvent Date: " + dayTimeFormat.format(this.event.startDate) + " at " + timeFormat.format(this.event.startDate) + " - ";
        // For a one-day event the end shows only the time, for example "at 7:00PM - 9:30PM."; for
        // a multi-day event the end repeats the full day and time.
        if (this.event.isMultiDay()) {
            str += dayTimeFormat2.format(this.event.endDate);
        } else {
            str += timeFormat.format(this.event.endDate);
        }
        str += ".";
        // The result is used without a null check, so recurrenceText must return a string; it is
        // placed straight after the period, inside parentheses.
        String recurrenceText = this.event.recurrenceText();
        if (!recurrenceText.isEmpty()) {
            str += "(" + recurrenceText + ")";
        }

        if (this.event.orgLocation != null && this.event.orgLocation.name != null && !this.event.orgLocation.name.isEmpty()) {
            str += "\r\nLocation: " + this.event.orgLocation.name + ".";
        }

        if (this.event.longDescription != null && !this.event.longDescription.isEmpty()) {
            str += "\r\n" + this.event.longDescription;
        }
        // The shared footer is always the last line, even when every optional part was skipped.
        str += "\r\n" + sharedFooterText();
        return str;
    }

    @Override
    String getTwitterText() {
        // The organization name becomes a hashtag with spaces and hyphens removed, so "North-East
        // Arts" gives "#NorthEastArts".
        String str = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "");
        str += " " + this.event.title;
        if (!ApiUtilities.isStringNullOrEmpty(this.event.longDescription)) {
            str += ": " + this.event.longDescription;
        }
        // The whole post, including the title and description, is template-replaced once more
        // before getTwitterTextWithViaAppended finishes it.
        return getTwitterTextWithViaAppended(stringWithTemplatesReplaced(str));
    }

    @Override
    String getSubject() {
        return this.subject;
    }

    @Override
    String getTitle() {
        return this.event.title;
    }

    @Override
    String getHtml() {
        // Each part is added between standardEmailStart and standardEmailEnd; the title section is
        // skipped only when the title is null.
        String html = ShareableContentEvent.standardEmailStart;

        if (event.title != null) {
            html += htmlSectionLargeTextStart + event.title + htmlSectionLargeTextEnd;
        }

        SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE MMM d, yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
        String startDateStr = dayTimeFormat.format(this.event.startDate);
        String startTimeStr = timeFormat.format(this.event.startDate);
        SimpleDateFormat dayTimeFormat2 = new SimpleDateFormat("EEE MMM d, yyyy h:mma");
        String endDateOrTimeStr;
        if (this.event.isMultiDay()) {
           endDateOrTimeStr = dayTimeFormat2.format(this.event.endDate);
        }
        else {
           endDateOrTimeStr = timeFormat.format(this.event.endDate);
        }
        // Uses the same single-day or multi-day choice as getText, with "from" wording and no
        // closing period.
        html += htmlSectionRegularTextStart + "<b>Event start date: </b>" + startDateStr + " from " + startTimeStr + " - " + endDateOrTimeStr + htmlSectionRegularTextEnd;

        String recurrenceText = this.event.recurrenceText();
        if (!recurrenceText.isEmpty()) {
           html += htmlSectionRegularTextStart + recurrenceText + htmlSectionRegularTextEnd;
        }

        if (this.event.orgLocation != null && this.event.orgLocation.name != null && !this.event.orgLocation.name.isEmpty()) {
           html += htmlSectionRegularTextStart + "<b>Location: </b>" + this.event.orgLocation.name + htmlSectionRegularTextEnd;
        }

        // Only what lies between "</head>" and "</html>" is kept, so the event's own document
        // wrapper is not nested inside the email wrapper. A missing tag keeps the text from the
        // start or to the end, so a fragment is kept whole. The plain description is used only
        // when there is no HTML body.
        if (!ApiUtilities.isStringNullOrEmpty(this.event.htmlText)) {
           int headEnd = this.event.htmlText.indexOf("</head>"), htmlEnd = this.event.htmlText.indexOf("</html>");
           html += this.event.htmlText.substring(headEnd < 0 ? 0 : headEnd + "</head>".length(), htmlEnd < 0 ? this.event.htmlText.length() : htmlEnd);
        }
        else if (this.event.longDescription != null && !this.event.longDescription.isEmpty()) {
           html += htmlSectionRegularTextStart + this.event.longDescription + htmlSectionRegularTextEnd;
        }

        // The call-to-action block follows the body and comes before the PDF line and the footer.
        html = html + callToActionHtml(this.event.callToActionText, this.event.callToActionLink);

        if (this.event.pdf != null && this.event.pdf.url != null) {
            // The PDF URL is inserted as plain text inside a div, not as a link.
            html += "<div>View PDF: " + this.event.pdf.url + "</div>";
        }

        html += sharedFooterHtml();

        html += ShareableContentEvent.standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl() {
        // Returns an empty string rather than null when there is no photo; getImageAsset returns
        // the photo field as it is, which may be null.
        if (this.event.photo == null) {
            return "";
        }
        return this.event.photo.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        return this.event.photo;
    }
}
