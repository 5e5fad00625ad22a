/*
 * Sends a crash report as a multipart upload. perform builds a request from the base class and
 * adds four headers carrying the kit version and the API key. It then adds the report identifier
 * as a part, attaches each recognised file, and reads the response code. Success depends solely on
 * HttpStatus.parse returning 0.
 */
package com.velrodex.plugin.notify;

import java.io.File;

class CrashReportUploader extends AbstractKitRequest implements UploadAction {
    /**
     * One MIME type shared by every attached file; this and the field names below are decoded
     * once, at class initialisation.
     */
    private static final String attachmentMimeType = Strings.decodeString("");
    /**
     * Part that carries report.getIdentifier(), which for FileCrashReport is the directory name.
     */
    private static final String identifierField = Strings.decodeString("");
    private static final String attachmentFieldOne = Strings.decodeString("");
    private static final String attachmentFieldTwo = Strings.decodeString("");
    private static final String attachmentFieldThree = Strings.decodeString("");
    private static final String attachmentFieldFour = Strings.decodeString("");
    private static final String attachmentFieldFive = Strings.decodeString("");
    private static final String attachmentFieldSix = Strings.decodeString("");
    private static final String attachmentFieldSeven = Strings.decodeString("");
    private static final String attachmentFieldEight = Strings.decodeString("");
    private static final String attachmentFieldNine = Strings.decodeString("");
    private static final String attachmentFieldTen = Strings.decodeString("");

    public CrashReportUploader(Kit kit, String urlReplacement, String url, RequestFactory requestFactory) {
        // CachePolicy.UPLOAD is fixed here, so callers choose only the URL, its replacement and
        // the request factory.
        super(kit, urlReplacement, url, requestFactory, CachePolicy.UPLOAD);
    }

    @Override
    public boolean perform(UploadItem item) {
        // Headers are added before the parts, and the request is fully built before code() is
        // read.
        HttpConnection httpRequest = addReportParts(addAppParams(createRequest(), item.apiKey), item.fileGroup);
        PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + getUrl());
        int httpCode = httpRequest.code();
        PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + httpCode);
        // Only a parse result of 0 counts as success; the status code is logged first either way.
        return HttpStatus.parse(httpCode) == 0;
    }

    private HttpConnection addAppParams(HttpConnection request, String apiKey) {
        // The first and third headers both come from kit.getVersion(), the first with a decoded
        // prefix; the last carries the caller's apiKey.
        request
                .header(Strings.decodeString(""), Strings.decodeString("") + this.kit.getVersion())
                .header(Strings.decodeString(""), Strings.decodeString(""))
                .header(Strings.decodeString(""), this.kit.getVersion())
                .header(Strings.decodeString(""), apiKey);
        return request;
    }

    private HttpConnection addReportParts(HttpConnection request, FileGroup report) {
        request.part(identifierField, report.getIdentifier());
        // Each file is matched by exact name against ten decoded names in order, and the first
        // match decides its field; files matching none are not sent.
        for (File file : report.getFiles()) {
            if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldOne, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldTwo, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldThree, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldFour, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldFive, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldSix, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldSeven, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldEight, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldNine, file.getName(), attachmentMimeType, file);
            } else if (file.getName().equals(Strings.decodeString(""))) {
                request.filePart(attachmentFieldTen, file.getName(), attachmentMimeType, file);
            }
        }
        return request;
    }
}
