/*
 * Stores per-id data as JSON files in one directory: a CacheRecord of id, name and email, and a
 * string-to-string map, each in a file named from the id and decoded suffixes. Save methods
 * serialize first and then overwrite the file. Load methods return CacheRecord.EMPTY or an empty
 * map when the file is missing, unreadable or unparsable. Failures are logged through PluginKit's
 * logger, never thrown.
 */
package com.velrodex.plugin.notify;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonFileStore {
    private static final String recordSuffix = Strings.decodeString("");
    private static final String mapSuffix = Strings.decodeString("");
    private static final String fileExtension = Strings.decodeString("");
    private static final String idKey = Strings.decodeString("");
    private static final String nameKey = Strings.decodeString("");
    private static final String emailKey = Strings.decodeString("");
    /**
     * This charset is used only by the writes; reads go through IoUtils.streamToString.
     */
    private static final Charset UTF_8 = Charset.forName(Strings.decodeString(""));
    private final File directory;

    public JsonFileStore(File directory) {
        this.directory = directory;
    }

    public void saveRecord(String id, CacheRecord record) {
        File targetFile = recordFile(id);
        BufferedWriter bufferedWriter = null;
        try {
            // Building the JSON before the stream is opened means a serialization error leaves any
            // existing file untouched.
            String recordJson = recordToJson(record);
            // FileOutputStream truncates an existing file, so each save replaces this id's
            // previous contents.
            OutputStream stream = new FileOutputStream(targetFile);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(stream, UTF_8));
            bufferedWriter.write(recordJson);
            bufferedWriter.flush();
        } catch (Exception exception) {
            PluginKit.getLogger().e(Strings.decodeString(""), Strings.decodeString(""), exception);
        } finally {
            IoUtils.closeOrLog(bufferedWriter, Strings.decodeString(""));
        }
    }

    public CacheRecord loadRecord(String id) {
        File recordFile = recordFile(id);
        // A missing file is the ordinary empty case and is answered without logging.
        if (!recordFile.exists()) {
            return CacheRecord.EMPTY;
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(recordFile);
            String recordJson = IoUtils.streamToString(stream);
            return parseRecord(recordJson);
        } catch (Exception exception) {
            PluginKit.getLogger().e(Strings.decodeString(""), Strings.decodeString(""), exception);
        } finally {
            IoUtils.closeOrLog(stream, Strings.decodeString(""));
        }
        // Reached only after a logged read or parse failure.
        return CacheRecord.EMPTY;
    }

    public void saveMap(String id, Map<String, String> map) {
        File targetFile = mapFile(id);
        BufferedWriter bufferedWriter = null;
        try {
            String mapJson = mapToJson(map);
            OutputStream stream = new FileOutputStream(targetFile);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(stream, UTF_8));
            bufferedWriter.write(mapJson);
            bufferedWriter.flush();
        } catch (Exception exception) {
            PluginKit.getLogger().e(Strings.decodeString(""), Strings.decodeString(""), exception);
        } finally {
            IoUtils.closeOrLog(bufferedWriter, Strings.decodeString(""));
        }
    }

    public Map<String, String> loadMap(String id) {
        File mapFile = mapFile(id);
        if (!mapFile.exists()) {
            // This empty map is immutable, while a successful load returns a mutable HashMap.
            return Collections.emptyMap();
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(mapFile);
            String mapJson = IoUtils.streamToString(stream);
            return parseMap(mapJson);
        } catch (Exception exception) {
            PluginKit.getLogger().e(Strings.decodeString(""), Strings.decodeString(""), exception);
        } finally {
            IoUtils.closeOrLog(stream, Strings.decodeString(""));
        }
        return Collections.emptyMap();
    }

    public File recordFile(String id) {
        // The id is used as given, so it must form a valid file name inside the directory.
        return new File(directory, id + recordSuffix + fileExtension);
    }

    public File mapFile(String id) {
        return new File(directory, id + mapSuffix + fileExtension);
    }


    private static CacheRecord parseRecord(String recordJson) throws JSONException {
        JSONObject object = new JSONObject(recordJson);
        // Absent keys and JSON nulls both become null fields rather than failing the parse.
        String id = readString(object, idKey);
        String name = readString(object, nameKey);
        String email = readString(object, emailKey);
        return new CacheRecord(id, name, email);
    }

    private static String recordToJson(CacheRecord record) throws JSONException {
        // The anonymous subclass fills itself in its initializer; a JSONException from put passes
        // up to saveRecord's catch.
        JSONObject object = new JSONObject() {
            {
                put(Strings.decodeString(""), record.id);
                put(Strings.decodeString(""), record.name);
                put(Strings.decodeString(""), record.email);
            }
        };
        return object.toString();
    }

    private static Map<String, String> parseMap(String mapJson) throws JSONException {
        JSONObject object = new JSONObject(mapJson);
        Map<String, String> map = new HashMap<>();
        // Every key is copied into a HashMap, which does not keep the JSON key order.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = readString(object, key);
            map.put(key, value);
        }
        return map;
    }

    private static String mapToJson(Map<String, String> map) {
        JSONObject object = new JSONObject(map);
        return object.toString();
    }

    private static String readString(JSONObject object, String key) {
        // isNull is true for a missing key or a JSON null, so both give null; otherwise optString
        // yields the value's string form.
        return !object.isNull(key) ? object.optString(key, null) : null;
    }

}
