package com.zallavia.pcbd.dao;

/**
 * Daily per-user backup figures. Injected into the report service but not called by it yet, so it
 * declares no queries.
 */
public interface DailyUserBackupOverviewDao {
}
