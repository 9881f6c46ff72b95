/*
 * Base type for shareable items: subclasses override the getters (text, HTML, title, image asset,
 * gallery flag), and share maps a chosen display name to a channel method. Each channel either
 * builds and starts a send intent or writes the image into MediaStore. While a channel gathers
 * images, a small progress bar is shown over a view tagged mainViewFrameLayout and hidden before
 * the intent starts; both the add and the remove are posted to that view's queue. The context is
 * cast to Activity for the spinner, the Facebook share and the review prompt. permissionGranted
 * re-enters the channel methods on a background executor, keyed by request code ordinal.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.R;
import com.veltedor.MyAppAPI.Services.FacebookService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppAPI.Utilities.ReviewUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides base support for sharing content
 */
class ShareableContent implements PermissionsHelper.PermissionRequestor {
    /**
     * HTML fragments for subclasses that build getHtml: the email start and end wrap the whole
     * message body, and the section pairs wrap one block of regular or large text.
     */
    static String standardEmailStart = "<html><head><style></style></head><body><div class='container'><div class='inner-container'><div>&nbsp;</div>",
            standardEmailEnd = "</div></div></body></html>",
            htmlSectionRegularTextStart = "<div>",
            htmlSectionRegularTextEnd = "</div>",
            htmlSectionLargeTextStart = "<h1><big>",
            htmlSectionLargeTextEnd = "</big></h1>";
    /**
     * defaultSourceUrl is what stringWithTemplatesReplaced puts in place of %sourceUrl% when the
     * organization supplies no website.
     */
    private static String defaultFooterText = "",
            defaultSourceUrl = "https://www.exampleapp.example";

    /**
     * Image sizes are passed as both the maximum width and the maximum height when images are
     * loaded. maxTwitterLength caps the tweet text including the via suffix.
     */
    private static int reducedTwitterImageSize = 1000,
            reducedFacebookImageSize = 1000,
            reducedPhotosImageSize = 2000,
            maxTwitterLength = 115,
            maxEmailImageSize = 300;
    /**
     * The %...% tokens are literal placeholders that stringWithTemplatesReplaced substitutes.
     */
    private static String twitterViaText = "via @exampleapp",
            organizationNameTemplate = "%organizationName%",
            sourceUrlTemplate = "%sourceUrl%",
            productNameTemplate = "%productName%";

    private Context context;
    private String sharePackage;
    private ProgressBar loadingProgressBar;

    /**
     * Codes are compared by ordinal, so reordering these constants changes the integers that
     * permissionGranted expects.
     */
    private enum permissionRequestCodes {
        TextMessage,
        Email,
        Twitter,
        Facebook,
        PhotoGallery
    }

    ShareableContent(Context context) {
        super();
        this.context = context;
    }
    Context getContext() { return context; }
    /**
     * These defaults describe content with nothing to share; subclasses override what they
     * provide.
     */
    String getContentType() { return "Unknown"; }
    String getSubject() { return ""; }
    String getTitle() { return ""; }
    String getText() { return ""; }
    String getHtml() { return ""; }
    String getImageUrl() { return ""; }
    String getTwitterText() { return getTwitterTextWithViaAppended(getText()); }

    String getTwitterTextWithViaAppended(String text) {
        int viaTextLength = twitterViaText.length();
        String retText = text;
        if (text.length() + viaTextLength > maxTwitterLength) {
            retText = text.substring(0, maxTwitterLength - viaTextLength - 3) + "..";
        }
        return retText + " " + twitterViaText;
    }

    /**
     * Null means there is no asset; getLocalUri then falls back to getImageUrl.
     */
    ImageAsset getImageAsset() {
        return null;
    }

    /**
     * ShareChooser reads this to decide whether to offer the Photos entry.
     */
    boolean isShareableToPhotoGallery() {
        return false;
    }

    boolean isShareableViaFacebook() {
        return false;
    }

