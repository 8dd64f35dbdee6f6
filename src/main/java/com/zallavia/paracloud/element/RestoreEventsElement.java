package com.zallavia.paracloud.element;

import org.bson.types.ObjectId;

/**
 * A restore event handed back to the caller: event data plus the file it refers to.
 */
public class RestoreEventsElement {

	private FileElement fileElement;
	private ObjectId id;
	private boolean suspendBackup;

	public FileElement getFileElement() {
		return fileElement;
	}

	public void setFileElement(FileElement fileElement) {
		this.fileElement = fileElement;
	}

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public boolean isSuspendBackup() {
		return suspendBackup;
	}

	public void setSuspendBackup(boolean suspendBackup) {
		this.suspendBackup = suspendBackup;
	}
}
