package com.velrodex.plugin.notify;

import java.io.File;
import java.util.Map;

class FileUploadRequest extends AbstractKitRequest implements UploadAction {
    static final String filePartPrefix = Strings.decodeString("");
    static final String fileNameKey = Strings.decodeString("");
    static final String identifierKey = Strings.decodeString("");
    static final String contentType = Strings.decodeString("");

    public FileUploadRequest(Kit kit, String urlReplacement, String url, RequestFactory requestFactory) {
        super(kit, urlReplacement, url, requestFactory, CachePolicy.DEFAULT);
    }

    FileUploadRequest(Kit kit, String urlReplacement, String url, RequestFactory requestFactory, CachePolicy httpMethod) {
        super(kit, urlReplacement, url, requestFactory, httpMethod);
    }

    @Override
    public boolean perform(UploadItem item) {
        HttpConnection builder = createRequest();
        builder = addHeaders(builder, item);
        builder = addFiles(builder, item.fileGroup);
        PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString("") + getUrl());
        int code = builder.code();
        PluginKit.getLogger().info(
                Strings.decodeString(""),
                Strings.decodeString("") + builder.responseHeader(Strings.decodeString("")));
        PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString("") + code);
        return HttpStatus.classify(code) == 0;
    }

    private HttpConnection addHeaders(HttpConnection builder, UploadItem item) {
        HttpConnection result = builder.header(Strings.decodeString(""), item.apiKey).header(Strings.decodeString(""), Strings.decodeString("")).header(Strings.decodeString(""), PurchaseEvent.getVersion());
        Map<String, String> metadata = item.fileGroup.getMetadata();
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            result = result.headerFrom(entry);
        }
        return result;
    }

    private HttpConnection addFiles(HttpConnection builder, FileGroup fileGroup) {
        builder.part(identifierKey, fileGroup.getIdentifier());
        if (fileGroup.getFiles().length == 1) {
            PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString("") + fileGroup.getFileName() + Strings.decodeString("") + fileGroup.getIdentifier());
            return builder.filePart(fileNameKey, fileGroup.getFileName(), contentType, fileGroup.getFile());
        }
        File[] files = fileGroup.getFiles();
        int index = 0;
        for (File file : files) {
            PluginKit.getLogger().info(
                    Strings.decodeString(""),
                    Strings.decodeString("") + file.getName() + Strings.decodeString("") + fileGroup.getIdentifier());
            builder.filePart(filePartPrefix + index + Strings.decodeString(""), file.getName(), contentType, file);
            index++;
        }
        return builder;
    }
}
