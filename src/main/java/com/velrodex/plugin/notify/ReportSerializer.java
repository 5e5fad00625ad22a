package com.velrodex.plugin.notify;

import android.app.ActivityManager;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes the records of a session (meta, app, os, device, user, events) as protocol buffer
 * fields. Each record is one length-delimited field of the session message, so the session file
 * is the concatenation of the record files.
 */
final class ReportSerializer {
    static final int SESSION_META = 1;
    static final int SESSION_USER = 6;
    static final int SESSION_APP = 7;
    static final int SESSION_OS = 8;
    static final int SESSION_DEVICE = 9;
    static final int SESSION_EVENT = 10;
    static final int MAX_CAUSE_DEPTH = 8;

    private ReportSerializer() {
    }

    interface MessageWriter {
        void writeTo(CodedOutputStream out) throws IOException;
    }

    static void writeMeta(CodedOutputStream out, final String sessionId, final String generator,
                          final long startedAtSeconds) throws IOException {
        writeMessage(out, SESSION_META, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream meta) throws IOException {
                writeString(meta, 1, generator);
                writeString(meta, 2, sessionId);
                meta.writeUInt64(3, startedAtSeconds);
            }
        });
    }

    static void writeApp(CodedOutputStream out, final String appId, final String apiKey,
                         final String version, final String displayVersion, final String appName,
                         final int deliveryMechanism, final String developmentKey) throws IOException {
        writeMessage(out, SESSION_APP, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream app) throws IOException {
                writeString(app, 1, appId);
                writeString(app, 2, apiKey);
                writeString(app, 3, version);
                writeString(app, 4, displayVersion);
                writeString(app, 5, appName);
                app.writeEnum(6, deliveryMechanism);
                writeString(app, 7, developmentKey);
            }
        });
    }

    static void writeOs(CodedOutputStream out, final String release, final String codename,
                        final boolean rooted) throws IOException {
        writeMessage(out, SESSION_OS, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream os) throws IOException {
                writeString(os, 1, release);
                writeString(os, 2, codename);
                os.writeBool(3, rooted);
            }
        });
    }

    static void writeDevice(CodedOutputStream out, final int arch, final String model,
                            final int processors, final long totalRam, final long diskSpace,
                            final boolean hasSim, final Map<String, String> identifiers, final int state,
                            final String manufacturer, final String product) throws IOException {
        writeMessage(out, SESSION_DEVICE, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream device) throws IOException {
                device.writeUInt32(1, arch);
                writeString(device, 2, model);
                device.writeUInt32(3, processors);
                device.writeUInt64(4, totalRam);
                device.writeUInt64(5, diskSpace);
                device.writeBool(6, hasSim);
                writeEntries(device, 7, identifiers);
                device.writeUInt32(8, state);
                writeString(device, 9, manufacturer);
                writeString(device, 10, product);
            }
        });
    }

    static void writeUser(CodedOutputStream out, final String id, final String name,
                          final String email) throws IOException {
        writeMessage(out, SESSION_USER, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream user) throws IOException {
                writeString(user, 1, id);
                writeString(user, 2, name);
                writeString(user, 3, email);
            }
        });
    }

    static void writeEvent(CodedOutputStream out, final long eventTime, final String eventType,
                           final TrimmedThrowable exception, final Thread thread,
                           final StackTraceElement[] exceptionStack, final Thread[] otherThreads,
                           final List<StackTraceElement[]> otherStacks, final Map<String, String> attributes,
                           final CacheManager log, final ActivityManager.RunningAppProcessInfo processInfo,
                           final int orientation, final String appVersion, final String buildId,
                           final Float batteryLevel, final int batteryVelocity,
                           final boolean proximityOn, final long ramUsed, final long diskUsed)
            throws IOException {
        final ByteString logBytes = log.getLogBytes();
        writeMessage(out, SESSION_EVENT, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream event) throws IOException {
                event.writeUInt64(1, eventTime);
                writeString(event, 2, eventType);
                writeMessage(event, 3, new MessageWriter() {
                    @Override
                    public void writeTo(CodedOutputStream app) throws IOException {
                        writeMessage(app, 1, new MessageWriter() {
                            @Override
                            public void writeTo(CodedOutputStream execution) throws IOException {
                                writeThread(execution, 1, thread, exceptionStack, true);
                                for (int i = 0; i < otherThreads.length; i++) {
                                    if (otherThreads[i] != thread) {
                                        writeThread(execution, 1, otherThreads[i], otherStacks.get(i), false);
                                    }
                                }
                                writeException(execution, 2, exception, 0);
                            }
                        });
                        writeEntries(app, 2, attributes);
                        if (processInfo != null) {
                            app.writeBool(3, processInfo.importance
                                    != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                        }
                        app.writeUInt32(4, orientation);
                        writeString(app, 5, appVersion);
                        writeString(app, 6, buildId);
                    }
                });
                writeMessage(event, 4, new MessageWriter() {
                    @Override
                    public void writeTo(CodedOutputStream device) throws IOException {
                        if (batteryLevel != null) {
                            device.writeFloat(1, batteryLevel);
                        }
                        device.writeSInt32(2, batteryVelocity);
                        device.writeBool(3, proximityOn);
                        device.writeUInt32(4, orientation);
                        device.writeUInt64(5, ramUsed);
                        device.writeUInt64(6, diskUsed);
                    }
                });
                if (logBytes != null && !logBytes.isEmpty()) {
                    event.writeByteArray(5, logBytes.toByteArray());
                }
            }
        });
    }

    private static void writeThread(CodedOutputStream out, int field, final Thread thread,
                                    final StackTraceElement[] frames, final boolean crashed) throws IOException {
        writeMessage(out, field, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream message) throws IOException {
                writeString(message, 1, thread == null ? null : thread.getName());
                message.writeBool(2, crashed);
                writeFrames(message, 3, frames);
            }
        });
    }

    private static void writeException(CodedOutputStream out, int field, final TrimmedThrowable exception,
                                       final int depth) throws IOException {
        writeMessage(out, field, new MessageWriter() {
            @Override
            public void writeTo(CodedOutputStream message) throws IOException {
                writeString(message, 1, exception.className);
                writeString(message, 2, exception.localizedMessage);
                writeFrames(message, 3, exception.stacktrace);
                if (exception.cause != null && depth < MAX_CAUSE_DEPTH) {
                    writeException(message, 4, exception.cause, depth + 1);
                }
            }
        });
    }

    private static void writeFrames(CodedOutputStream out, int field, StackTraceElement[] frames)
            throws IOException {
        if (frames == null) {
            return;
        }
        for (final StackTraceElement frame : frames) {
            writeMessage(out, field, new MessageWriter() {
                @Override
                public void writeTo(CodedOutputStream message) throws IOException {
                    writeString(message, 1, frame.getClassName() + StringDecoder.decodeString("")
                            + frame.getMethodName());
                    writeString(message, 2, frame.getFileName());
                    message.writeUInt64(3, Math.max(frame.getLineNumber(), 0));
                }
            });
        }
    }

    private static void writeEntries(CodedOutputStream out, int field, Map<String, String> entries)
            throws IOException {
        if (entries == null) {
            return;
        }
        for (final Map.Entry<String, String> entry : entries.entrySet()) {
            writeMessage(out, field, new MessageWriter() {
                @Override
                public void writeTo(CodedOutputStream message) throws IOException {
                    writeString(message, 1, entry.getKey());
                    writeString(message, 2, entry.getValue());
                }
            });
        }
    }

    private static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        if (value != null) {
            out.writeString(field, value);
        }
    }

    // Writes the message built by the writer as one length-delimited field.
    static void writeMessage(CodedOutputStream out, int field, MessageWriter writer) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        CodedOutputStream message = CodedOutputStream.newInstance(buffer);
        writer.writeTo(message);
        message.flush();
        out.writeByteArray(field, buffer.toByteArray());
    }
}