    /**
     * Shares the content using the specified share package.
     * @param sharePackage The share package to use (Twitter, email, etc)
     * @return True if the content was posted successfully, otherwise false
     */
    boolean share(String sharePackage) {
        // The old spinner reference is dropped, so this run's hideLoadingView works only on the
        // bar this run adds.
        this.sharePackage = sharePackage;
        loadingProgressBar = null;

        String subject = getTitle();
        subject = ApiUtilities.isStringNullOrEmpty(subject) ? getSubject() : subject;
        subject = ApiUtilities.isStringNullOrEmpty(subject) ? "" : subject;

        // The event is logged before the channel runs, with the content type and target mapped to
        // numeric codes from their string names. It is therefore recorded even when sharing fails.
        StatisticsManager.logEvent(StatisticsManager.ActionType.ContentShared, StatisticsManager.ContentType.ContentTypeFromString(this.getContentType()).getValue()
                , "SharedTo", String.valueOf(StatisticsManager.ShareToType.ShareToTypeFromString(sharePackage).getValue()));

        // Compares against the display names from ShareChooser.SharePackage. Any other name
        // returns false after only the event has been logged.
        if (sharePackage.equals(ShareChooser.SharePackage.EMAIL)) {
            return shareWithEmail();
        }
        else if (sharePackage.equals(ShareChooser.SharePackage.TWITTER)) {
            return shareWithTwitter();
        }
        else if (sharePackage.equals(ShareChooser.SharePackage.MMS)) {
            return shareWithTextMessage();
        }
        else if (sharePackage.equals(ShareChooser.SharePackage.PHOTO_GALLERY)) {
            return shareWithPhotoGallery();
        }
        return false;
    }

