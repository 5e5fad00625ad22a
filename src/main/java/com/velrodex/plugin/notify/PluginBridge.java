package com.velrodex.plugin.notify;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

class PluginBridge implements EnabledCheck {
    private static final String logTag = Strings.decodeString("");
    private static final String bridgeClassName = Strings.decodeString("");
    private static final String listenerInterfaceName = Strings.decodeString("");
    private static final String factoryMethodName = Strings.decodeString("");
    private static final String invokeMethodName = Strings.decodeString("");
    private static final String NAME = Strings.decodeString("");
    private static final String paramsKey = Strings.decodeString("");

    private final PluginHost host;

    static EnabledCheck create(PluginHost host) {
        return new PluginBridge(host);
    }

    private PluginBridge(PluginHost host) {
        this.host = host;
    }

    @Override
    public boolean isEnabled() {
        Class<?> cls = findClass(bridgeClassName);
        if (cls == null) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
            return false;
        }
        Object instance = createInstance(cls);
        if (instance == null) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
            return false;
        }
        return invokeMethod(cls, instance, invokeMethodName);
    }

    private Class<?> findClass(String name) {
        try {
            return host.getContext().getClassLoader().loadClass(name);
        } catch (Exception e) {
            return null;
        }
    }

    private Object createInstance(Class<?> cls) {
        Object result = null;
        try {
            Method method = cls.getDeclaredMethod(factoryMethodName, new Class[]{Context.class});
            result = method.invoke(cls, new Object[]{host.getContext()});
        } catch (Exception e) {
            PluginKit.getLogger().warnWithCause(Strings.decodeString(""), Strings.decodeString(""), e);
        }
        return result;
    }

    private boolean invokeMethod(Class<?> cls, Object instance, String methodName) {
        Class<?> listenerClass = findClass(listenerInterfaceName);
        boolean result;
        if (listenerClass == null) {
            PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString(""));
            result = false;
            return result;
        }
        try {
            Method method = cls.getDeclaredMethod(methodName, new Class[]{listenerClass});
            Object listener = createListenerProxy(listenerClass);
            method.invoke(instance, new Object[]{listener});
            return true;
        } catch (NoSuchMethodException e) {
            PluginKit.getLogger().debug(Strings.decodeString(""), Strings.decodeString("") + methodName, e);
            result = false;
        } catch (InvocationTargetException e) {
            PluginKit.getLogger().debug(Strings.decodeString(""), Strings.decodeString("") + methodName, e);
            result = false;
        } catch (IllegalAccessException e) {
            PluginKit.getLogger().debug(Strings.decodeString(""), Strings.decodeString("") + methodName, e);
            result = false;
        }
        return result;
    }

    // The listener expects four arguments; events whose origin passes the filter are forwarded to the host as JSON.
    private Object createListenerProxy(Class listenerClass) {
        return Proxy.newProxyInstance(host.getContext().getClassLoader(), new Class[]{listenerClass}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (args.length != 4) {
                    throw new RuntimeException(Strings.decodeString(""));
                }
                String origin = (String) args[0];
                String eventName = (String) args[1];
                Bundle params = (Bundle) args[2];
                if (origin != null && !origin.equals(Strings.decodeString(""))) {
                    PluginBridge.sendEvent(host, eventName, params);
                }
                return null;
            }
        });
    }

    private static void sendEvent(PluginHost host, String name, Bundle params) {
        try {
            String json = buildEventJson(name, params);
            host.logDebug(Strings.decodeString("") + json);
        } catch (JSONException e) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString("") + name);
        }
    }

    private static String buildEventJson(String name, Bundle params) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject paramsObj = new JSONObject();
        for (String key : params.keySet()) {
            paramsObj.put(key, params.get(key));
        }
        result.put(NAME, name);
        result.put(paramsKey, paramsObj);
        return result.toString();
    }
}
