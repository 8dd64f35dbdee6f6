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

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getDeviceCreatedDate() {
		return deviceCreatedDate;
	}

	public void setDeviceCreatedDate(String deviceCreatedDate) {
		this.deviceCreatedDate = deviceCreatedDate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public ObjectId getUserId() {
		return userId;
	}

	public void setUserId(ObjectId userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getPgOverLoadLimit() {
		return pgOverLoadLimit;
	}

	public void setPgOverLoadLimit(String pgOverLoadLimit) {
		this.pgOverLoadLimit = pgOverLoadLimit;
	}
}
