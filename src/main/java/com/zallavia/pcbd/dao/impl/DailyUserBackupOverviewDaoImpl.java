package com.zallavia.pcbd.dao.impl;

import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.DailyUserBackupOverviewDao;

/** The bean the report service injects; the interface declares no queries. */
@Repository
public class DailyUserBackupOverviewDaoImpl implements DailyUserBackupOverviewDao {
}