    /**
     * Continues sharing once the permission for the request has been granted
     * @param requestCode The request code identifying this request
     * @param data Additional data related to the request
     */
    @Override
    public void permissionGranted(final int requestCode, Object data) {
        // AsyncTask.execute runs the work on the shared serial background executor, off the
        // caller's thread. The channel methods' boolean results are discarded.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (requestCode == permissionRequestCodes.TextMessage.ordinal()) {
                    shareWithTextMessage();
                }
                else if (requestCode == permissionRequestCodes.Twitter.ordinal()) {
                    shareWithTwitter();
                }
                else if (requestCode == permissionRequestCodes.Facebook.ordinal()) {
                    // share has no Facebook branch, so in this file the Facebook channel is
                    // reached only through this callback.
                    shareWithFacebookWithPermission();
                }
                else if (requestCode == permissionRequestCodes.Email.ordinal()) {
                    shareWithEmail();
                }
                if (requestCode == permissionRequestCodes.PhotoGallery.ordinal()) {
                    shareWithPhotoGalleryWithPermission();
                }
            }
        });
    }

    /**
     * Hook that returns no markup by default; subclasses may supply call-to-action HTML.
     */
    protected String callToActionHtml(String webAddress, String phoneNumber) {
        return "";
    }

    private Intent createBasicIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the target's activity as its own entry in the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    /**
     * Starts an intent in the specified context to actually perform content sharing
     * @param context The context to start the intent
     * @param intent The sharing intent
     * @return True if sharing was successful, otherwise false
     */
    private boolean startIntent(Context context, Intent intent) {
        // Any exception from startActivity, such as no activity handling the intent, becomes
        // false. True means only that the activity was launched, not that anything was sent.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private Uri getLocalUri(Context context, int maxWidth, int maxHeight) {
        // An image asset takes precedence; when there is none, the helper is built from
        // getImageUrl, which is empty by default.
        SharedImageHelper image = this.getImageAsset() != null ? new SharedImageHelper(this.getImageAsset()) : new SharedImageHelper(this.getImageUrl());
        return image.getLocalUri(context, maxWidth, maxHeight);
    }

    /**
     * Loads the bitmap with -1 bounds, retries at 1000 by 1000 if that returns null, and wraps it
     * as a single photo with the subject as caption. After handing it to FacebookService it
     * returns true, whatever that service does with it.
     */
    private boolean shareWithFacebookWithPermission() {
        if (this.getImageAsset() == null) {
            return false;
        }

        FrameLayout rootView = addLoadingView(context);
        Bitmap bitmap = UrlUtilities.getBitmapForAsset(this.getImageAsset(), -1, -1, context);
        if (bitmap == null) {
            bitmap = UrlUtilities.getBitmapForAsset(this.getImageAsset(), reducedFacebookImageSize, reducedFacebookImageSize, context);
        }

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .setCaption(this.getSubject())
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        FacebookService.shareContent((Activity)context, content);

        hideLoadingView(rootView);
        return true;
    }

    /**
     * Shares content with the Android email sharing intent
     */
    private boolean shareWithEmail() {
        Intent sendIntent = this.createBasicIntent();

        FrameLayout rootView = addLoadingView(context);

        // Image-asset content passes -1 for both bounds; all other content is limited to
        // maxEmailImageSize, which is 300.
        int imageWidth = this instanceof ShareableContentImageAsset ? -1 : maxEmailImageSize;
        Uri imageUri = getLocalUri(this.context, imageWidth, imageWidth);
        // Without Gmail, the intent becomes ACTION_SENDTO with mailto: data and a read grant for
        // the image URI. With Gmail, it stays ACTION_SEND and is addressed to EMAIL_PACKAGE
        // directly.
        if (ShareChooser.SharePackage.EMAIL_PACKAGE.equals(ShareChooser.SharePackage.GMAIL_PACKAGE) == false) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setAction(Intent.ACTION_SENDTO);
            sendIntent.setType(imageUri != null ? "image/jpeg" : "text/html");
            sendIntent.setData(Uri.parse("mailto:"));
        }
        else {
            sendIntent.setType(imageUri != null ? "image/jpeg" : "text/html");
            sendIntent.setPackage(ShareChooser.SharePackage.EMAIL_PACKAGE);
        }

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getSubject());

        String html = this.getHtml();
        // The HTML is parsed once in legacy mode, and the same Spanned value fills both EXTRA_TEXT
        // and EXTRA_HTML_TEXT.
        Spanned text = android.text.Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, text);

        if (imageUri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // The spinner hide is queued before the intent starts; the result is whatever startIntent
        // returns.
        hideLoadingView(rootView);
        return startIntent(context, sendIntent);
    }

    /**
     * Shares content with the Twitter app via the Twitter app share intent
     */
    private boolean shareWithTwitter() {
        Intent sendIntent = this.createBasicIntent();

        FrameLayout rootView = addLoadingView(context);

        sendIntent.setType("text/plain");
        // Same value as SharePackage.TWITTER_PACKAGE, written out literally.
        sendIntent.setPackage("com.twitter.android");

        String text = this.getTwitterText();
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getSubject());

        // Non-asset content first tries a 300-pixel bound, and falls back to
        // reducedTwitterImageSize (1000) below if no URI comes back.
        int imageWidth = this instanceof ShareableContentImageAsset ? -1 : 300;
        Uri imageUri = getLocalUri(this.context, imageWidth, imageWidth);
        // If no image was produced, retry with the reduced Twitter image size
        if (imageUri == null) {
            imageUri = getLocalUri(this.context, reducedTwitterImageSize, reducedTwitterImageSize);
        }
        if (imageUri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        hideLoadingView(rootView);
        return startIntent(context, sendIntent);
    }

    /**
     * Shares content with the Android SMS/MMS sharing intent
     */
    private boolean shareWithTextMessage() {
        // Unlike the other channels, this intent has no NEW_DOCUMENT flag and no target package,
        // so any send handler may take it.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        FrameLayout rootView = addLoadingView(context);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getText());
        int imageWidth = this instanceof ShareableContentImageAsset ? -1 : 300;
        Uri imageUri = getLocalUri(this.context, imageWidth, imageWidth);

        if (imageUri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.setType("image/*");
        }

        hideLoadingView(rootView);
        // When no activity resolves the intent, this returns false without trying to start it.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            return startIntent(context, sendIntent);
        }
        return false;
    }

    /**
     * Saves the image to the photo gallery
     * @return True if successful, otherwise false
     */
    private boolean shareWithPhotoGallery() {
        // The same null check is repeated in shareWithPhotoGalleryWithPermission because
        // permissionGranted calls that method directly.
        if (this.getImageAsset() == null) {
            return false;
        }

        return shareWithPhotoGalleryWithPermission();
    }

    private boolean shareWithPhotoGalleryWithPermission() {
        if (this.getImageAsset() == null) {
            return false;
        }

        FrameLayout rootView = addLoadingView(context);
        String msg;
        boolean success = false;

        // Tries -1 bounds first, then 2000 by 2000 if no bitmap is returned.
        Bitmap bitmap = UrlUtilities.getBitmapForAsset(this.getImageAsset(), -1, -1, context);
        if (bitmap == null) {
            bitmap = UrlUtilities.getBitmapForAsset(this.getImageAsset(), reducedPhotosImageSize, reducedPhotosImageSize, context);
        }

        if (bitmap == null) {
            msg = "Could not save image to Photos";
            hideLoadingView(rootView);
            // The dialog is posted to the main looper because this method runs on a background
            // thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            final String finalMsg = msg;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(finalMsg)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            };
            mainHandler.post(runnable);
            return false;
        }

        ContentValues values = new ContentValues();
        // The current time in milliseconds gives each saved file a distinct name. IS_PENDING set
        // to 1 keeps the new row hidden from other apps until it is cleared below.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "exampleapp_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();

        Uri uri = null;
        // If insert throws IllegalStateException or SecurityException, uri stays null; writing is
        // skipped and the failure message is shown.
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (java.lang.IllegalStateException ignore) {
        } catch (java.lang.SecurityException ignore) {
        }

        if (uri != null) {
            try {
                OutputStream stream = resolver.openOutputStream(uri);
                if (stream != null && bitmap != null) {
                    // JPEG at quality 95; success follows compress's return value.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream) == false) {
                        success = false;
                    } else {
                        success = true;
                    }
                }
                // After the stream closes, IS_PENDING is reset to 0 so the image becomes visible,
                // then a media-scan broadcast is sent for the URI. An IOException from close skips
                // both steps, and success keeps the value set by compress.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                } catch (IOException ignored) {
                }
            } catch (IOException ignored) {
            }
        }

        hideLoadingView(rootView);
        msg = success ? "Successfully saved to Photos" : "Could not save image to Photos";

        Handler mainHandler = new Handler(Looper.getMainLooper());
        final String finalMsg = msg;
        final boolean finalSavedSuccessfully = success;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(finalMsg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // The review prompt appears only after a successful save, with context cast to
                // Activity.
                if (finalSavedSuccessfully) {
                    ReviewUtilities.promptForReview((Activity)context);
                }
            }
        };
        mainHandler.post(runnable);

        return success;
    }

    String stringWithTemplatesReplaced(String text) {
        // A one-element array lets the anonymous callback replace the string. Only replacements
        // the callback makes before getOrganization returns reach the returned value.
        final String[] outtext = {text};
        OrganizationManager.getOrganization(false,  new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                // A non-empty organization name or website replaces its placeholder; a null
                // organization changes nothing.
                if (organization != null) {
                    if (!ApiUtilities.isStringNullOrEmpty(organization.name)) {
                        outtext[0] = outtext[0].replace(organizationNameTemplate, organization.name);
                    }
                    if (!ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl)) {
                        outtext[0] = outtext[0].replace(sourceUrlTemplate, organization.webSiteUrl);
                    }
                }
            }
        }, null);

        // Any %sourceUrl% still present falls back to defaultSourceUrl. Example: with no
        // organization data and app_name "MyApp", "%productName% at %sourceUrl%" becomes "MyApp at
        // " followed by defaultSourceUrl.
        outtext[0] = outtext[0].replace(sourceUrlTemplate, defaultSourceUrl);
        String productName = AppContext.context.getString(R.string.app_name);
        // An empty app name leaves %organizationName% and %productName% unreplaced.
        if (productName.isEmpty() == false) {
            outtext[0] = outtext[0].replace(organizationNameTemplate, productName);
            outtext[0] = outtext[0].replace(productNameTemplate, productName);

        }

        return outtext[0];
    }

    String sharedFooterText() {
        return stringWithTemplatesReplaced(ShareableContent.defaultFooterText);
    }

    String sharedFooterHtml() {
        // Same template substitution as sharedFooterText, wrapped in small tags for HTML bodies.
        return "<small>" + stringWithTemplatesReplaced(ShareableContent.defaultFooterText) + "</small>";
    }

    /**
     * Returns null when no view tagged mainViewFrameLayout exists; in that case no bar is created,
     * and hideLoadingView treats null as nothing to do.
     */
    private FrameLayout addLoadingView(Context context) {
        Activity activity = (Activity)context;
        View view = activity.getWindow().getDecorView().getRootView();
        final FrameLayout rootView = view.findViewWithTag("mainViewFrameLayout");
        if (rootView == null) {
            return null;
        }

        loadingProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);
        loadingProgressBar.setLayoutParams(params);

        // addView is posted to the view's queue because callers run on background threads. The bar
        // is 200 by 200 pixels, centred.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.addView(loadingProgressBar);
            }
        });

        return rootView;
    }

    private void hideLoadingView(final FrameLayout rootView) {
        if (rootView != null) {
            // Posted to the same queue after the add, so the removal runs after the bar is
            // attached. A null bar means it was already removed or never created.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingProgressBar == null) {
                        return;
                    }
                    ((ViewManager) loadingProgressBar.getParent()).removeView(loadingProgressBar);
                    loadingProgressBar = null;
                }
            });
        }
    }
}
