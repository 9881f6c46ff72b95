package com.veltedor.MyAppUI.Utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for Glide loads that hands out GlideRequests. GeneratedAppGlideModuleImpl makes
 * Glide build its request managers as GlideRequests, so the cast holds.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
