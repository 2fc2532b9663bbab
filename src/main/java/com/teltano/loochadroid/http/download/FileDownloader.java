/*
 * A local HTTP proxy for a media player. toLocalUri opens a loopback ServerSocket and an accept
 * thread once, then returns an address on it that embeds the remote url. Each connection gets a
 * daemon thread that parses the request line and the Range header, then streams DownloadManager's
 * data from the requested position. cancel closes the socket, which ends the accept loop, and
 * stops every copy loop.
 */
package com.teltano.loochadroid.http.download;

import android.net.Uri;

import com.teltano.loochadroid.utils.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Lets a media player read a remote file while DownloadManager caches it: the file is served on
 * a local address (http://127.0.0.1:port/...), and each request, with or without a byte Range,
 * is answered from DownloadManager's stream at that position. cancel stops serving.
 */
public class FileDownloader {
	private static final String TAG = FileDownloader.class.getSimpleName();

	private ServerSocket server;
	private String url;
	/**
	 * Volatile because the serving threads read it in their loops while cancel writes it from
	 * another thread.
	 */
	private volatile boolean cancelled = false;

	public Uri bufferSource(String url) {
		return toLocalUri(url);
	}

	/**
	 * If no local address can be opened, the remote address itself is returned.
	 */
	public synchronized Uri toLocalUri(String url) {
		this.url = url;
		if (server == null) {
			try {
				server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
				cancelled = false;
			} catch (IOException e) {
				e.printStackTrace();
				return Uri.parse(url);
			}
			Thread acceptor = new Thread("FileDownloader") {
				@Override
				public void run() {
					acceptLoop();
				}
			};
			acceptor.setDaemon(true);
			acceptor.start();
		}
		return Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/" + Uri.encode(url));
	}

	public synchronized void cancel() {
		cancelled = true;
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing server lets a later toLocalUri open a new socket and reset cancelled.
			server = null;
		}
	}

	private void acceptLoop() {
		// The socket is held in a local variable because cancel sets server to null; closing the
		// socket makes accept throw.
		ServerSocket socket = server;
		while (!cancelled && socket != null) {
			try {
				final Socket client = socket.accept();
				Thread worker = new Thread("FileDownloader-serve") {
					@Override
					public void run() {
						serve(client);
					}
				};
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// the server socket was closed by cancel
				return;
			}
		}
	}

	private void serve(Socket client) {
		InputStream source = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String line = reader.readLine();
			String target = url;
			if (line != null) {
				String[] parts = line.split(" ");
				// For GET /<encoded url> HTTP/1.1, the leading slash of parts[1] is dropped and
				// the rest is decoded. A bare / keeps url.
				if (parts.length > 1 && parts[1].length() > 1) {
					target = Uri.decode(parts[1].substring(1));
				}
			}
			long pos = 0;
			boolean ranged = false;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				String lower = line.toLowerCase();
				if (lower.startsWith("range:") && lower.contains("bytes=")) {
					String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
					int dash = spec.indexOf('-');
					// Only the start of the range is used: bytes=1000-1999 and bytes=1000- both
					// give 1000. A range with no start makes parseLong throw, so the connection
					// closes without a reply.
					pos = Long.parseLong(dash >= 0 ? spec.substring(0, dash).trim() : spec);
					ranged = true;
				}
			}
			DownloadManager manager = DownloadManager.getInstance();
			long length = manager.getLengthFrom(target, pos);
			source = manager.openStream(target, pos);
			StringBuilder header = new StringBuilder();
			if (ranged) {
				header.append("HTTP/1.1 206 Partial Content\r\n");
				// Example: pos 1000 with 9000 bytes left gives bytes 1000-9999/10000.
				header.append("Content-Range: bytes ").append(pos).append('-').append(pos + length - 1)
						.append('/').append(pos + length).append("\r\n");
			} else {
				header.append("HTTP/1.1 200 OK\r\n");
			}
			header.append("Content-Type: application/octet-stream\r\n");
			header.append("Accept-Ranges: bytes\r\n");
			if (length >= 0) {
				header.append("Content-Length: ").append(length).append("\r\n");
			}
			// Each socket carries exactly one request.
			header.append("Connection: close\r\n\r\n");
			OutputStream out = client.getOutputStream();
			out.write(header.toString().getBytes("ISO-8859-1"));
			byte[] buffer = new byte[8192];
			int n;
			// cancel stops open transfers after their current 8 KB chunk.
			while (!cancelled && (n = source.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} catch (Exception e) {
			// Client disconnects and malformed headers end only this connection.
			AppLogger.debug(TAG, "serve stopped: ", e.toString());
		} finally {
			try {
				if (source != null) {
					source.close();
				}
				client.close();
			} catch (IOException ignored) {
			}
		}
	}
}
