/*
 * Abstract Callback that only passes the target class up; subclasses still implement onNext and
 * onError.
 */
package com.eltator.gamesdk.net.http;

public abstract class CallBackAdapter<T> extends Callback<T> {
    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }
}
