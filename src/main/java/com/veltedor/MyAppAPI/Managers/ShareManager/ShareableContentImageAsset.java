/*
 * Wraps one image asset for sharing. The text and HTML bodies both use a fixed templated sentence
 * plus the shared footer, and the short post holds only the organization hashtag. The image URL
 * comes straight from the asset, and the type declares itself shareable to the photo gallery and
 * via Facebook.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.ImageAsset;

class ShareableContentImageAsset extends ShareableContent {

    /**
     * Static, so all instances share these strings; getAssetDescription fills the placeholder each
     * time it is called.
     */
    private static String defaultPhotoAndVideoText = "I wanted to share this with you from %organizationName%.";
    private static String subject = "Look at this!";

    private ImageAsset imageAsset;

    ShareableContentImageAsset(Context context, ImageAsset imageAsset) {
        super(context);
        this.imageAsset = imageAsset;
    }

    @Override
    String getContentType() {
        return "ImageAsset";
    }

    @Override
    boolean isShareableToPhotoGallery() {
       return true;
    }

    @Override
    boolean isShareableViaFacebook() {
       return true;
    }

    @Override
    String getText() {
        String str = getAssetDescription();
        str += "\r\n" + sharedFooterText();
        return str;
    }

    @Override
    String getTwitterText() {
         // Builds the same hashtag as the other content types, for example "#NorthEastArts" from
         // "North-East Arts", with no title or description after it.
         String str = "#" + ShareableContentImageAsset.this.stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "");
         return getTwitterTextWithViaAppended(str);
    }

    @Override
    String getSubject() {
        return subject;
    }

    @Override
    String getTitle() {
        // An image asset has no title here, so an empty string is returned, not null.
        return "";
    }

    @Override
    String getHtml() {
        String html = standardEmailStart;
        // The subject is reused as the email heading in a plain h1, and the description goes in a
        // section div.
        html += "<h1>" + subject + "</h1>";
        html += "<div class='section'>" + getAssetDescription() + "</div>";
        html += sharedFooterHtml();
        html += standardEmailEnd;
        return html;
    }

    @Override
    String getImageUrl() {
        // Reads the asset given to the constructor directly, so that asset must be non-null.
        return this.imageAsset.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        return this.imageAsset;
    }

    private String getAssetDescription() {
        return ShareableContentImageAsset.this.stringWithTemplatesReplaced(defaultPhotoAndVideoText);
    }
}
