package com.zallavia.pcbd.dao;

/**
 * Purchased packs. Injected into the report service but not called by it (packs are read from
 * BackupPolicy.packs), so it declares no queries.
 */
public interface PacksDao {
}
