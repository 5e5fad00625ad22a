package com.velrodex.plugin.notify;

/**
 * 广告标识信息提取接口
 */
public interface IdProvider {
    AdvertisingInfo getIdInfo();
}
