package com.zallavia.paracloud.element;

/**
 * Per-cloud properties and licence-related switches handed out by LicenseService.
 */
public class CloudPropertyElement {

	private boolean canAdminRestoreAll;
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

	public void setCanAdminRestoreAll(boolean canAdminRestoreAll) {
		this.canAdminRestoreAll = canAdminRestoreAll;
	}

	public Boolean getHostedSetup() {
		return hostedSetup;
	}

	public void setHostedSetup(Boolean hostedSetup) {
		this.hostedSetup = hostedSetup;
	}

	public boolean getIsAdminDeleteBackupFile() {
		return isAdminDeleteBackupFile;
	}

	public void setIsAdminDeleteBackupFile(boolean isAdminDeleteBackupFile) {
		this.isAdminDeleteBackupFile = isAdminDeleteBackupFile;
	}

	public String getWaterMarkText() {
		return waterMarkText;
	}

	public void setWaterMarkText(String waterMarkText) {
		this.waterMarkText = waterMarkText;
	}

	public boolean isAllowEndUserTocontrolRestore() {
		return allowEndUserTocontrolRestore;
	}

	public void setAllowEndUserTocontrolRestore(boolean allowEndUserTocontrolRestore) {
		this.allowEndUserTocontrolRestore = allowEndUserTocontrolRestore;
	}

	public boolean isCanAdminChangeUserPassword() {
		return canAdminChangeUserPassword;
	}

	public void setCanAdminChangeUserPassword(boolean canAdminChangeUserPassword) {
		this.canAdminChangeUserPassword = canAdminChangeUserPassword;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public void setCanUserChangePassword(boolean canUserChangePassword) {
		this.canUserChangePassword = canUserChangePassword;
	}

	public boolean isOnlyRansomewarepossibilities() {
		return onlyRansomewarepossibilities;
	}

	public void setOnlyRansomewarepossibilities(boolean onlyRansomewarepossibilities) {
		this.onlyRansomewarepossibilities = onlyRansomewarepossibilities;
	}

	public boolean isOverridePolicySettings() {
		return overridePolicySettings;
	}

	public void setOverridePolicySettings(boolean overridePolicySettings) {
		this.overridePolicySettings = overridePolicySettings;
	}

	public boolean isPasswordChangeEnforce() {
		return passwordChangeEnforce;
	}

	public void setPasswordChangeEnforce(boolean passwordChangeEnforce) {
		this.passwordChangeEnforce = passwordChangeEnforce;
	}

	public boolean isSoftBlockEnabled() {
		return softBlockEnabled;
	}

	public void setSoftBlockEnabled(boolean softBlockEnabled) {
		this.softBlockEnabled = softBlockEnabled;
	}
}
