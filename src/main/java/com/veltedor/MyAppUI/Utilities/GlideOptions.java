package com.veltedor.MyAppUI.Utilities;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type that GlideRequests keeps as its request options.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
