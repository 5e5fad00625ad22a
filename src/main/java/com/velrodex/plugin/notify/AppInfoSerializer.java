package com.velrodex.plugin.notify;

import org.json.JSONObject;

public interface AppInfoSerializer {
    JSONObject fetch(AppInfo2 appInfo);
}
