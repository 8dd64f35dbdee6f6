package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.BackupPolicy;

/**
 * Reads desktop/server backup policies (BackupPolicy); every query is limited to {@code cloudId}.
 */
public interface BackupPolicyDao {

	/** Every backup policy of the cloud. */
	List<BackupPolicy> getAllBackupPolicies(int cloudId);

	/** The backup policy with this name, or null ({@code cloudName} is informational). */
	BackupPolicy getBackupPolicy(int cloudId, String cloudName, String policyName);
}
