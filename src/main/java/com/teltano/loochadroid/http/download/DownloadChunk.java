/*
 * Tracks one contiguous piece of a download: the bytes held in a cache file, starting at
 * startOffset within the whole resource. downloadedLength is either advanced by callers through
 * addDownloaded or re-read from the file in hasData and mergeChunk. expectedLength is set by
 * DownloadChunkSet and stays Long.MAX_VALUE until then. mergeChunk, which the set calls on chunks
 * in start order, folds a following chunk's file into this one's.
 */
package com.teltano.loochadroid.http.download;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class DownloadChunk implements Comparable<DownloadChunk> {

    private String filePath;
    private long startOffset;
    private long downloadedLength;
    /**
     * Long.MAX_VALUE stands for an unknown end, so isComplete stays false until a real length is
     * assigned.
     */
    private long expectedLength = Long.MAX_VALUE;

    public DownloadChunk(long startOffset) {
        this.startOffset = startOffset;
        this.downloadedLength = 0L;
        // A random UUID makes the path unique per chunk inside the external cache dir; the
        // constructor only names the file and does not create it.
        filePath = new File(LoochaSettings.getExternalCacheDir(), "chunk." + UUID.randomUUID().toString()).getAbsolutePath();
    }

    public DownloadChunk() {
        this(0L);
    }

    /**
     * Returns the filePath of the downloaded data.
     */
    public String getFilePath() {
        return filePath;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the start offset.
     */
    public long getStartOffset() {
        return startOffset;
    }


    /**
     * Returns the downloaded length.
     */
    public long getDownloadedLength() {
        return downloadedLength;
    }


    /**
     * @param l sets the downloaded length.
     */
    public void setDownloadedLength(long l) {
        this.downloadedLength = l;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + (int) (downloadedLength ^ (downloadedLength >>> 32));
        result = PRIME * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = PRIME * result + (int) (startOffset ^ (startOffset >>> 32));
        return result;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final DownloadChunk other = (DownloadChunk) obj;
        if (downloadedLength != other.downloadedLength) return false;
        if (filePath == null) {
            if (other.filePath != null) return false;
        } else if (!filePath.equals(other.filePath)) return false;
        if (startOffset != other.startOffset) return false;
        return true;
    }


    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(DownloadChunk o) {
        // Orders by start offset, then downloaded length, then path, which are the same fields
        // equals checks, so a TreeSet treats two chunks as duplicates only when they are equal.
        if (startOffset < o.startOffset) return -1;
        if (startOffset > o.startOffset) return 1;
        if (downloadedLength < o.downloadedLength) return -1;
        if (downloadedLength > o.downloadedLength) return 1;
        return filePath.compareTo(o.filePath);
    }


    /**
     * Checks if associated file caches (part of) data.
     *
     * @return true, if file caches data; false otherwise.
     */
    public boolean hasData() {
        // Also re-reads downloadedLength from the file size; a file that exists but is empty is
        // deleted and reported as holding no data.
        File file = new File(filePath);
        if (file.exists()) {
            setDownloadedLength(file.length());
            if (getDownloadedLength() <= 0) {
                file.delete();
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Refreshes the downloadLength value
     */
    private void refreshDownloadedLength() {
        File file = new File(filePath);
        if (file.exists()) {
            downloadedLength = file.length();
        } else {
            downloadedLength = 0L;
        }
    }


    boolean mergeChunk(DownloadChunk otherChunk) throws IOException {
        // offsetDiff is how far this chunk's end reaches past otherChunk's start. With this chunk
        // at 0 holding 100 bytes and the other at 80, it is 20, which is passed as the offset into
        // otherChunk's file. With the other at 120, it is -20, which is a gap.
        long offsetDiff = getStartOffset() + getDownloadedLength() - otherChunk.getStartOffset();
        // if we have a chunk and there's no gap in between
        // might still overlap and we need to remove the overlapping part
        if (offsetDiff < 0) {
            // there is a gap before otherChunk: nothing to merge
            return false;
        } else {
            // otherChunk has data at the same place - just append the remaining part
            FileUtils.appendFromOffset(otherChunk.getFilePath(), offsetDiff, this.filePath);
            // The length is re-read from the file, and expectedLength is cleared because the chunk
            // has grown; the set assigns it again afterwards.
            refreshDownloadedLength();
            expectedLength = Long.MAX_VALUE;
            return true;
        }
    }


    public void reset() {
        File file = new File(filePath);
        file.delete();
        downloadedLength = 0L;
    }


    public void setExpectedLength(long expected) {
        expectedLength = expected;
    }


    public long getExpectedLength() {
        return expectedLength;
    }


    public void addDownloaded(int transferred) {
        // Counts bytes as reported, without checking the file; hasData or a merge later replaces
        // the count with the file's real size.
        downloadedLength += transferred;
    }


    public boolean isComplete() {
        // Needs an exact match: expected 300 with 300 downloaded is complete, but 299 or 301 is
        // not.
        if (getDownloadedLength() == getExpectedLength()) {
            return true;
        } else {
            return false;
        }
    }


    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getStartOffset());
        sb.append(':');
        sb.append(getDownloadedLength());
        sb.append(':');
        sb.append(getExpectedLength());
        return sb.toString();
    }
}
