/*
 * Checks that ACRA posts a silently handled exception to the server. The test waits until a
 * crash_reports row holds a report whose stack trace contains the message, then checks two of its
 * fields.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertEquals;

import com.pelnenix.swc2012.AppHost;
import java.util.Map;
import org.acra.ErrorReporter;
import org.junit.Test;

public class CrashReportTest extends AppHost {

    /**
     * Takes the first crash_reports row whose report is a map and whose STACK_TRACE contains text;
     * null when there is none.
     */
    private static Map<?, ?> reportMentioning(String text) {
        return server().rows("crash_reports").stream().map(row -> row.get("report"))
                .filter(report -> report instanceof Map && String.valueOf(((Map<?, ?>) report).get("STACK_TRACE")).contains(text))
                .map(report -> (Map<?, ?>) report).findFirst().orElse(null);
    }

    @Test
    public void aCrashReportIsPostedToTheServersLogger() {
        ErrorReporter.getInstance().handleSilentException(new IllegalStateException("the badge printer jammed"));
        // Waits because the report reaches the server after handleSilentException returns.
        waitFor(() -> reportMentioning("the badge printer jammed") != null);
        Map<?, ?> report = reportMentioning("the badge printer jammed");
        assertEquals("BUILD=dev", report.get("BUILD_SHA"));
        assertEquals("com.pelnenix.swc2012", report.get("PACKAGE_NAME"));
    }
}
