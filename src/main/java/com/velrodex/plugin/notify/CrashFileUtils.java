/*
 * Static helpers that find files in a session directory by name suffix and read them as bytes,
 * either raw or decoded through ReportFileLoader. Lookups take the first directory entry whose
 * name ends with a suffix from Strings.decodeString. Reads return null instead of throwing on
 * missing or unreadable files; only the reader-based decode lets an IOException reach callers of
 * readCrashBytes.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

final class CrashFileUtils {

    private CrashFileUtils() {
    }

    /**
     * Returns null when the file cannot be opened or read, and the finally block closes the stream
     * whether or not reading succeeded.
     */
    static byte[] readFileBytes(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return readStream(fis);
        } catch (@SuppressWarnings("unused") FileNotFoundException e) {
            return null;
        } catch (@SuppressWarnings("unused") IOException e2) {
            return null;
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes reads of 1024,
        // 1024 and 452 bytes, then the final -1.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int amtRead = inputStream.read(buffer);
            if (amtRead == -1) {
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(buffer, 0, amtRead);
        }
    }

    private static File findFileEndingWith(File directory, String suffix) {
        // The order of listFiles is unspecified, so with several matches any of them may be
        // returned; the directory must exist and be listable.
        for (File file : directory.listFiles()) {
            if (file.getName().endsWith(suffix)) {
                return file;
            }
        }
        return null;
    }

    static byte[] readMatchingFileOrEmpty(File sessionFileDir) {
        File file = findFileEndingWith(sessionFileDir, Strings.decodeString(""));

        // No match gives an empty array, but a matching file that fails to read still yields null.
        return file == null ? new byte[0] : readFileData(file);
    }

    private static byte[] readFileData(File file) {
        return readFileBytes(file);
    }

    static byte[] readCrashBytes(File sessionFileDir, Context context) throws IOException {
        File readerFile = findFileEndingWith(sessionFileDir, Strings.decodeString(""));
        // The reader-based decode is tried first, and the text file is consulted only when nothing
        // matches the first suffix; null means neither was found.
        if (readerFile != null) {
            return decodeFileBytes(readerFile, context);

        }
        File textFile = findFileEndingWith(sessionFileDir, Strings.decodeString(""));
        if (textFile != null) {
            return readTextBytes(textFile, context);
        }
        return null;
    }

    private static byte[] readTextBytes(File file, Context context) {
        byte[] bytes = readFileBytes(file);
        // Empty or unreadable files yield null instead of being decoded, and new String below uses
        // the platform default charset.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return decodeText(context, new String(bytes));
    }

    private static byte[] decodeFileBytes(File file, Context context) throws IOException {
        // A missing file returns null here, before FileReader would throw.
        if (!file.exists()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {

            bufferedReader = new BufferedReader(new FileReader(file));
            return new ReportFileLoader(context, new DecodeOptions()).buildPayload(bufferedReader);
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
    }


    static byte[] readMatchingFile(File sessionFileDir) {
        File file = findFileEndingWith(sessionFileDir, Strings.decodeString(""));
        // Unlike readMatchingFileOrEmpty, no match gives null here.
        return file == null ? null : readFileBytes(file);
    }

    private static byte[] decodeText(Context context, String textToDecode) {
        return new ReportFileLoader(context, new DecodeOptions()).buildPayload(textToDecode);
    }
}
