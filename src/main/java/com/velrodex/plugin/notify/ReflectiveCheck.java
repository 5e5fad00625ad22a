package com.velrodex.plugin.notify;

import android.content.Context;

import java.lang.reflect.Method;

final class ReflectiveCheck implements BooleanCheck {
    private static final String className = Strings.decodeString("");
    private static final String instanceMethodName = Strings.decodeString("");
    private static final String checkMethodName = Strings.decodeString("");
    private final Object target;
    private final Method checkMethod;

    public static BooleanCheck create(Context context) {
        try {
            // 获取反射类
            Class<?> clazz = context.getClassLoader().loadClass(className);
            // 获取反射类中的实例方法并调用，获取其所在类的实例
            Object target = clazz.getDeclaredMethod(instanceMethodName).invoke(clazz);

            return new ReflectiveCheck(clazz, target);
        } catch (ClassNotFoundException e) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
        } catch (NoSuchMethodException e) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString("") + e.getMessage());
        } catch (Exception e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
        }

        return null;
    }

    /**
     * 构造方法
     *
     * @param clazz  反射类所在的类型
     * @param target check 方法所在的实体
     * @throws NoSuchMethodException 找不到方法异常
     */
    private ReflectiveCheck(Class<?> clazz, Object target) throws NoSuchMethodException {
        this.target = target;
        checkMethod = clazz.getDeclaredMethod(checkMethodName);
    }

    /**
     * 调用反射方法
     *
     * @return 调用结果
     */
    @Override
    public boolean check() {
        try {
            // 调用方法
            return (boolean) checkMethod.invoke(target);
        } catch (Exception e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
            return false;
        }
    }
}
