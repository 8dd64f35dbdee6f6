package com.zallavia.paracloud.constant;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Report settings of one cloud, stored per cloud (collection {@code cloudReportConfig}) and handed
 * out by CloudConfigRegistry.get(cloudId).
 */
@Document
public class CloudReportConfig {

	/** Cloud the settings belong to. */
	private int cloudId;
	/** Local folder under which reports are written ({@code <mount>/reports/<cloud>/...}). */
	private String propertyFileValueParacloudMountPoint;
	/** Hides the "Storage Size in Cloud" column of the storage utilisation report. */
	private boolean hideStorageSizeInCloud;
	/** Hides the "Storage Size in Server" column of the storage utilisation report. */
	private boolean hideStorageSizeOnServer;
	/** Adds the additional report attributes columns to the backup overview. */
	private boolean showAddReportAttr;
	/** Adds the additional Active Directory attributes columns to the backup overview. */
	private boolean showAdditionalAdAttrbs;
	/** Number of records a report page shows. */
	private int reportDisplayRecords;
	/** Recomputes cloud storage as total minus server storage when both together exceed the total. */
	private boolean enableCloudSizeLogic;

	public String getPropertyFileValueParacloudMountPoint() {
		return propertyFileValueParacloudMountPoint;
	}

	public boolean isHideStorageSizeInCloud() {
		return hideStorageSizeInCloud;
	}

	public boolean isHideStorageSizeOnServer() {
		return hideStorageSizeOnServer;
	}

	public boolean showAddReportAttr() {
		return showAddReportAttr;
	}

	public boolean showAdditionalAdAttrbs() {
		return showAdditionalAdAttrbs;
	}

	public int getReportDisplayRecords() {
		return reportDisplayRecords;
	}

	public boolean getEnableCloudSizeLogic() {
		return enableCloudSizeLogic;
	}
}
