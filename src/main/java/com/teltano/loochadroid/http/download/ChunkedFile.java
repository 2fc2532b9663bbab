/*
 * Stores one resource as a set of partial chunk files described by a DownloadChunkSet index, so
 * one writer can fill chunks while several ChunkInputStream readers consume bytes as they arrive.
 * The index is serialized into the destination path itself, and each chunk's bytes live at that
 * chunk's own file path. A writer calls seek to pick or create the chunk for an offset, then calls
 * write repeatedly; complete renames the single full chunk to the final file. One ReentrantLock
 * guards all this state, and changes that can unblock a reader signal the dataAvailable condition.
 */
package com.teltano.loochadroid.http.download;

import com.teltano.loochadroid.model.Serialize;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.RetryingFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ChunkedFile {
	private static final String TAG = ChunkedFile.class.getSimpleName();

	/**
	 * Holds the serialized index, not the data; complete sets it to null, after which persist
	 * writes nothing.
	 */
	private File file;
	private long position = 0;
	private FileOutputStream output = null;
	private DownloadChunkSet index;
	private DownloadChunk currentChunk = null;
	private List<ChunkInputStream> streams = new ArrayList<ChunkedFile.ChunkInputStream>();
	/**
	 * Counts bytes written since the last successful persist.
	 */
	private long unsavedBytes = 0;
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Readers blocked in read or available wait on this until data, limits or the set of streams
	 * change.
	 */
	private Condition dataAvailable;

	public ChunkedFile(String dst) {
		file = new File(dst);

		try {
			// A missing or unreadable index is deleted by loadIndex and replaced by an empty set
			// whose limit of -1 means the total size is unknown.
			index = loadIndex(dst);
			AppLogger.debug(TAG, Thread.currentThread().getName(), " Open file ", index);
		} catch (Exception e) {
			AppLogger.debug(TAG, Thread.currentThread().getName(), " Open file exception ", e.toString());
			index = new DownloadChunkSet(-1);
		}
		dataAvailable = this.lock.newCondition();
	}

	/**
	 * Drops all chunk records and the index file, then closes every reader, so blocked reads fail
	 * with "closed" instead of waiting.
	 */
	public void clear() throws IOException {
		lock.lock();
		try {
			index.clear();
			file.delete();
			close2();
		} finally {
			dataAvailable.signalAll();
			lock.unlock();
		}
	}

	/**
	 * Repositions the writer: it reuses the last chunk that starts at or before pos and whose
	 * written data ends less than 8192 bytes before pos, and writing resumes at that chunk's end
	 * rather than at pos. For example, a chunk at 0 holding 10000 bytes is reused for pos 15000
	 * (below 18192), while pos 20000 gets a new chunk. The index is persisted in the finally block
	 * even when opening the output fails.
	 */
	public void seek(final long pos) throws IOException {
		AppLogger.debug(TAG, Thread.currentThread().getName(), " Seek to ", String.valueOf(pos), " ", String.valueOf(index));
		lock.lock();
		position = pos;
		try {
			// closeOutput also clears currentChunk, so the scan below starts with no chunk
			// selected.
			closeOutput();
			try {
				index.validateAndComputeDownloaded();
				// Readers drop their open chunk files and reopen them lazily against the
				// revalidated index.
				closeReaders();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// chunks are sorted
			for (final DownloadChunk chunk : (Iterable<DownloadChunk>) index) {
				if (pos < chunk.getStartOffset())
					break;
				if (pos < chunk.getStartOffset() + chunk.getDownloadedLength() + 8192L)
					currentChunk = chunk;
			}

			// No nearby chunk was found, so a fresh one starting at pos is added and the
			// downloaded totals are recomputed.
			if (currentChunk == null) {
				currentChunk = new DownloadChunk(pos);
				index.addChunk(currentChunk);
				index.computeDownloaded();
			}
			openOutput();
		} finally {
			persist();
			dataAvailable.signalAll();
			if (currentChunk == null)
				AppLogger.debug(TAG, "no currentchunk");
			else
				AppLogger.debug(TAG, "Seek current chunk ", String.valueOf(currentChunk), " ", String.valueOf(index));
			lock.unlock();
		}

	}

	private void closeReaders() {
		for (final ChunkInputStream stream : streams) {
			stream.closeFile();
		}
	}

	/**
	 * Creates the chunk file and any missing parent directories, then opens the file in append
	 * mode so new bytes follow what is already on disk.
	 */
	private void openOutput() throws IOException {
		final RetryingFile file = new RetryingFile(currentChunk.getFilePath());
		if (!file.exists()) {
			final File dir = file.getParentFile();
			if (!dir.exists())
				dir.mkdirs();
			file.createNewFile();
		}

		output = new FileOutputStream(file, true);
	}

	private void closeOutput() {
		lock.lock();
		try {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				output = null;
			}
			currentChunk = null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Absolute offset of the next byte that write will store; needs a current chunk from a prior
	 * seek.
	 */
	public long getWritePosition() {
		return currentChunk.getStartOffset() + currentChunk.getDownloadedLength();
	}

	public long getChunkLimit() {
		return currentChunk.getExpectedLength();
	}

	/**
	 * On any failure the index file is deleted before rethrowing, so the next open starts empty.
	 */
	private DownloadChunkSet loadIndex(String dst) throws Exception {
		File idx = new File(dst);
		try {
			final DownloadChunkSet result = (DownloadChunkSet) Serialize.toObject(idx, DownloadChunkSet.class);
			result.validateAndComputeDownloaded();
			return result;
		} catch (Exception e) {
			idx.delete();
			throw e;
		}
	}

	/**
	 * If serialization fails, the whole download is cleared rather than leaving an index that no
	 * longer matches the data.
	 */
	public void persist() throws IOException {
		lock.lock();
		try {
			if (file != null) {
				AppLogger.debug(TAG, "Perisist ", index);
				Serialize.writeTo(file, index);
				unsavedBytes = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			clear();
		} finally {
			lock.unlock();
		}
	}

	public void setSize(long totalSize) {
		index.setLimit(totalSize);
	}

	public long getTotal() {
		return index.getLimit();
	}

	/**
	 * Valid only when validation leaves exactly one chunk whose downloaded bytes equal the limit;
	 * otherwise an IOException is thrown and nothing is moved. The chunk file is renamed to dst,
	 * the chunk record is repointed there, the index file is removed and all readers are closed.
	 */
	public void complete(File dst) throws IOException {
		lock.lock();
		try {
			if (output != null) {
				output.flush();
				output.close();
				output = null;
			}

			index.validateAndComputeDownloaded();
			if (index.size() != 1 || index.getTotalDownloaded() != index.getLimit())
				throw new IOException();

			currentChunk = index.first();
			final File src = new File(currentChunk.getFilePath());
			if (!src.renameTo(dst))
				throw new IOException("rename failed");
			currentChunk.setFilePath(dst.getAbsolutePath());
			if (file != null) {
				try {
					file.delete();
				} catch (final Exception e2) {
				}
				// With file null, later persist calls do nothing.
				file = null;
			}

			closeStreams();
			dataAvailable.signalAll();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A new reader starts at offset 0 and is registered, so seeks, clears and findWaitPosition can
	 * see it.
	 */
	public ChunkInputStream openStream() {
		lock.lock();
		try {
			final ChunkInputStream result = new ChunkInputStream();
			streams.add(result);
			return result;
		} finally {
			lock.unlock();
		}
	}

	public void write(byte[] buffer, int start, int len) throws IOException {
		lock.lock();
		try {
			// Only the room left in the current chunk is written. With an expected length of 100
			// and 90 bytes downloaded, a 50-byte call stores 10 bytes and the rest is not written.
			final int size = (int) Math.min(len, (currentChunk.getExpectedLength() - currentChunk.getDownloadedLength()));
			if (size > 0) {
				output.write(buffer, start, size);
				// Flushed before signalling, so woken readers find the bytes in the chunk file.
				output.flush();
				currentChunk.addDownloaded(size);
				index.addDownloaded(size);
				unsavedBytes += size;
				dataAvailable.signalAll();
			}
		} finally {
			lock.unlock();
		}

	}

	public boolean isDone() {
		lock.lock();
		try {
			return index.isLimitReached();
		} finally {
			lock.unlock();
		}
	}

	public boolean isChunkDone() {
		lock.lock();
		try {
			return currentChunk.isComplete();
		} finally {
			lock.unlock();
		}
	}

	public long getDownloaded() {
		lock.lock();
		try {
			return index.getTotalDownloaded();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Closes all readers without touching the index or the chunk files.
	 */
	public void close2() throws IOException {
		lock.lock();
		try {
			closeStreams();
			dataAvailable.signalAll();
		} finally {
			lock.unlock();
		}
	}

	private void closeStreams() {
		// iterate over a copy: close() removes the stream from the list
		for (final ChunkInputStream stream : new ArrayList<ChunkInputStream>(streams)) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies only while the total is unknown (negative): the limit becomes the current chunk's
	 * start plus len, and the chunk's expected length is capped at len. For example, a chunk at
	 * 4096 with len 1000 gives a limit of 5096.
	 */
	public void setUnknownLength(long len) {
		lock.lock();
		try {
			if (getTotal() < 0) {
				index.setLimit(currentChunk.getStartOffset() + len);
				currentChunk.setExpectedLength(Math.min(currentChunk.getExpectedLength(), len));
			}
		} finally {
			dataAvailable.signalAll();
			lock.unlock();
		}
	}

	public int getStreamCount() {
		return streams.size();
	}

	/**
	 * Returns the position of the first registered reader that the current write chunk cannot
	 * serve. That is a reader with no chunk covering its position, or whose chunk is incomplete
	 * while no chunk or a different chunk is being written, or that is more than 8192 bytes past
	 * the write position. It returns -1 when it reaches a reader waiting on the incomplete write
	 * chunk, or when no reader is waiting.
	 */
	private long findWaitPosition() throws IOException {
		for (int i = 0; i < getStreamCount(); ++i) {
			final ChunkInputStream stream = streams.get(i);
			stream.openChunkFile();
			if (stream.chunk == null) {
				AppLogger.debug(TAG, "Waiting input no chunk ", stream.position);
				return stream.position;
			} else if (!stream.chunk.isComplete()) {
				if (currentChunk == null) {
					AppLogger.error(TAG, "Waiting input no write chunk ", stream.position);
					return stream.position;
				} else if (stream.chunk != currentChunk) {
					AppLogger.error(TAG, "Waiting input different write chunk ", stream.position);
					return stream.position;
				} else if (stream.position > getWritePosition() + 8192L) {
					AppLogger.error(TAG, "Waiting input write chunk at ", getWritePosition(), " behind ", stream.position);
					return stream.position;
				} else if (!currentChunk.isComplete())
					return -1;// write more
			}
		}
		return -1;
	}

	/**
	 * When no reader waits, -1 is clamped to 0, so the writer moves to the start.
	 */
	public void seekToWaiting() throws IOException {
		lock.lock();
		try {
			seek(Math.max(findWaitPosition(), 0));
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Moves the writer only when some reader waits elsewhere, and reports whether a seek happened.
	 */
	public boolean trySeekWaiting() throws IOException {
		lock.lock();
		try {
			final long pos = findWaitPosition();
			if (pos < 0)
				return false;
			AppLogger.debug(TAG, "Seek for waiting is ", currentChunk == null ? -1L : getWritePosition(), " to ", pos);
			seek(pos);
			return true;

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads through the chunk files under the outer lock. Its position is the absolute offset in
	 * the resource, and chunk and file cover that offset; they are opened lazily and cleared on
	 * each seek.
	 */
	public class ChunkInputStream extends InputStream {
		private long position = 0;
		private DownloadChunk chunk = null;
		private boolean closed = false;
		private RandomAccessFile file = null;

		@Override
		public int read() throws IOException {
			final byte[] one = new byte[1];
			final int r = read(one, 0, one.length);
			// Both end of stream and a zero-length read map to -1; otherwise the byte is returned
			// as 0 to 255.
			return r <= 0 ? -1 : one[0] & 0xff;
		}

		/**
		 * Blocks until the total size is known, then reports the total minus the position as an
		 * int, not limited to the bytes downloaded so far.
		 */
		@Override
		public int available() throws IOException {
			lock.lock();
			try {
				while (getTotal() <= 0) {
					if (closed)
						throw new IOException("closed");
					try {
						dataAvailable.await();
					} catch (InterruptedException e) {
						throw new IOException(e.toString());
					}
				}
				return (int) (getTotal() - position);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public void close() throws IOException {
			AppLogger.debug(TAG, "Close inputstream ", position);
			lock.lock();
			try {
				if (!closed) {
					closed = true;
					closeFile();
				}
			} finally {
				// Deregistration and signalling run even on a repeated close, so findWaitPosition
				// stops seeing this reader.
				streams.remove(this);
				dataAvailable.signalAll();
				lock.unlock();
			}
		}

		@Override
		public boolean markSupported() {
			return false;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			int read = 0;
			while (read < buffer.length) {
				final int r = read(buffer, read, buffer.length - read);
				if (r > 0)
					read += r;
				else {
					if (read == 0)
						read = r;
					break;
				}
			}
			return read;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			lock.lock();
			try {
				// End of stream is reported only once the total is known; with an unknown total
				// the call blocks instead.
				if (getTotal() > 0 && position >= getTotal())
					return -1;

				// Waits until the covering chunk holds bytes at position; closing the stream ends
				// the wait with an IOException.
				while (!prepareChunk()) {
					if (closed)
						throw new IOException("closed");
					dataAvailable.await();
				}
				final int result = file.read(buffer, offset, length);
				if (result > 0) {
					position += result;
				}

				return result;
			} catch (final InterruptedException e1) {
				e1.printStackTrace();
				return -1;
			} finally {
				lock.unlock();
			}
		}

		/**
		 * True once the file pointer sits at position's offset inside the chunk and downloaded
		 * bytes exist there. For example, a chunk at 1000 with 500 bytes downloaded serves
		 * positions 1000 to 1499.
		 */
		private boolean prepareChunk() throws IOException {
			openChunkFile();
			if (file == null || chunk == null)
				return false;

			final long offset = position - chunk.getStartOffset();
			if (chunk.getDownloadedLength() <= offset)
				return false;

			if (file.getFilePointer() == offset)
				return true;

			file.seek(offset);
			return file.getFilePointer() == offset;
		}

		@Override
		public void reset() throws IOException {
			seek(0);
		}

		@Override
		public long skip(long count) throws IOException {
			lock.lock();
			if (count < 0) {
				lock.unlock();
				return 0;
			}

			try {
				this.seek(this.position + count);
			} finally {
				lock.unlock();
			}
			return count;
		}

		public void seek(long pos) throws IOException {
			AppLogger.debug(TAG, Thread.currentThread().getName(), " Input seek ", pos);

			lock.lock();
			try {
				closeFile();
				this.position = pos;
				openChunkFile();
			} finally {
				lock.unlock();
			}
		}

		private void closeFile() {
			if (file != null) {
				try {
					file.close();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
				file = null;
			}
			chunk = null;
		}

		/**
		 * Picks the last chunk whose range from start to start plus expected length (end
		 * inclusive) holds position, and opens that chunk's file read-only. It does nothing while
		 * a file is open or when position is at or past the limit; with the unknown limit of -1
		 * the second case always holds, so readers wait until a size is set.
		 */
		private void openChunkFile() throws FileNotFoundException {
			if (file != null && chunk != null)
				return;

			if (position >= index.getLimit())
				return;

			// chunks are sorted
			for (final DownloadChunk chunk : (Iterable<DownloadChunk>) index) {
				if (position < chunk.getStartOffset())
					break;
				if (position >= chunk.getStartOffset())
					if (position <= chunk.getStartOffset() + chunk.getExpectedLength())
						this.chunk = chunk;
			}

			if (chunk != null)
				file = new RandomAccessFile(chunk.getFilePath(), "r");
		}
	}

}
