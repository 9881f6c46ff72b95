/*
 * Fetches the signed-in user's profile through a Graph "me" request and opens the share dialog,
 * showing share errors in an alert. getUserInfo works alone and reports through its own callback.
 * shareContent stores the calling activity and registers the one shared facebookCallback on a
 * CallbackManager that is created on the first share and kept after it. The host activity must
 * pass its results to onActivityResult so the manager can route the share outcome to
 * facebookCallback, which clears the stored activity when the share ends.
 */
package com.veltedor.MyAppAPI.Services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

public class FacebookService {

    /**
     * Null until the first shareContent call, so results that arrive before any share are dropped
     * by onActivityResult.
     */
    private static CallbackManager callbackManager;
    /**
     * Activity of the share in progress; the error alert is shown on it, and every share outcome
     * sets it back to null.
     */
    private static Activity currentActivity;

    /**
     * Runs asynchronously and returns at once; profile fields the response leaves out reach the
     * callback as empty strings through optString.
     */
    public static void getUserInfo(AccessToken accessToken, final FacebookServiceCallback facebookServiceCallback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request delivers no object; pass the error through instead
                        if (object == null) {
                            // On this path all four strings are null and only the error carries
                            // information.
                            facebookServiceCallback.onCompleted(null, null, null, null, response.getError());
                            return;
                        }
                        String email = object.optString("email");
                        String firstName = object.optString("first_name");
                        String lastName = object.optString("last_name");
                        // The picture comes as {"data":{"url":...}}; without it the url is empty.
                        JSONObject picture = object.optJSONObject("picture");
                        JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
                        String photoUrl = pictureData == null ? "" : pictureData.optString("url");
                        facebookServiceCallback.onCompleted(email, firstName, lastName, photoUrl, response.getError());
                    }
                });
        Bundle parameters = new Bundle();
        // "picture.type(large)" asks for the large picture, which the response nests under
        // picture.data.url.
        parameters.putString("fields", "id, email, first_name, last_name, picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void shareContent(Activity activity, ShareContent linkContent) {

        // Stored before the dialog opens so that onError, which runs later, has an activity to
        // show the alert on.
        currentActivity = activity;
        ShareDialog shareDialog = new ShareDialog(activity);

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Every new dialog is registered with the same callback and the same manager, so a single
        // onActivityResult hook serves all shares.
        shareDialog.registerCallback(callbackManager, facebookCallback);

        try {
            shareDialog.show(linkContent);
        } catch (Exception exc) {
            new AlertDialog.Builder(currentActivity)
                    .setMessage("Facebook error: " + exc.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the profile fields and any request error; on a failed request all four strings are
     * null.
     */
    public interface FacebookServiceCallback {
        void onCompleted(String email, String firstName, String lastName, String photoUrl, FacebookRequestError error);
    }

    /**
     * Shared by every share dialog; success, cancel and error each clear currentActivity.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            currentActivity = null;
        }

        @Override
        public void onCancel() {
            currentActivity = null;
        }

        @Override
        public void onError(FacebookException error) {
            // No alert is shown once the activity reference has been cleared.
            if (currentActivity == null) {
                return;
            }
            new AlertDialog.Builder(currentActivity)
                    .setMessage("Facebook error: " + error.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            currentActivity = null;
        }
    };
}
