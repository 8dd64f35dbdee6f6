package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored assignment of a device to a user (collection {@code userDeviceAccessControl}).
 */
@Document
public class UserDeviceAccessControl {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private ObjectId deviceFK;
	private ObjectId userFK;

	public ObjectId getDeviceFK() {
		return deviceFK;
	}

	public ObjectId getUserFK() {
		return userFK;
	}
}
