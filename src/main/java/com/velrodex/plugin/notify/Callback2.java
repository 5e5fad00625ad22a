/*
 * Defines a generic success-or-failure callback together with EMPTY, a shared instance whose
 * methods do nothing.
 */
package com.velrodex.plugin.notify;

public interface Callback2<T> {
    void onSuccess(T result);
    void onFailure(Exception exception);

    Callback2 EMPTY = new EmptyCallback();
    public class EmptyCallback implements Callback2<Object>{

        private EmptyCallback() {}

        @Override
        public void onSuccess(Object result) {

        }

        @Override
        public void onFailure(Exception exception) {

        }
    }
}
