/*
 * Lets the user pick a share target from a dialog and hands that choice to a ShareableContent on a
 * background task. share first rewrites the static package names in SharePackage to the device's
 * default SMS app and, when it is installed, the Gmail package. It then lists the display names
 * whose packages can handle a send intent, plus the photo gallery entry when the content allows
 * it. The chosen display name, not a package name, is passed to ShareContent, which calls
 * ShareableContent.share; that method matches the name against the same SharePackage display
 * constants.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles choosing where to share content.
 */
@SuppressWarnings("JavadocReference")
class ShareChooser {

    /**
     * References Android intent packages for the platforms that can receive content
     */
    static class SharePackage {
        /**
         * The *_PACKAGE values are matched as substrings of resolved activity package names. The
         * plain names are both the dialog labels and the keys ShareableContent.share compares
         * against. MMS_PACKAGE and EMAIL_PACKAGE are not final because share rewrites them at
         * runtime, so every later read sees the last rewrite.
         */
        static String TWITTER_PACKAGE = "com.twitter.android",
                TWITTER = "Twitter",
                MMS_PACKAGE = "com.android.mms",
                MMS = "Message",
                EMAIL_PACKAGE = "com.android.email",
                GMAIL_PACKAGE = "com.google.android.gm",
                EMAIL = "Email",
                PHOTO_GALLERY_PACKAGE = "com.veltedor.photogallery",
                PHOTO_GALLERY = "Photos";

        /**
         * Private constructor; the class is used only for its static fields.
         */
        private SharePackage() { }
    }

    /**
     * Offers options for sharing the shareableContent content
     * @param shareableContent The content to share
     */
    static void share(final ShareableContent shareableContent) {
        // Must run before the availability query, because isMessageAvailable and isMailAvailable
        // read the package names this call may replace.
        ShareChooser.updatePackageNamesWithAvailableSharePackages(shareableContent.getContext());
        final String[] availablePackages = getCurrentlyAvailablePackages(shareableContent);

        // Prompt the user to decide what to share to.  If they make a choice,
        // share the content using the sharing mechanism they select
        final AlertDialog.Builder builder = new AlertDialog.Builder(shareableContent.getContext());
        builder.setTitle("Share to...");
        // The items appear in the order built by getCurrentlyAvailablePackages, so which indexes
        // straight into availablePackages. If that array is empty, the dialog shows only its
        // title.
        builder.setItems(availablePackages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each tap starts a new AsyncTask, so sharing runs off the UI thread.
                new ShareContent(AppContext.context, shareableContent, availablePackages[which]).execute();
            }
        });
        final AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Updates the share package names with the device's default SMS app and Gmail, if available
     * @param context The app context
     */
    private static void updatePackageNamesWithAvailableSharePackages(Context context) {
        // A null or empty result leaves the current MMS_PACKAGE in place.
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        if (defaultSmsPackage != null && defaultSmsPackage.isEmpty() == false) {
            SharePackage.MMS_PACKAGE = defaultSmsPackage;
        }

        // Nothing in this file sets EMAIL_PACKAGE back once it has been switched. shareWithEmail
        // compares it with GMAIL_PACKAGE to choose between a Gmail-targeted intent and a mailto
        // intent.
        if (ShareChooser.isGmailAvailable(context)) {
            SharePackage.EMAIL_PACKAGE = SharePackage.GMAIL_PACKAGE;
        }
    }

    /**
     * Queries the device and returns a list of which sharing options are available
     * @param shareableContent The content to share
     * @return The names of the share options available for the content
     */
    private static String[] getCurrentlyAvailablePackages(ShareableContent shareableContent) {
        List<String> availablePackages = new ArrayList<String>();

        // The add order fixes the dialog order: Message, Email, Twitter, Photos, each added at
        // most once.
        if (isMessageAvailable(shareableContent.getContext())) {
            availablePackages.add(SharePackage.MMS);
        }

        // Email is offered if either the current EMAIL_PACKAGE or Gmail resolves. After the Gmail
        // substitution, both checks test the same package.
        if (isMailAvailable(shareableContent.getContext()) || isGmailAvailable(shareableContent.getContext())) {
            availablePackages.add(SharePackage.EMAIL);
        }

        if (isTwitterAvailable(shareableContent.getContext())) {
            availablePackages.add(SharePackage.TWITTER);
        }

        // This entry depends only on the content's own flag, not on any installed package.
        if (shareableContent.isShareableToPhotoGallery()) {
            availablePackages.add(SharePackage.PHOTO_GALLERY);
        }

        return availablePackages.toArray(new String[availablePackages.size()]);
    }

    private static boolean isMessageAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.MMS_PACKAGE);
    }

    private static boolean isMailAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.EMAIL_PACKAGE);
    }

    private static boolean isGmailAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.GMAIL_PACKAGE);
    }

    private static boolean isTwitterAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.TWITTER_PACKAGE);
    }

    @SuppressWarnings("unused")
    private static boolean isPhotoGalleryAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.PHOTO_GALLERY_PACKAGE);
    }

    /**
     * Builds an ACTION_SEND intent with type image/jpeg for the gallery package and text/plain
     * otherwise, then asks the PackageManager for every activity that can handle it. Returns true
     * at the first activity whose package name contains packageName anywhere, so a longer package
     * name that includes it also counts. An empty match list gives false.
     */
    private static boolean isPackageAvailable(Context context, String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType((packageName.equals(SharePackage.PHOTO_GALLERY_PACKAGE) ? "image/jpeg" : "text/plain"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "text");

        Intent shareIntent = new Intent(sendIntent.getAction());
        shareIntent.setType(sendIntent.getType());

        final List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(sendIntent, 0);
        for (final ResolveInfo apps : activities) {
            if (apps.activityInfo.packageName.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Background task whose only work is calling share; share's boolean result is discarded, and
     * nothing runs back on the UI thread afterwards.
     */
    private static class ShareContent extends AsyncTask<String, Void, Void> {
        private Context context;
        private ShareableContent shareableContent;
        private String sharePackage;

        ShareContent(Context context, ShareableContent shareableContent, String sharePackage) {
            this.context = context;
            this.shareableContent = shareableContent;
            this.sharePackage = sharePackage;
        }

        @Override
        protected Void doInBackground(String... params) {
            shareableContent.share(sharePackage);
            return null;
        }
    }
}
