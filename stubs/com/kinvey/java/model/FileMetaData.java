/*
 * Local stand-in for the Kinvey client library (com.kinvey.java.model.FileMetaData): the metadata
 * of a stored file.
 */
package com.kinvey.java.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Only some of the library's metadata keys are declared here as fields; any other key still
 * travels with the object as an unknown GenericJson key.
 */
public class FileMetaData extends GenericJson {

	@Key("_id")
	private String id;

	@Key("_filename")
	private String fileName;

	@Key
	private Long size;

	@Key
	private String mimeType;

	@Key("_public")
	private Boolean isPublic;

	@Key("_uploadURL")
	private String uploadUrl;

	public FileMetaData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMimetype() {
		return mimeType;
	}

	public void setMimetype(String mimeType) {
		this.mimeType = mimeType;
	}

	public Boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
}
