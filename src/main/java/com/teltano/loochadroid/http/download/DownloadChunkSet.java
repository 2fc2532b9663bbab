/*
 * Keeps a download's chunks sorted by start offset and reconciles them with what their files hold.
 * recalculate walks the chunks in order and folds each chunk that touches or overlaps its
 * predecessor into it. In validate mode it also drops chunks without file data. It sums
 * totalDownloaded and gives each surviving chunk an expected length running up to the next chunk's
 * start or, for the last chunk, up to limit. Between recalculations, addDownloaded keeps the total
 * current and isLimitReached compares it with limit.
 */
package com.teltano.loochadroid.http.download;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class DownloadChunkSet extends TreeSet {

    /**
     * Every set method delegates here, so iteration follows DownloadChunk.compareTo, lowest start
     * offset first.
     */
    private TreeSet<DownloadChunk> chunks = new TreeSet<DownloadChunk>();
    private long totalDownloaded = 0L;
    /**
     * A negative limit means no limit: the last chunk then gets Long.MAX_VALUE as its expected
     * length, and isLimitReached stays false.
     */
    private long limit = -1;


    public DownloadChunkSet() {
        super();
    }

    public DownloadChunkSet(long limit) {
        super();
        this.limit = limit;
    }

    public boolean addAll(Collection collection) {
        return chunks.addAll(collection);
    }

    public Comparator<? super DownloadChunk> comparator() {
        return chunks.comparator();
    }


    public boolean contains(Object chunk) {
        return chunks.contains(chunk);
    }


    public boolean containsAll(Collection collection) {
        return chunks.containsAll(collection);
    }

    public DownloadChunk first() {
        return chunks.first();
    }


    public boolean isEmpty() {
        return chunks.isEmpty();
    }


    public Iterator<DownloadChunk> iterator() {
        return chunks.iterator();
    }


    public DownloadChunk last() {
        return chunks.last();
    }


    public boolean add(Object chunk) {
        return chunks.add((DownloadChunk) chunk);
    }


    public boolean remove(Object chunk) {
        return chunks.remove(chunk);
    }


    public boolean removeAll(Collection collection) {
        return chunks.removeAll(collection);
    }

    public boolean retainAll(Collection collection) {
        return chunks.retainAll(collection);
    }


    public int size() {
        return chunks.size();
    }


    public SortedSet<DownloadChunk> subSet(Object lower, Object upper) {
        return chunks.subSet((DownloadChunk) lower, (DownloadChunk) upper);
    }


    public SortedSet<DownloadChunk> tailSet(Object lower) {
        return chunks.tailSet((DownloadChunk) lower);
    }


    public Object[] toArray() {
        return chunks.toArray();
    }

    public Object[] toArray(Object[] array) {
        return chunks.toArray(array);
    }


    /**
     * Merge overlapping chunks and compute how much byte are downloaded already
     * (i.e. sum of chunk.getDownloadedLength())
     *
     * @return the downloaded bytes
     */
    long computeDownloaded() throws IOException {
        return recalculate(true);
    }

    long validateAndComputeDownloaded() throws IOException {
        // Unlike computeDownloaded, this checks each chunk's file, re-reading its length and
        // dropping chunks whose file is missing or empty.
        return recalculate(false);
    }

    /*
     * Recalculate chunks, delete invalid chunks, handle overlapping chunks, sum total bytes already written
     */
    private long recalculate(boolean onlyMerge) throws IOException {
        this.totalDownloaded = 0L;

        try {
            DownloadChunk previous = null;
            for (Iterator<DownloadChunk> i = iterator(); i.hasNext(); ) {
                DownloadChunk chunk = i.next();

                if (!onlyMerge && !chunk.hasData()) {
                    chunk.reset();
                    i.remove();
                    // Falling back to previous keeps a dropped chunk from becoming the next merge
                    // target; if the first chunk is dropped, previous stays null.
                    chunk = previous;
                } else if (previous != null) {
                    // merge into the previous chunk if there is no gap between them
                    if (previous.mergeChunk(chunk)) {
                        // For example, with A at 0 holding 100 bytes and B at 80, A absorbs B, B's
                        // file is deleted and B leaves the set, and A stays the merge target for
                        // the following chunk.
                        chunk.reset();
                        i.remove();
                        chunk = previous;
                    } else {
                        totalDownloaded += previous.getDownloadedLength();
                        // A gap ends previous: its length joins the total and its expected length
                        // spans to the next start, so A at 0 with the next chunk at 300 expects
                        // 300.
                        previous.setExpectedLength(chunk.getStartOffset() - previous.getStartOffset());
                    }
                }
                previous = chunk;
            }
            // If anything left, we consider this a single chunk from its start offset up to limit
            if (previous != null) {
                totalDownloaded += previous.getDownloadedLength();
                if (getLimit() < 0) {
                    previous.setExpectedLength(Long.MAX_VALUE);
                } else {
                    // With limit 400 and the last chunk at 300, it expects 100 bytes.
                    previous.setExpectedLength((getLimit() - previous.getStartOffset()));
                }
            }
            return totalDownloaded;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards every chunk and its file and reports zero, so the download
            // restarts from nothing.
            this.clear();
            return 0L;
        }
    }


    @Override
    public void clear() {
        for (Iterator<DownloadChunk> i = iterator(); i.hasNext(); ) {
            DownloadChunk chunk = i.next();
            try {
                // Errors are ignored so each remaining chunk still gets its file deleted before
                // the set is emptied.
                chunk.reset();
            } catch (Exception e) {
                // ignored
            }
        }
        chunks.clear();
    }

    public long getLimit() {
        return limit;
    }

    public boolean isLimitReached() {
        return limit >= 0 && totalDownloaded == limit;
    }

    public long getTotalDownloaded() {
        return totalDownloaded;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void addDownloaded(int len) {
        totalDownloaded += len;
    }


    public boolean addChunk(DownloadChunk chunk) {
        return chunks.add(chunk);
    }


    @Override
    public boolean equals(Object o) {
        return chunks.equals(o);
    }

    @Override
    public String toString() {
        int chunksSize = this.size();
        if (chunksSize <= 0) {
            return "empty";
        }
        StringBuilder result = new StringBuilder();
        int index = 0;
        for (Iterator<DownloadChunk> i = iterator(); i.hasNext(); ) {
            DownloadChunk chunk = i.next();
            // Each chunk prints as C plus its index, then start:downloaded:expected and a space,
            // for example C0:0:130:300.
            result.append('C').append(index).append(':').append(chunk.toString()).append(' ');
            index++;
        }
        return result.toString();
    }

}
