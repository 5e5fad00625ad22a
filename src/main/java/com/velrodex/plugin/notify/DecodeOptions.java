package com.velrodex.plugin.notify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads a mapped library file as the hex SHA-1 of its bytes, which identifies its build.
 */
class DecodeOptions implements ReportFileLoader.FileReader2 {
    private static final String DIGEST = "SHA-1";

    @Override
    public String readFile(File file) throws FileNotFoundException {
        InputStream input = new FileInputStream(file);
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return IoUtils.toHexString(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString("") + file, e);
            return null;
        } finally {
            IoUtils.closeQuietly(input);
        }
    }
}
