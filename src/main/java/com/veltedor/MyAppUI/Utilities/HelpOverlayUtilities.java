/*
 * Decides from an organization feature value whether help overlays are turned off. It also builds
 * MaterialShowcaseView overlays that highlight one view with help text and close on touch, either
 * as a circle (optionally shown only once per id) or as a rectangle.
 */
package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.view.View;

import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class HelpOverlayUtilities {
    public static boolean areHelpOverlaysDisabled() {
        // If no organization is available yet, overlays count as enabled.
        Organization organization = OrganizationManager.getOrganizationImmediate();
        if (organization == null) {
            return false;
        }
        String featureDisabledText = organization.getFeatureValue("HideHelpOverlays");
        // The check ignores case, so "TRUE" or "True" disables overlays. A missing value or any
        // other text leaves them on.
        if (featureDisabledText == null || !featureDisabledText.toLowerCase().equals("true")) {
            return false;
        } else {
            return true;
        }
    }

    // Builds an overlay that highlights the target view with contextual help text
    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String contentText) {
        return HelpOverlayUtilities.createCircleHelpOverlay(activity, target, contentText, null);
    }
    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String contentText, String overlayId) {
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(activity).setTarget(target).setContentText(contentText).setDismissOnTouch(true);
        // A non-empty overlayId makes the library show the overlay only once for that id. A null
        // or empty id shows it every time.
        if (!ApiUtilities.isStringNullOrEmpty(overlayId)) {
            builder = builder.singleUse(overlayId);
        }
        return builder.build();
    }
    public static MaterialShowcaseView createRectangleHelpOverlay(Activity activity, View target, String contentText) {
        // The rectangle variant takes no id, so it is never limited to a single showing.
        return new MaterialShowcaseView.Builder(activity).setTarget(target).withRectangleShape(true).setContentText(contentText).setDismissOnTouch(true).build();
    }

}
