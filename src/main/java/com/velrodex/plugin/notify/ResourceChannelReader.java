package com.velrodex.plugin.notify;

import android.content.Context;
import android.text.TextUtils;

/**
 * 读取资源渠道信息类
 */
public class ResourceChannelReader {
    static final String channelResKey = Strings.decodeString("");

    // 标志键
    static final String flagResKey = Strings.decodeString("");

    /**
     * 布尔资源键
     */
    static final String boolResKey = Strings.decodeString("");

    /**
     * 从应用中的 res/values/strings.xml 文件读取渠道信息
     * 并读取指定资源值作为 channel 的固定长度 hash 值
     *
     * @param context 上下文
     * @return channel 的固定长度 hash 值
     */
    String readChannelFromResource(Context context) {
        // 根据 Channel 字段与资源类型获取资源标识
        int id = IoUtils.findResourceId(context, channelResKey, Strings.decodeString(""));
        // 获取到
        if (id != 0) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
            // 根据获取到的资源标识获取对应的值并进行截断
            return truncate(context.getResources().getString(id));
        }

        return null;
    }

    /**
     * 处理字符串并返回长度为 40 的子字符串
     *
     * @param channel 截断之前的 Channel 字符串
     * @return 截断后的长度为 40 的子串
     */
    @SuppressWarnings("WeakerAccess")
    String truncate(String channel) {
        String channelSha = IoUtils.hashString(channel);
        // 固定获取长度为 40 的子字符串
        return channelSha.substring(0, 40);
    }

    /**
     * 判断渠道是否被禁用
     * 1) 标志被标识为 true
     * 2) 如果资源值存在且未在 metaData 或字符串资源中配置渠道
     *
     * @param context 上下文
     * @return 是否被禁用
     */
    public boolean isChannelDisabled(Context context) {
        if (IoUtils.getFlag(context, flagResKey, false)) {
            return true;
        }

        return hasResourceChannel(context) && !hasAnyMetaChannel(context);
    }

    /**
     * 检查 Manifest.xml 的 metaData 或字符串资源中是否配置了渠道
     *
     * @param context 上下文
     * @return 是否配置了渠道
     */
    @SuppressWarnings("WeakerAccess")
    boolean hasAnyMetaChannel(Context context) {
        ChannelReader channelReader = new ChannelReader();
        // 从 metaData 获取渠道值
        String channel = channelReader.readMetaDataChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return true;
        }

        channel = channelReader.readResourceKeyChannel(context);

        return !TextUtils.isEmpty(channel);
    }

    /**
     * 读取布尔资源的值
     *
     * @param context 上下文
     * @return 是否标注 Flag
     */
    public boolean isFlagEnabled(Context context) {
        int resId = IoUtils.findResourceId(context, boolResKey, Strings.decodeString(""));
        if (resId == 0) {
            return false;
        }

        boolean isFlagged = context.getResources().getBoolean(resId);
        if (isFlagged) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
        }

        return isFlagged;
    }

    /**
     * 检查应用资源文件 res/values/strings.xml 中是否有 channelResKey 的定义
     *
     * @param context 上下文
     * @return 是否有资源 Channel 字段定义
     */
    boolean hasResourceChannel(Context context) {
        // 根据 Channel 获取对应的资源 id
        int resId = IoUtils.findResourceId(context, channelResKey, Strings.decodeString(""));
        if (resId == 0) {
            return false;
        }

        // 获取资源值是否为空
        return !TextUtils.isEmpty(context.getResources().getString(resId));
    }

    public boolean isCheckPassed(Context context) {
        BooleanCheck check = ReflectiveCheck.create(context);
        if (check == null) {
            return true;
        }

        return check.check();
    }
}
