package com.velrodex.plugin.notify;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Finds the finished reports and sends each one with the upload action; a report is removed once
 * it was sent and kept for the next start when it was not.
 */
class ReportUploader {
    private static final String TAG = StringDecoder.decodeString("");
    private static final Random random = new Random();
    private final String apiKey;
    private final UploadAction uploadAction;
    private final ReportFilesProvider filesProvider;
    private final HandlingCheck handlingCheck;

    public ReportUploader(String apiKey, UploadAction uploadAction, ReportFilesProvider filesProvider,
                          HandlingCheck handlingCheck) {
        this.apiKey = apiKey;
        this.uploadAction = uploadAction;
        this.filesProvider = filesProvider;
        this.handlingCheck = handlingCheck;
    }

    // Sends the pending reports of this run when the sample falls within the rate and the prompt
    // agrees; a declined prompt drops them. Returns the number of reports sent.
    int sendReports(float sampleRate, SendPrompt prompt) {
        List<FileGroup> reports = findReports();
        if (reports.isEmpty()) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString(""));
            return 0;
        }
        if (sampleRate < 1.0f && random.nextFloat() >= sampleRate) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString("") + sampleRate);
            return 0;
        }
        if (!prompt.showPromptAndWait()) {
            PluginKit.getLogger().debug(TAG, StringDecoder.decodeString(""));
            for (FileGroup report : reports) {
                report.remove();
            }
            return 0;
        }
        int sent = 0;
        for (FileGroup report : reports) {
            if (handlingCheck.isCrashHandlerActive()) {
                PluginKit.getLogger().debug(TAG, StringDecoder.decodeString(""));
                break;
            }
            if (sendReport(report)) {
                sent++;
            }
        }
        return sent;
    }

    boolean sendReport(FileGroup report) {
        boolean sent = false;
        try {
            sent = uploadAction.perform(new UploadItem(apiKey, report));
            PluginKit.getLogger().info(TAG, StringDecoder.decodeString("") + report.getIdentifier()
                    + StringDecoder.decodeString("") + sent);
            if (sent) {
                report.remove();
            }
        } catch (Exception e) {
            PluginKit.getLogger().error(TAG, StringDecoder.decodeString("") + report.getIdentifier(), e);
        }
        return sent;
    }

    // One report per session: session files, then native report directories, then the files
    // waiting in the temp directory grouped by session.
    List<FileGroup> findReports() {
        Set<String> identifiers = new HashSet<>();
        List<FileGroup> reports = new ArrayList<>();
        for (File file : nonNull(filesProvider.listSessionFiles())) {
            add(reports, identifiers, new SessionReport(file, CrashReportManager.EXTRA_HEADERS));
        }
        for (File dir : nonNull(filesProvider.listSessionDirs())) {
            add(reports, identifiers, new FileCrashReport(dir));
        }
        Map<String, List<File>> groups = new LinkedHashMap<>();
        for (File file : nonNull(filesProvider.listTempFiles())) {
            if (!file.isFile() || file.getName().length() < CrashReportManager.SESSION_ID_LENGTH) {
                continue;
            }
            String sessionId = CrashReportManager.getSessionId(file);
            List<File> group = groups.get(sessionId);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(sessionId, group);
            }
            group.add(file);
        }
        for (Map.Entry<String, List<File>> entry : groups.entrySet()) {
            List<File> files = entry.getValue();
            add(reports, identifiers, new DefaultFileGroup(entry.getKey(), files.toArray(new File[files.size()])));
        }
        return reports;
    }

    private static void add(List<FileGroup> reports, Set<String> identifiers, FileGroup report) {
        if (identifiers.add(report.getIdentifier())) {
            reports.add(report);
        }
    }

    private static File[] nonNull(File[] files) {
        return files == null ? new File[0] : files;
    }

    interface ReportFilesProvider {
        File[] listSessionFiles();

        File[] listTempFiles();

        File[] listSessionDirs();
    }

    interface HandlingCheck {
        boolean isCrashHandlerActive();
    }

    interface SendPrompt {
        boolean showPromptAndWait();
    }

    static final class AlwaysSendPrompt implements SendPrompt {
        @Override
        public boolean showPromptAndWait() {
            return true;
        }
    }
}
