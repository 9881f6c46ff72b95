/*
 * Shares a news item using only its long description. The text body is the description plus the
 * shared footer, and the short post is the organization hashtag plus the description. The HTML
 * body wraps the description in one regular section, the title is always empty, and the image URL
 * prefers photoURI over sourceURI.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

class ShareableContentInstagram extends ShareableContent {

    private String subject = "I thought you might be interested in this!";

    private NewsEvent newsEvent;

    ShareableContentInstagram(Context context, NewsEvent newsEvent) {
        super(context);
        this.newsEvent = newsEvent;
    }

    @Override
    String getContentType() {
        return "Instagram";
    }

    @Override
    String getText() {
        // The description gets a leading space, and the whole text, footer included, is
        // template-replaced at the end, so placeholders inside the description are filled as well.
        String str = "";
        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.longDescription)) {
            str += " " + this.newsEvent.longDescription;
        }
        str += "\r\n" + sharedFooterText();
        str = stringWithTemplatesReplaced(str);
        return str;
    }

    @Override
    String getTwitterText() {
        // The hashtag drops spaces and hyphens from the organization name; a null or empty
        // description leaves just the hashtag.
        String str = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "");

        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.longDescription)) {
            str += " " + this.newsEvent.longDescription;
        }

        return getTwitterTextWithViaAppended(stringWithTemplatesReplaced(str));
    }

    @Override
    String getSubject() {
        return this.subject;
    }

    @Override
    String getTitle() {
        return "";
    }

    @Override
    String getHtml() {
        String html = standardEmailStart;
        // With no description, the email holds only the footer between the standard start and end.
        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.longDescription)) {
            html += htmlSectionRegularTextStart + this.newsEvent.longDescription + htmlSectionRegularTextEnd;
        }
        html += sharedFooterHtml();
        html += standardEmailEnd;
        return html;
    }

    @Override
    String getImageUrl() {
        // Falls back to sourceURI whenever photoURI is null or empty; sourceURI is returned
        // without a check, so the result may itself be null or empty.
        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.photoURI)) {
            return this.newsEvent.photoURI;
        }
        else {
            return this.newsEvent.sourceURI;
        }
    }
}
