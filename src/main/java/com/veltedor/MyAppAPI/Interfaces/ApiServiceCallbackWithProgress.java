package com.veltedor.MyAppAPI.Interfaces;

/**
 * A callback that also hears how far an upload has got, as a percentage from 0 to 100. progress
 * runs on the background thread that writes the request body.
 */
public abstract class ApiServiceCallbackWithProgress<T> extends ApiServiceCallback<T> {

    public abstract void progress(int percent);
}
