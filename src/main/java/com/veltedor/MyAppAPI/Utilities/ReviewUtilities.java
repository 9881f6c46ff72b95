/*
 * Shows the Play in-app review flow at most once, guarded by a flag kept by LocalCacheManager.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;

public class ReviewUtilities {
    public static void promptForReview(Activity activity) {
        if (LocalCacheManager.getPromptedToReviewApp()) {
            return;
        }
        // The flag is set before the request, so a request that fails or never completes is not
        // retried later.
        LocalCacheManager.setPromptedToReviewApp(true);
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // Launching needs the ReviewInfo from a successful request; if the request fails,
            // nothing is shown.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo);
            }
        });
    }
}
