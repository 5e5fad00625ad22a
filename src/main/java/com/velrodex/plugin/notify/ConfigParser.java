package com.velrodex.plugin.notify;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConfigParser {
    RemoteConfig parse(Clock timeProvider, JSONObject json) throws JSONException;

    JSONObject toJson(RemoteConfig remoteConfig) throws JSONException;
}
