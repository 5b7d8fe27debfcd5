/*
 * Builds a JSON object from the report's fields plus BUILD_SHA and posts it synchronously through
 * RemoteRequester. Any failure, including a missing response or a status outside the 2xx range, is
 * logged and raised as a ReportSenderException, so ACRA sees the send as failed.
 */
package com.pelnenix.util;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;

import java.util.Map;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends ACRA crash reports to the web service's remote logging url as a JSON object holding the
 * report fields, keyed by field name, and the build sha.
 */
public class CCReportSender implements ReportSender {

    private final String _buildSha;

    public CCReportSender(String buildSha) {
        _buildSha = buildSha;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        // Declared outside the try so that error messages can name the url. It stays null if
        // remoteLoggingUrl throws.
        String url = null;
        try {
            url = WebServiceClientHelper.getInstance().remoteLoggingUrl();

            JSONObject json = new JSONObject();
            for (Map.Entry<ReportField, String> field : report.entrySet()) {
                json.put(field.getKey().name(), field.getValue());
            }
            // JSONObject.NULL keeps the key present with a JSON null, whereas putting a Java null
            // would leave it out.
            json.put("BUILD_SHA", _buildSha == null ? JSONObject.NULL : _buildSha);

            HttpResponse response = RemoteRequester.postSynchronousToUrlWithData(url, json.toString());
            if (response == null) {
                throw new ReportSenderException("CCReportSender:no response from " + url, null);
            }

            int statusCode = response.getStatusLine().getStatusCode();
            if (response.getEntity() != null) {
                // Reads the whole body and discards it; the content is not used.
                EntityUtils.toString(response.getEntity());
            }
            // For example, 204 passes while 301, 404 and 500 fail.
            if (statusCode < 200 || statusCode >= 300) {
                throw new ReportSenderException("CCReportSender:" + url + " answered status " + statusCode, null);
            }

            CCLogger.log("CCReportSender:sent report to " + url);
        } catch (ReportSenderException e) {
            CCLogger.error(e.getMessage());
            throw e;
        } catch (Exception e) {
            CCLogger.error("CCReportSender:failed to send report to " + url + " " + e.getMessage());
            throw new ReportSenderException("CCReportSender:failed to send report to " + url, e);
        }
    }
}
