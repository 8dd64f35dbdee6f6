package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.DailySyncOverView;
import com.zallavia.pcbd.domain.SyncOverView;

/**
 * Reads sync figures (SyncOverView, DailySyncOverView); every query is limited to {@code cloudId}.
 */
public interface ConsolidatedImageDao {

	/** Daily sync figures whose overViewDate (epoch milliseconds) lies in [startTime, endTime], oldest first. */
	List<DailySyncOverView> getDailySyncOverView(int cloudId, long startTime, long endTime);

	/** Sync figures of the cloud, or null. */
	SyncOverView getSyncOverview(int cloudId);
}
