/*
 * Checks that the Export launch item mails the speakers table as a CSV file attachment. The test
 * reads the send intent wrapped in the started activity, opens the attached file from disk and
 * parses each quoted line with a regular expression. Columns are found by header name and rows are
 * sorted before comparison.
 */
package com.pelnenix.swc2012.client.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.pelnenix.swc2012.AppHost;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class CsvExportTest extends AppHost {

    @Test
    public void exportAttachesTheTableAsCsv() throws Exception {
        CsvExportMailDispatchHelper export = tapLaunchItem(startToHome(), "Export");
        // The started activity carries the send intent as its EXTRA_INTENT.
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("SWC 2012 speakers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // No recipient is filled in.
        assertFalse(send.hasExtra(Intent.EXTRA_EMAIL));

        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", attachment.getScheme());
        List<String> lines = Files.readAllLines(new File(attachment.getPath()).toPath());
        // One header line plus four data rows.
        assertEquals(5, lines.size());
        List<String> header = fields(lines.get(0));
        List<String> people = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            List<String> row = fields(line);
            people.add(row.get(header.indexOf("first_name")) + " " + row.get(header.indexOf("last_name"))
                    + " " + row.get(header.indexOf("email_one")) + " " + row.get(header.indexOf("phone_work")));
        }
        // Sorting removes any dependence on export row order; an empty phone field leaves a
        // trailing space, as in the first three expected entries.
        people.sort(null);
        assertEquals(List.of("Ada Brooks ada@northwind.example ", "Carl Diaz carl@acme-coffee.example ",
                "Erin Fox erin@bluelantern.example ", "Gus Hale gus@northwind.example 503-555-0111"), people);
    }

    /**
     * Reads only double-quoted fields, each followed by a comma or line end, and turns doubled
     * quotes back into one; for "a","b""c" it yields a and b"c. An unquoted field is not matched,
     * which would shift later column indices.
     */
    private static List<String> fields(String line) {
        List<String> fields = new ArrayList<>();
        Matcher field = Pattern.compile("\"((?:[^\"]|\"\")*)\"(,|$)").matcher(line);
        while (field.find()) {
            fields.add(field.group(1).replace("\"\"", "\""));
        }
        return fields;
    }
}
