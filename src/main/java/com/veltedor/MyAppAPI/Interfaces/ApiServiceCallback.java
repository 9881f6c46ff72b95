package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.lang.reflect.ParameterizedType;

/**
 * Receives the outcome of a request: the result, or null together with the error. Callers create
 * it as an anonymous subclass with a concrete type argument, which getGenericType reads back so
 * ApiService can instantiate the result.
 */
public abstract class ApiServiceCallback<T> {

    /**
     * Does nothing here; subclasses override it and may still call it through super.
     */
    public void result(T result, ApiServiceErrorInfo error) {
    }

    /**
     * The class given as T by the direct subclass, e.g. Member for new ApiServiceCallback<Member>() {...}.
     */
    public Class getGenericType() {
        return (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
