package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored attempt of a backup batch (collection {@code backupAttempt}); a batch that is resumed
 * has one attempt per run, linked through {@code batchId}.
 */
@Document
public class BackupAttempt {

	@Id
	private ObjectId id;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private Long batchEndTimestamp;
	private Long batchStartTimestamp;
	private String deviceName;
	private String errorCode;
	private String status;
	private long totalNoOfFiles;
	private String uploadedSize;
	private String userName;
	/** Hex id of the BackupBatch this attempt belongs to. */
	private String batchId;

	public ObjectId getId() {
		return id;
	}

	public Long getBatchEndTimestamp() {
		return batchEndTimestamp;
	}

	public Long getBatchStartTimestamp() {
		return batchStartTimestamp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getStatus() {
		return status;
	}

	public long getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public String getUploadedSize() {
		return uploadedSize;
	}

	public String getUserName() {
		return userName;
	}
}
