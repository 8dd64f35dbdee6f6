/*
 * Plain holder of nine primitive flags, one boxed flag and one text value, exposed through getters
 * only. With no setters or constructor shown, each primitive flag reads false and the two object
 * fields read null until something outside these methods fills them.
 */
package com.zallavia.paracloud.element;

/**
 * Per-cloud properties and licence-related switches handed out by LicenseService.
 */
public class CloudPropertyElement {

	private boolean canAdminRestoreAll;
	/**
	 * Boxed, unlike the other flags, so it can be null. Unboxing the getter's result into a
	 * primitive boolean throws NullPointerException in that case.
	 */
	private Boolean hostedSetup;
	private boolean isAdminDeleteBackupFile;
	private String waterMarkText;
	private boolean allowEndUserTocontrolRestore;
	private boolean canAdminChangeUserPassword;
	private boolean canUserChangePassword;
	private boolean onlyRansomewarepossibilities;
	private boolean overridePolicySettings;
	private boolean passwordChangeEnforce;
	private boolean softBlockEnabled;

	public boolean getCanAdminRestoreAll() {
		return canAdminRestoreAll;
	}

	public Boolean getHostedSetup() {
		return hostedSetup;
	}

	/**
	 * The get-prefixed getter makes JavaBeans introspection name this property
	 * isAdminDeleteBackupFile, with the "is" kept in the name. getCanAdminRestoreAll likewise
	 * yields canAdminRestoreAll.
	 */
	public boolean getIsAdminDeleteBackupFile() {
		return isAdminDeleteBackupFile;
	}

	public String getWaterMarkText() {
		return waterMarkText;
	}

	public boolean isAllowEndUserTocontrolRestore() {
		return allowEndUserTocontrolRestore;
	}

	public boolean isCanAdminChangeUserPassword() {
		return canAdminChangeUserPassword;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public boolean isOnlyRansomewarepossibilities() {
		return onlyRansomewarepossibilities;
	}

	public boolean isOverridePolicySettings() {
		return overridePolicySettings;
	}

	public boolean isPasswordChangeEnforce() {
		return passwordChangeEnforce;
	}

	public boolean isSoftBlockEnabled() {
		return softBlockEnabled;
	}
}
