package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Receives the outcome of a request for a list: the items, or null together with the error. Like
 * ApiServiceCallback, the element type is read back from the anonymous subclass.
 */
public abstract class ApiServiceCollectionCallback<T> {

    public abstract void result(List<T> collection, ApiServiceErrorInfo error);

    /**
     * The element class given as T by the direct subclass, which ApiService instantiates to
     * deserialize the list.
     */
    public Class getGenericType() {
        return (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
