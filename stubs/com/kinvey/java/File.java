/*
 * Local stand-in for the Kinvey client library (com.kinvey.java.File): the file store, kept in the
 * local store's folder "files" as <_id>.json (metadata) and <_id>.bin (bytes). The upload URL of
 * uploadMetaDataBlocking points at a small HTTP endpoint on 127.0.0.1 (a free port, started on
 * first use); a PUT of the bytes there stores them beside their metadata.
 */
package com.kinvey.java;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.ArrayMap;
import com.kinvey.java.model.FileMetaData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class File {

	private static final String UPLOAD_PATH = "/upload/";
	private static HttpServer server;
	/** Pending upload URLs: token to the file that receives the bytes. */
	private static final Map<String, java.io.File> uploads = new ConcurrentHashMap<String, java.io.File>();

	private final AbstractClient client;

	File(AbstractClient client) {
		this.client = client;
	}

	public UploadMetadata uploadMetaDataBlocking(FileMetaData metaData) {
		return new UploadMetadata(metaData);
	}

	public DownloadMetadataAndFile downloadBlocking(FileMetaData metaData) {
		return new DownloadMetadataAndFile(metaData);
	}

	/** Stores metadata and bytes at once. The progress listener is not used (the app passes null). */
	public void upload(FileMetaData metaData, InputStream content, Object progressListener) throws IOException {
		FileMetaData stored = storeMetaData(metaData);
		byte[] bytes = content.readAllBytes();
		synchronized (AbstractClient.LOCK) {
			AbstractClient.writeBytes(AbstractClient.entry(client.dir("files"), stored.getId(), ".bin"), bytes);
		}
	}

	/** Stores the metadata; returns it with "_uploadURL" and "_requiredHeaders" for the PUT of the bytes. */
	public class UploadMetadata {
		private final FileMetaData metaData;

		UploadMetadata(FileMetaData metaData) {
			this.metaData = metaData;
		}

		public FileMetaData execute() throws IOException {
			FileMetaData stored = storeMetaData(metaData);
			stored.setUploadUrl(uploadUrl(AbstractClient.entry(client.dir("files"), stored.getId(), ".bin")));
			ArrayMap<String, String> headers = new ArrayMap<String, String>();
			if (stored.getMimetype() != null) {
				headers.add("Content-Type", stored.getMimetype());
			}
			stored.set("_requiredHeaders", headers);
			return stored;
		}
	}

	/** Writes the bytes of the file with the metadata's id to a stream (which stays open). */
	public class DownloadMetadataAndFile {
		private final FileMetaData metaData;

		DownloadMetadataAndFile(FileMetaData metaData) {
			this.metaData = metaData;
		}

		public void executeAndDownloadTo(OutputStream out) throws IOException {
			client.requireUserId();
			String id = metaData.getId();
			if (id == null) {
				throw new IOException("The file metadata has no _id");
			}
			byte[] bytes;
			synchronized (AbstractClient.LOCK) {
				java.io.File dir = client.dir("files");
				java.io.File bin = AbstractClient.entry(dir, id, ".bin");
				if (!AbstractClient.entry(dir, id, ".json").exists() || !bin.exists()) {
					throw new FileNotFoundException("No file with _id " + id);
				}
				bytes = Files.readAllBytes(bin.toPath());
			}
			out.write(bytes);
			out.flush();
		}
	}

	/** Stores the metadata as an entity of the file store (new id, _kmd, _acl as for app data). */
	private FileMetaData storeMetaData(FileMetaData metaData) throws IOException {
		String userId = client.requireUserId();
		GenericJson json = AbstractClient.toJson(metaData);
		json.remove("_uploadURL");
		json.remove("_requiredHeaders");
		String text;
		synchronized (AbstractClient.LOCK) {
			Object id = json.get("_id");
			if (id == null || id.toString().isEmpty()) {
				id = AbstractClient.newId();
				json.put("_id", id);
			}
			java.io.File f = AbstractClient.entry(client.dir("files"), id.toString(), ".json");
			GenericJson old = f.exists() ? AbstractClient.readJson(f) : null;
			AbstractClient.stamp(json, old, userId);
			text = AbstractClient.JSON.toString(json);
			AbstractClient.writeText(f, text);
		}
		return AbstractClient.JSON.fromString(text, FileMetaData.class);
	}

	/** A one-time upload URL for the given file, served by the local endpoint. */
	private static synchronized String uploadUrl(java.io.File target) throws IOException {
		if (server == null) {
			final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.createContext(UPLOAD_PATH, new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					try {
						String token = exchange.getRequestURI().getPath().substring(UPLOAD_PATH.length());
						java.io.File file = uploads.get(token);
						int status = 200;
						if (!"PUT".equals(exchange.getRequestMethod())) {
							status = 405;
						} else if (file == null) {
							status = 404;
						} else {
							byte[] body = exchange.getRequestBody().readAllBytes();
							synchronized (AbstractClient.LOCK) {
								AbstractClient.writeBytes(file, body);
							}
							uploads.remove(token);
						}
						exchange.sendResponseHeaders(status, -1);
					} finally {
						exchange.close();
					}
				}
			});
			// Started from a daemon thread, so that the server's own thread is a daemon too and
			// does not keep the process alive.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			server = s;
		}
		String token = UUID.randomUUID().toString();
		uploads.put(token, target);
		return "http://127.0.0.1:" + server.getAddress().getPort() + UPLOAD_PATH + token;
	}
}
