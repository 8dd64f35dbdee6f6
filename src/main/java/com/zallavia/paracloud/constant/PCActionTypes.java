package com.zallavia.paracloud.constant;

/**
 * Audit action types. {@link #getActionTypeValue()} is the code stored in AuditHistory.actionType;
 * {@link #getActionType(int)} turns a stored code back into the type's name.
 */
public enum PCActionTypes {

	MINI_CLOUD_ASSIGN(1),
	MINI_CLOUD_UPDATE(2),
	MINI_CLOUD_REVOKED(3),
	MINI_CLOUD_EXPIRED(4),
	BACKUP_POLICY_UPDATE(5),
	CREATE_SCHEDULED_REPORT_CONFIGURATION(6),
	UPDATE_SCHEDULED_REPORT_CONFIGURATION(7);

	private final int actionTypeValue;

	PCActionTypes(int actionTypeValue) {
		this.actionTypeValue = actionTypeValue;
	}

	/**
	 * The code stored for this type (0 is never used: it means "no type").
	 */
	public int getActionTypeValue() {
		return actionTypeValue;
	}

	/**
	 * Name of the type stored under the given code, e.g. 3 gives "MINI_CLOUD_REVOKED".
	 *
	 * @throws IllegalArgumentException when no type has that code
	 */
	public static String getActionType(int actionTypeValue) {
		for (PCActionTypes type : values()) {
			if (type.actionTypeValue == actionTypeValue) {
				return type.name();
			}
		}
		throw new IllegalArgumentException("Unknown action type " + actionTypeValue);
	}
}
