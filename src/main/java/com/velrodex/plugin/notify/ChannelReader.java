package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 获取渠道信息
 */
public class ChannelReader {
    // 提取渠道信息时使用的键
    static final String metaChannelKey = Strings.decodeString("");

    // 未正确替换时的占位值
    static final String placeholderValue = Strings.decodeString("");

    // 备用渠道键
    static final String metaFallbackKey = Strings.decodeString("");

    /**
     * 已废弃，获取渠道信息
     *
     * @param context 上下文
     * @return 渠道信息
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static String getChannel(Context context) {
        PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""));
        ChannelReader channelReader = new ChannelReader();
        return channelReader.resolveChannel(context);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public static String getChannelWithFlag(Context context, boolean shouldValidate) {
        PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""));
        ChannelReader channelReader = new ChannelReader();
        return channelReader.resolveChannel(context);
    }

    /**
     * 依次从 Manifest.xml 、字符串资源中获取 channel 字段。
     * 不为空则返回，均未获取到时进行检查。
     *
     * @param context 上下文
     * @return 字符串形式返回基于标识资源的别名
     */
    public String resolveChannel(Context context) {
        // 依次获取 metaData 与 APK 资源值
        String resChannel = readMetaDataChannel(context);
        if (TextUtils.isEmpty(resChannel)) {
            resChannel = readResourceKeyChannel(context);
        }

        if (TextUtils.isEmpty(resChannel)) {
            resChannel = readResourceChannel(context);
        }

        // 如果资源值为空
        if (TextUtils.isEmpty(resChannel)) {
            checkChannel(context);
        }

        return resChannel;
    }

    /**
     * 从应用中的 res/values/strings.xml 文件读取渠道信息
     * 并读取指定资源值作为 channel 的固定长度 hash 值
     *
     * @param context 上下文
     * @return channel 的固定长度 hash 值
     */
    protected String readResourceChannel(Context context) {
        return new ResourceChannelReader().readChannelFromResource(context);
    }

    /**
     * 从 Manifest.xml 中提取 metaChannelKey 字段的值作为 channel
     *
     * @param context 上下文
     * @return channel 值
     */
    protected String readMetaDataChannel(Context context) {
        // 获取应用的包名并以此为参数获取应用的 ApplicationInfo
        String channel = null;

        try {
            String pkgName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            // 获取 application 标签中的 metaData
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // 获取 metaChannelKey 对应的值
                channel = bundle.getString(metaChannelKey);

                // 占位值视为未配置
                if (placeholderValue.equals(channel)) {
                    PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
                    channel = null;
                }

                if (channel == null) {
                    // 尝试备用键作为回退机制
                    PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
                    channel = bundle.getString(metaFallbackKey);
                }
            }
        } catch (Exception e) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString("") + e);
        }

        return channel;
    }

    /**
     * 根据字符串资源获取渠道值，未找到时使用备用键
     *
     * @param context 上下文
     * @return channel 值
     */
    protected String readResourceKeyChannel(Context context) {
        // 根据 Channel 字段与资源类型获取资源标识
        int id = IoUtils.findResourceId(context, metaChannelKey, Strings.decodeString(""));
        if (id == 0) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));

            // 尝试备用键作为回退机制
            id = IoUtils.findResourceId(context, metaFallbackKey, Strings.decodeString(""));
        }

        return id != 0 ? context.getResources().getString(id) : null;
    }

    /**
     * 在调试模式或开发模式中直接抛出异常，否则记录日志
     *
     * @param context 上下文
     */
    protected void checkChannel(Context context) {
        // 如果是调试的或者开发模式
        if (PluginKit.isDebuggable() || IoUtils.isDevelopment(context)) {
            // 抛出异常
            throw new IllegalArgumentException(getErrorMessage());
        } else {
            PluginKit.getLogger().info(Strings.decodeString(""), getErrorMessage());
        }
    }

    /**
     * 获取异常消息
     *
     * @return 消息
     */
    protected String getErrorMessage() {
        return Strings.decodeString("");
    }
}
