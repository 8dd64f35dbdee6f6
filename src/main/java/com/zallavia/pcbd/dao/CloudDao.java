package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;

/**
 * Reads and updates clouds (Cloud, CloudProperties).
 */
public interface CloudDao {

	/** Feature switches of the cloud with this name (Cloud.cloudName); empty when there is no such cloud. */
	List<CloudCustomisableDetails> getCloudCustomisableDetails(String cloudName);

	/** Display properties of the cloud, or null. */
	CloudProperties getCloudProperties(int cloudId);

	/** Writes Cloud.cloudSizeLimitReached of the cloud. */
	void updateLimitReached(int cloudId, boolean limitReached);

	/** Writes Cloud.cloudSizeAllowedPercentage of the cloud. */
	void updateUsedPercentage(int cloudId, double usedPercentage);
}
