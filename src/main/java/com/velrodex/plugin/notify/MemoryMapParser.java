/*
 * Turns one text line that fully matches a fixed pattern into a MemoryMapEntry, returning null
 * when the line does not match or its numbers fail to parse.
 */
package com.velrodex.plugin.notify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MemoryMapParser {
    private static final Pattern pattern = Pattern.compile(Strings.decodeString(""));

    private MemoryMapParser() {
    }

    public static MemoryMapEntry parseLine(String line) {
        Matcher matcher = pattern.matcher(line);
        if (!matcher.matches()) {
            return null;
        }
        try {
            // Groups 1 and 2 are hex start and end addresses: "1000" and "3000" give a size of
            // 0x2000, which is 8192.
            long startAddress = Long.valueOf(matcher.group(1), 16);
            long endAddress = Long.valueOf(matcher.group(2), 16);
            long size = endAddress - startAddress;
            String permissions = matcher.group(3);
            String pathName = matcher.group(4);
            return new MemoryMapEntry(startAddress, size, permissions, pathName);
        } catch (Exception exception) {
            PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + line);
            return null;
        }
    }
}
