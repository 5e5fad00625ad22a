package com.velrodex.plugin.notify;

import java.io.File;
import java.util.List;

/**
 * Responsible for uploading session files.
 */
class ReportFileUploader extends AbstractKitRequest implements FileSender {

    /**
     * Prefix for session files when included in a multipart request
     */
    static final String FILE_FIELD_PREFIX = StringDecoder.decodeString(""); //$NON-NLS-1$

    /**
     * Mime type for files to be included in a multipart request
     */
    static final String FILE_MIME_TYPE = StringDecoder.decodeString(""); //$NON-NLS-1$

    private final String apiKey;

    /**
     * Creates a new {@link ReportFileUploader} class
     *
     * @param kit
     *         kit running this request
     * @param urlReplacement
     *         passed on to the base request
     * @param url
     *         base url of the server
     * @param requestFactory
     *         passed on to the base request
     * @param apiKey
     *         the API key used in requests
     */
    public ReportFileUploader(
            Kit kit,
            String urlReplacement,
            String url,
            RequestFactory requestFactory,
            String apiKey) {
        super(kit, urlReplacement, url, requestFactory, CachePolicy.NONE);
        this.apiKey = apiKey;
    }

    /**
     * Upload the provided session files
     *
     * @param files
     *         the files to send.
     * @return true if the files were sent successfully, else false.
     */
    @Override
    public boolean sendFiles(final List<File> files) {
        final HttpConnection request = createRequest().addParam(StringDecoder.decodeString(""), StringDecoder.decodeString(""))
                .addParam(StringDecoder.decodeString(""), PurchaseEvent.getVersion())
                .addParam(StringDecoder.decodeString(""), apiKey);

        int i = 0;
        for (File file : files) {
            request.addFile(FILE_FIELD_PREFIX + i, file.getName(), FILE_MIME_TYPE, file);
            i++;
        }

        PluginKit.getLogger()
                .log(StringDecoder.decodeString(""), StringDecoder.decodeString("") + files.size() + StringDecoder.decodeString("") + getUrl()); //$NON-NLS-1$

        final int statusCode = request.send();
        PluginKit.getLogger().log(StringDecoder.decodeString(""), StringDecoder.decodeString("") + statusCode); //$NON-NLS-1$

        return HttpStatus.toResult(statusCode) == 0;
    }
}
