/*
 * Decides whether a raw advertisement record contains a segment that matches a byte pattern, with
 * one byte range exempt from comparison. The record is read as length-prefixed segments, and the
 * pattern's first byte is both the segment length searched for and the first byte compared.
 */
package ble.device;

import java.util.Arrays;

class ScanDataPattern {
    private final byte[] pattern;
    private final byte offset;
    private final byte length;

    public ScanDataPattern(byte[] pattern, byte offset, byte length) {
        this.pattern = pattern;
        this.offset = offset;
        this.length = length;
    }

    boolean matches(byte[] data) {
        // Walks the length-prefixed segments; a segment whose length byte equals pattern[0]
        // is compared with the pattern, ignoring the bytes in [offset, offset + length)
        boolean nextIsKey = data.length > 0 && data[0] == pattern[0];
        int segmentStart = 0;
        for (int i = 0; i < data.length; i = segmentStart + 1) {
            if (nextIsKey) {
                // Example: record {2,1,6,3,FF,AA,BB}, pattern {3,FF,0,0}, offset 2, length 2. The
                // first length byte, 2, differs from 3. The next segment starts at index 3, and
                // its copy {3,FF,AA,BB} agrees at bytes 0 and 1; bytes 2 and 3 are skipped, so the
                // result is true.
                if (data.length >= i + pattern[0]+1) {
                    byte[] segment = Arrays.copyOfRange(data, i, i + pattern.length);
                    boolean match = true;
                    for(int curByte=0; curByte < segment.length; curByte++){
                        if( offset <= curByte && curByte < offset+length )
                            continue;
                        if( segment[curByte] != pattern[curByte]){
                            match= false;
                            break;
                        }
                    }
                    if( match )
                        return true;
                } else {
                    // A candidate segment that runs past the end of the record ends the search
                    // with false.
                    return false;
                }
                segmentStart = i + (data[i] & 0xFF);
            } else {
                segmentStart = i + (data[i] & 0xFF);
                nextIsKey = segmentStart + 1 < data.length && data[segmentStart+1] == pattern[0];
            }
        }
        return false;
    }
}
