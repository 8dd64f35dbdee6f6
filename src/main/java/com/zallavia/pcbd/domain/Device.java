package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored device (collection {@code device}); {@code deviceType} holds a {@link TYPE} value, empty for
 * an ordinary desktop backup device.
 */
@Document
public class Device {

	/**
	 * Device types as stored in {@code deviceType}; {@link #getProduct()} is the stored text.
	 */
	public enum TYPE {
		BACKUP, SERVER, ONEDRIVE, OUTLOOK, SHAREPOINT, GMAIL, GOOGLEDRIVE;

		/**
		 * The stored text of this constant (equal to its name).
		 */
		public String getProduct() {
			return name();
		}
	}

	@Id
	private ObjectId id;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String deviceCreatedDate;
	private String deviceName;
	private String deviceType;
	private String osType;
	private ObjectId userId;
	private String userName;
	private boolean blocked;
	private boolean deleted;
	/** Agent-side unique id of the device. */
	private String deviceUUID;
	/** Privacy-gateway overload limit written by DeviceDao.updatePgOverLoadLimit. */
	private String pgOverLoadLimit;

	public String getDeviceCreatedDate() {
		return deviceCreatedDate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getOsType() {
		return osType;
	}

	public ObjectId getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}
}
