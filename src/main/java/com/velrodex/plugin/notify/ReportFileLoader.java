package com.velrodex.plugin.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportFileLoader {
	private static final String appDataPrefix = Strings.decodeString("");
	private final Context context;
	private final ReportFileLoader.FileReader2 fileReader;

	ReportFileLoader(Context context, ReportFileLoader.FileReader2 fileReader) {
		this.context = context;
		this.fileReader = fileReader;
	}

	byte[] buildPayload(String json) {
		return wrapPayload(this.parseRecords(json));
	}

	byte[] buildPayload(BufferedReader reader) throws IOException {
		return wrapPayload(this.readRecords(reader));
	}

	private JSONArray readRecords(BufferedReader reader) throws IOException {
		JSONArray records = new JSONArray();

		while(true) {
			String line = reader.readLine();
			if(line == null) {
				return records;
			}

			JSONObject record = this.loadRecord(line);
			if(record != null) {
				records.put(record);
			}
		}
	}

	private JSONArray parseRecords(String json) {
		JSONArray records = new JSONArray();
		String joined;

		try {
			joined = joinStrings((new JSONObject(json)).getJSONArray(Strings.decodeString("")));
		} catch (JSONException e) {
			PluginKit.getLogger().d(Strings.decodeString(""), Strings.decodeString(""), e);
			return records;
		}

		String[] lines = joined.split(Strings.decodeString(""));

		for(int i = 0; i < lines.length; ++i) {
			JSONObject record = this.loadRecord(lines[i]);
			if(record != null) {
				records.put(record);
			}
		}

		return records;
	}

	private JSONObject loadRecord(String line) {
		MemoryMapEntry entry = MemoryMapParser.parseLine(line);
		if(entry != null && isValidRecord(entry)) {
			File file = this.resolveFile(entry.pathName);
			String content;

			try {
				content = this.fileReader.readFile(file);
			} catch (IOException e) {
				PluginKit.getLogger().w(Strings.decodeString(""), Strings.decodeString("") + entry.pathName, e);
				return null;
			}

			try {
				return recordToJson(content, entry);
			} catch (JSONException e) {
				PluginKit.getLogger().w(Strings.decodeString(""), Strings.decodeString(""), e);
			}
		}

		return null;
	}

	private File resolveFile(String path) {
		return this.resolveNativeLibFile(new File(path));
	}

	// A missing file under the app data prefix is looked up in the native library directory instead.
	private File resolveNativeLibFile(File file) {
		File resolved = file;
		if(!file.exists()) {
			if(Build.VERSION.SDK_INT >= 9) {
				if(file.getAbsolutePath().startsWith(appDataPrefix)) {
					try {
						ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), 0);
						resolved = new File(applicationInfo.nativeLibraryDir, file.getName());
					} catch (PackageManager.NameNotFoundException e) {
						PluginKit.getLogger().e(Strings.decodeString(""), Strings.decodeString(""), e);
						resolved = file;
					}
				}
			}
		}

		return resolved;
	}

	private static byte[] wrapPayload(JSONArray records) {
		JSONObject payload = new JSONObject();

		try {
			payload.put(Strings.decodeString(""), records);
		} catch (JSONException e) {
			PluginKit.getLogger().d(Strings.decodeString(""), Strings.decodeString(""), e);
			return new byte[0];
		}

		return payload.toString().getBytes();
	}

	private static JSONObject recordToJson(String content, MemoryMapEntry entry) throws JSONException {
		JSONObject record = new JSONObject();
		record.put(Strings.decodeString(""), entry.startAddress);
		record.put(Strings.decodeString(""), entry.size);
		record.put(Strings.decodeString(""), entry.pathName);
		record.put(Strings.decodeString(""), content);
		return record;
	}

	private static String joinStrings(JSONArray array) throws JSONException {
		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < array.length(); ++i) {
			builder.append(array.getString(i));
		}

		return builder.toString();
	}

	// Keeps executable mappings ('x') that are backed by a file path ('/').
	private static boolean isValidRecord(MemoryMapEntry entry) {
		return entry.permissions.indexOf('x') != -1 && entry.pathName.indexOf('/') != -1;
	}

	interface FileReader2 {
		String readFile(File file) throws FileNotFoundException;
	}
}
