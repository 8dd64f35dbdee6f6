package com.zallavia.paracloud.constant;

/**
 * Constants shared by the report code: product types, device name markers and backup states.
 */
public final class CPHelperConstant {

	/** Product type of OneDrive for Business, same text as {@link ZALLAVIA_PRODUCT_TYPE#ODB}. */
	public static final String ODB_PRODUCT_TYPE = "ODB";

	/** Product type of SharePoint, same text as {@link ZALLAVIA_PRODUCT_TYPE#SHAREPOINT}. */
	public static final String SHAREPOINT_PRODUCT_TYPE = "Sharepoint";

	/** Text contained in the device name of a OneDrive "device" (e.g. "alice (Microsoft OneDrive)"). */
	public static final String MICROSOFT_ONEDRIVE_DEVICE = "Microsoft OneDrive";

	/** Text contained in the device name of an Exchange mailbox "device". */
	public static final String MICROSOFT_EXCHANGE_DEVICE = "Microsoft Exchange";

	/** Text contained in the device name of a SharePoint site "device". */
	public static final String MICROSOFT_SHAREPOINT_DEVICE = "Microsoft SharePoint";

	/**
	 * Backup states; the constant name is the text stored in a batch's or overview's status.
	 */
	public enum BACKUP_STATUS {
		QUEUED, STARTED, SCANNING, COMPLETED, PAUSED, INTERRUPTED, ABORTED, EXITED, STOPPED
	}

	/**
	 * Products a report can be asked for; {@link #getProductType()} is the text callers put in
	 * ReportQueryElement.productType and the key of Report.getProducts().
	 */
	public enum ZALLAVIA_PRODUCT_TYPE {
		/** Desktop (endpoint) backup. */
		BACKUP("BACKUP"),
		/** Server backup: users whose userType is SERVER. */
		SERVER("SERVER"),
		/** OneDrive for Business. */
		ODB("ODB"),
		/** Exchange Online mailboxes. */
		EXCHANGE("Exchange"),
		/** SharePoint Online sites. */
		SHAREPOINT("Sharepoint"),
		/** Gmail. */
		GMAIL("GMAIL"),
		/** Google Drive. */
		GOOGLEDRIVE("GOOGLEDRIVE");

		private final String productType;

		ZALLAVIA_PRODUCT_TYPE(String productType) {
			this.productType = productType;
		}

		public String getProductType() {
			return productType;
		}
	}

	private CPHelperConstant() {
	}
}
