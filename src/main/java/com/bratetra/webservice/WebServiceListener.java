/*
 * Declares a generic callback that subclasses implement to receive an integer code with a response
 * of type T.
 */
package com.bratetra.webservice;

public abstract class WebServiceListener<T> {
    public abstract void onResponse(int code, T response);
}
