package com.velrodex.plugin.notify;

import java.util.Map;

/**
 * 环境参数获取接口
 */
public interface EntrySource {
    Map<AppEnvironment.Key, String> getEntries();
}
