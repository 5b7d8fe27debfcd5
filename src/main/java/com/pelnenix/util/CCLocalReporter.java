/*
 * Formats every field of an ACRA crash report into one text block that starts with the build sha
 * given at construction. It appends the block to the app's local log file.
 */
package com.pelnenix.util;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Writes ACRA crash reports, with the build line, to the local log file through CCLogger.logLocal.
 */
public class CCLocalReporter implements ReportSender {

    private final String _buildSha;

    public CCLocalReporter(String buildSha) {
        _buildSha = buildSha;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        StringBuilder text = new StringBuilder("crash report, build ").append(_buildSha).append('\n');
        // Each field becomes a NAME=value line. A value that holds newlines spans several lines.
        for (ReportField field : report.keySet()) {
            text.append(field.name()).append('=').append(report.getProperty(field)).append('\n');
        }
        // No throwable is passed, so only the report text is written, under the tag
        // CCLocalReporter.
        CCLogger.logLocal(text.toString(), "CCLocalReporter", null);
    }
}
