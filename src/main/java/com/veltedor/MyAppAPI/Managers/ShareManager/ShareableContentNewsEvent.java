/*
 * Turns one news item into share payloads. The plain text is a templated intro, the title and the
 * footer, and the short post is the organization hashtag, the title and the description. The HTML
 * email opens with a templated intro, then the title and the body. The body is the item's HTML
 * between head and html tags if present, otherwise the plain description, followed by call to
 * action, PDF and footer.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

class ShareableContentNewsEvent extends ShareableContent {

    private String subject = "I thought you might be interested in this!";

    /**
     * Used only by getText; its placeholder is filled with stringWithTemplatesReplaced.
     */
    private String textMessageIntro = "Remind me to tell you about this bit of news from %organizationName%.";

    /**
     * Used only by getHtml, as the first section of the email.
     */
    private String introText = "I thought you might be interested in this bit of news from %organizationName%.";

    private NewsEvent newsEvent;

    ShareableContentNewsEvent(Context context, NewsEvent newsEvent) {
        super(context);
        this.newsEvent = newsEvent;
    }

    @Override
    String getContentType() {
        return "NewsEvent";
    }

    @Override
    String getText() {
        // The plain-text message never includes the description; the title line is skipped only
        // when the title is null.
        String str = stringWithTemplatesReplaced(this.textMessageIntro);
        if (this.newsEvent.title != null) {
            str += "\r\n" + this.newsEvent.title;
        }
        str += "\r\n" + sharedFooterText();
        return str;
    }

    @Override
    String getTwitterText() {
        String str = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "");

        // The title is added before the description with a colon between them, for example
        // "#NorthEastArts Title: Description".
        str += " " + this.newsEvent.title;

        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.longDescription)) {
            str += ": " + this.newsEvent.longDescription;
        }

        return getTwitterTextWithViaAppended(stringWithTemplatesReplaced(str));
    }

    @Override
    String getSubject() {
        return this.subject;
    }

    @Override
    String getTitle() {
        return this.newsEvent.title;
    }

    @Override
    String getHtml() {
        // The templated intro section always comes first, before the optional title.
        String html = standardEmailStart + htmlSectionRegularTextStart + stringWithTemplatesReplaced(this.introText) + htmlSectionRegularTextEnd;
        if (this.newsEvent.title != null) {
            html += htmlSectionLargeTextStart + this.newsEvent.title + htmlSectionLargeTextEnd;
        }

        if (!ApiUtilities.isStringNullOrEmpty(this.newsEvent.htmlText)) {
           // For "<html><head></head><body>Hi</body></html>", headEnd is 12 and htmlEnd is 34, so
           // substring(19, 34) keeps "<body>Hi</body>".
           int headEnd = this.newsEvent.htmlText.indexOf("</head>"), htmlEnd = this.newsEvent.htmlText.indexOf("</html>");
           html += this.newsEvent.htmlText.substring(headEnd < 0 ? 0 : headEnd + "</head>".length(), htmlEnd < 0 ? this.newsEvent.htmlText.length() : htmlEnd);
        }
        else if (this.newsEvent.longDescription != null) {
            html += htmlSectionRegularTextStart + this.newsEvent.longDescription + htmlSectionRegularTextEnd;
        }

        html = html + callToActionHtml(this.newsEvent.callToActionText, this.newsEvent.callToActionLink);

        if (this.newsEvent.pdf != null && this.newsEvent.pdf.url != null) {
            // The PDF URL is added as plain text, and only when both the pdf and its url are
            // non-null.
            html += "<div>View PDF: " + this.newsEvent.pdf.url + "</div>";
        }

        html += sharedFooterHtml();

        html += standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl() {
        // Returns an empty string when there is no photo; getImageAsset returns the photo field as
        // it is, which may be null.
        if (this.newsEvent.photo == null) {
            return "";
        }
        return this.newsEvent.photo.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        return this.newsEvent.photo;
    }
}
