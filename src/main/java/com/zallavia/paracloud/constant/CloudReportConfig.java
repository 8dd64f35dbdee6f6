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

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getPropertyFileValueParacloudMountPoint() {
		return propertyFileValueParacloudMountPoint;
	}

	public void setPropertyFileValueParacloudMountPoint(String propertyFileValueParacloudMountPoint) {
		this.propertyFileValueParacloudMountPoint = propertyFileValueParacloudMountPoint;
	}

	public boolean isHideStorageSizeInCloud() {
		return hideStorageSizeInCloud;
	}

	public void setHideStorageSizeInCloud(boolean hideStorageSizeInCloud) {
		this.hideStorageSizeInCloud = hideStorageSizeInCloud;
	}

	public boolean isHideStorageSizeOnServer() {
		return hideStorageSizeOnServer;
	}

	public void setHideStorageSizeOnServer(boolean hideStorageSizeOnServer) {
		this.hideStorageSizeOnServer = hideStorageSizeOnServer;
	}

	public boolean showAddReportAttr() {
		return showAddReportAttr;
	}

	public void setShowAddReportAttr(boolean showAddReportAttr) {
		this.showAddReportAttr = showAddReportAttr;
	}

	public boolean showAdditionalAdAttrbs() {
		return showAdditionalAdAttrbs;
	}

	public void setShowAdditionalAdAttrbs(boolean showAdditionalAdAttrbs) {
		this.showAdditionalAdAttrbs = showAdditionalAdAttrbs;
	}

	public int getReportDisplayRecords() {
		return reportDisplayRecords;
	}

	public void setReportDisplayRecords(int reportDisplayRecords) {
		this.reportDisplayRecords = reportDisplayRecords;
	}

	public boolean getEnableCloudSizeLogic() {
		return enableCloudSizeLogic;
	}

	public void setEnableCloudSizeLogic(boolean enableCloudSizeLogic) {
		this.enableCloudSizeLogic = enableCloudSizeLogic;
	}
}
