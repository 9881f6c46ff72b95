/*
 * Shares a news item through its long description alone, with the content type "Twitter". The text
 * body is the description plus the footer, and the short post is the organization hashtag plus the
 * description. The email wraps the description in a regular section before the footer. The title
 * is always empty, and the image URL comes from photoURI or else sourceURI.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

class ShareableContentTwitter extends ShareableContent {

    private String subject = "I thought you might be interested in this!";

    private NewsEvent newsEvent;

    ShareableContentTwitter(Context context, NewsEvent newsEvent) {
        super(context);
        this.newsEvent = newsEvent;
    }


    @Override
    String getContentType() {
        return "Twitter";
    }

    @Override
    String getText() {
        // A non-empty description gets a leading space; the footer is appended, and the whole
        // string is then template-replaced.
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
        // Builds the hashtag from the organization name with spaces and hyphens removed, then
        // appends the description if it is non-empty.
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
        // An empty or null description produces an email with only the footer inside the standard
        // wrapper.
        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.longDescription)) {
            html += htmlSectionRegularTextStart + this.newsEvent.longDescription + htmlSectionRegularTextEnd;
        }
        html += sharedFooterHtml();
        html += standardEmailEnd;
        return html;
    }

    @Override
    String getImageUrl() {
        // photoURI wins when it is non-empty; otherwise sourceURI is returned unchecked and may be
        // null.
        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.photoURI)) {
            return this.newsEvent.photoURI;
        }
        else {
            return this.newsEvent.sourceURI;
        }
    }
}
