package com.velrodex.plugin.notify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.json.JSONObject;

class JsonFileStorage implements JsonStorage {
	private final Kit kit;

	public JsonFileStorage(Kit kit) {
		this.kit = kit;
	}

	@Override
	public JSONObject load() {
		JSONObject json = null;
		FileInputStream input = null;

		PluginKit.getLogger().debug(
				StringDecoder.decodeString(""),
				StringDecoder.decodeString(""));
		try {
			File file = new File(new AndroidFileLocator(this.kit)
					.getFilesDir(),
					StringDecoder.decodeString(""));

			if (!file.exists()) {
				PluginKit
						.getLogger()
						.debug(StringDecoder
								.decodeString(""),
								StringDecoder
										.decodeString(""));
			} else {
				input = new FileInputStream(file);
				String data = IoUtils.streamToString(input);
				json = new JSONObject(data);
			}
		} catch (Exception e) {
			PluginKit.getLogger().e(
					StringDecoder.decodeString(""),
					StringDecoder.decodeString(""), e);
		} finally {
			IoUtils.closeOrLog(input, StringDecoder.decodeString(""));
		}

		return json;
	}

	@Override
	public void save(long installTime, JSONObject json) {
		PluginKit.getLogger().debug(
				StringDecoder.decodeString(""),
				StringDecoder.decodeString(""));
		if (json != null) {
			FileWriter writer = null;
			try {
				json.put(StringDecoder.decodeString(""), installTime);
				writer = new FileWriter(new File(new AndroidFileLocator(
						this.kit).getFilesDir(),
						StringDecoder.decodeString("")));
				writer.write(json.toString());
				writer.flush();
			} catch (Exception e) {
				PluginKit.getLogger().e(
						StringDecoder.decodeString(""),
						StringDecoder.decodeString(""), e);
			} finally {
				IoUtils.closeOrLog(writer, StringDecoder.decodeString(""));
			}
		}
	}
}
