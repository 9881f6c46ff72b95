/*
 * Configures Glide so that every String model first passes through HeaderLoader. HeaderLoader
 * turns the string into a GlideUrl with headers and hands it to whichever GlideUrl loader the
 * registry holds. In the "MacDebug" environment that loader is replaced by an OkHttp-based one
 * built from UnsafeOkHttpClient, so image requests also go through that client. The @GlideModule
 * annotation marks this as the app's Glide module.
 */
package com.veltedor.MyAppUI.Utilities;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class GlideModuleWithHeaders extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this factory ahead of Glide's built-in String loaders, and because
        // handles() accepts every string, all String models take this path.
        registry.prepend(String.class, InputStream.class, new HeaderLoader.HeaderLoaderFactory());
        // This is an exact, case-sensitive match on the environment name.
        if (ApiConstants.Services.getApiEnvironment().compareTo("MacDebug") == 0) {

            // Send in own okHTTPClient that disables SSL certificate verification
            OkHttpClient okHttpClient = UnsafeOkHttpClient.getUnsafeOkHttpClient();
            // replace swaps out the registered GlideUrl-to-InputStream loaders, so the GlideUrl
            // loader built in HeaderLoaderFactory is the OkHttp one.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
        }
    }

    /**
     * Adds an access token header to the requests Glide loads from the API's own host, except for Azure blob
     * storage and Vimeo URLs.
     */
    private static class HeaderLoader extends BaseGlideUrlLoader<String> {

        /**
         * One shared empty header set is returned for every request that must not carry the token.
         */
        public static final Headers EMPTY_HEADERS = new LazyHeaders.Builder().build();

        protected HeaderLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
            super(concreteLoader);
        }

        protected HeaderLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, ModelCache<String, GlideUrl> modelCache) {
            super(concreteLoader, modelCache);
        }

        @Override
        protected String getUrl(String model, int width, int height, Options options) {
            // The model string is used unchanged as the URL.
            return model;
        }


        @Override
        public boolean handles(String model) {
            return true;
        }

        @Override
        protected Headers getHeaders(String model, int width, int height, Options options) {
            // Only URLs that begin with the API base URL get headers, and even those are skipped
            // when they point at blob storage or Vimeo. For example, a base-URL address that
            // contains blob.core.windows.net gets no headers.
            if (!model.startsWith(ApiConstants.Services.baseURL) || model.contains("blob.core.windows.net") || model.contains(".vimeo")) {
                return EMPTY_HEADERS;
            } else {
                // The token is read at request time, so a refreshed token applies to later loads.
                // A new header set is built for each request.
                return new LazyHeaders.Builder()
                        .addHeader("authorization", "Bearer " + LocalCacheManager.getAccessToken())
                        .addHeader("accept", "application/json")
                        .build();
            }
        }

        public static class HeaderLoaderFactory implements ModelLoaderFactory<String, InputStream> {

            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // The GlideUrl loader is resolved from the registry as it stands when this factory
                // is built, which includes any replacement made in registerComponents.
                ModelLoader<GlideUrl, InputStream> concreteLoader = multiFactory.build(GlideUrl.class, InputStream.class);
                // This uses the constructor without a ModelCache, so a GlideUrl is rebuilt for
                // each request.
                return new HeaderLoader(concreteLoader);
            }

            @Override
            public void teardown() {
                // Do nothing
            }
        }
    }
}
