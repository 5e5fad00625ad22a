package com.velrodex.plugin.notify;

import android.content.Context;

import java.lang.reflect.Method;

// 通过反射获取广告标识信息
class ReflectIdProvider implements IdProvider{
    private final Context appContext;
    private static final int SUCCESS_CODE = 0;
    private static final String providerClassName = Strings.decodeString("");
    private static final String providerMethodName = Strings.decodeString("");
    private static final String infoClassName = Strings.decodeString("");
    private static final String infoHelperClassName = Strings.decodeString("");
    private static final String infoMethodName = Strings.decodeString("");
    private static final String idMethodName = Strings.decodeString("");
    private static final String limitMethodName = Strings.decodeString("");

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public ReflectIdProvider(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 检测是否支持通过反射的方法获取
     *
     * @return 是否支持
     */
    @SuppressWarnings("WeakerAccess")
    boolean isSupported(Context context) {
        try {
            Class<?> clazz = Class.forName(providerClassName);
            Method method = clazz.getMethod(providerMethodName, Context.class);
            int result = ((Integer) method.invoke(null, context));
            return result == SUCCESS_CODE;
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * 从 Info 中提取广告标识
     *
     * @return 广告标识
     */
    @Override
    public AdvertisingInfo getIdInfo() {
        if (isSupported(appContext)) {
            return new AdvertisingInfo(readId(), isLimited());
        }

        return null;
    }

    /**
     * 通过反射方法从 Info 中提取广告标识
     *
     * @return 广告标识
     */
    private String readId() {
        try {
            Class<?> infoHelper = Class.forName(infoHelperClassName);
            Method method = infoHelper.getMethod(idMethodName);
            return (String) method.invoke(getInfo());
        } catch (Exception ignored) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""));
        }

        return null;
    }

    /**
     * 通过反射方法从 Info 中提取广告限制信息
     *
     * @return 广告限制
     */
    private boolean isLimited() {
        try {
            Class<?> infoHelper = Class.forName(infoHelperClassName);
            Method method = infoHelper.getMethod(limitMethodName);
            return (boolean) method.invoke(getInfo());
        } catch (Exception ignored) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""));
        }

        return false;
    }

    /**
     * 通过反射方法获取广告信息对象
     *
     * @return Info
     */
    private Object getInfo() {
        try {
            Class<?> idClient = Class.forName(infoClassName);
            Method method = idClient.getMethod(infoMethodName, Context.class);
            return method.invoke(null, appContext);
        } catch (Exception ignored) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""));
        }

        return null;
    }
}
