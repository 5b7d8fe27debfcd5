package com.pelnenix.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple class to parse the HTTP response header content-range to obtain the
 * starting range, ending range and file size values. This is useful for
 * multi-part or resume-able downloads, where the size of the total file must be
 * known in order to set up the InputStreams and know when to stop reading.
 * <p></p>
 * For example, if we request bytes 50 to 100 of a file, we expect to see a
 * header like so:<br/>
 * <code>Content-Range: bytes 50-100/1000</code><br/>
 * which indicates where we are in the overall file.
 */
class ContentRange {

    /**
     * The groups are start, end and total size. Surrounding non-digits such as the "bytes " unit
     * are skipped, so "bytes 50-100/1000" yields 50, 100 and 1000. A "*" total does not match.
     */
    public static final Pattern BYTE_RANGE_REGEX = Pattern.compile(
                    "[^0-9]*([0-9]+)-([0-9]+)\\/([0-9]+)[^0-9]*");

    private long _rangeStart;
    private long _rangeEnd;
    private long _fileSize;

    private ContentRange() {
        setRangeStart(-1);
        setRangeEnd(-1);
        setFileSize(-1);
    }

    private ContentRange(long rangeStart, long rangeEnd, long fileSize) {
        setRangeStart(rangeStart);
        setRangeEnd(rangeEnd);
        setFileSize(fileSize);
    }

    /**
     * Returns null for a null header or one the whole pattern does not match. A digit run too
     * large for a long throws NumberFormatException.
     */
    public static ContentRange parseHeader(String rangeHeader) {
        ContentRange range = null;

        if (rangeHeader != null) {
            Matcher matcher = BYTE_RANGE_REGEX.matcher(rangeHeader);
            if (matcher.matches()) {
                String start = matcher.group(1);
                String end = matcher.group(2);
                String size = matcher.group(3);

                long startValue = Long.parseLong(start);
                long endValue = Long.parseLong(end);
                long sizeValue = Long.parseLong(size);

                range = new ContentRange(startValue, endValue, sizeValue);
            }
        }

        return range;
    }

    public long getRangeStart() {
        return _rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        this._rangeStart = rangeStart;
    }

    public long getRangeEnd() {
        return _rangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        this._rangeEnd = rangeEnd;
    }

    public long getFileSize() {
        return _fileSize;
    }

    public void setFileSize(long fileSize) {
        this._fileSize = fileSize;
    }

}
