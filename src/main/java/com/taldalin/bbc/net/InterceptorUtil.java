/*
 * Holds a single InterceptorCallback in a lazily created shared instance. registerCallBack
 * replaces any earlier callback, and getCallBack returns null until one is registered.
 */
package com.taldalin.bbc.net;

public class InterceptorUtil {
    private InterceptorUtil() {}

    public interface InterceptorCallback {
        void on600();
    }

    public InterceptorCallback getCallBack() {
        return callback;
    }

    public void registerCallBack(InterceptorCallback callback) {
        this.callback = callback;
    }

    private static class ClzHolder {
        private static InterceptorUtil instance = new InterceptorUtil();
    }

    public static InterceptorUtil getInstance() {
        return ClzHolder.instance;
    }

    private InterceptorCallback callback;
}
