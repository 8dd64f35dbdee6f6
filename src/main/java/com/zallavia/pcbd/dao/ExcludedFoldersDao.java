package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.GlobalExcludedFolders;

/**
 * Reads folders excluded from backup for a whole cloud.
 */
public interface ExcludedFoldersDao {

	/** Every globally excluded folder of the cloud. */
	List<GlobalExcludedFolders> getAllGlobalExcludedFolders(int cloudId);
}
