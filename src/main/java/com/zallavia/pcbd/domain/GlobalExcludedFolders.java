package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored folder excluded from backup for the whole cloud (collection {@code globalExcludedFolders}).
 */
@Document
public class GlobalExcludedFolders {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String folderPath;

	public String getFolderPath() {
		return folderPath;
	}
}
