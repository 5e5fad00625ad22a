package com.velrodex.plugin.notify;

import org.json.JSONObject;

public interface AppInfoSerializer {
    JSONObject serialize(AppInfo2 info);
}
