package com.zallavia.paracloud.constant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.zallavia.paracloud.constant.CPHelperConstant.ZALLAVIA_PRODUCT_TYPE;

/**
 * The reports built by the report generators (ReportGenerationFactory looks them up by
 * {@code name()}).
 * <p>
 * {@link #getFileName()}: [0] base name of the file and sheet, [1] blob folder the file is uploaded
 * into; ASSETS_NOT_PROTECTED has [0] for the user-based and [1] for the system-based variant and
 * its upload folder in [2]. Sheet names must stay within Excel's 31 characters.
 * <p>
 * {@link #getProducts()}: for each product type the report supports (key: a
 * {@link ZALLAVIA_PRODUCT_TYPE#getProductType()} value) the outputs it offers. A product type that
 * is not a key is not supported by that report (the generators then fail on the missing entry).
 */
public enum Report {

	DATA_PROTECTION_SCORECARD(new String[] { "DataProtectionScorecard", Report.REPORTS_FOLDER },
			ZALLAVIA_PRODUCT_TYPE.BACKUP, ZALLAVIA_PRODUCT_TYPE.SERVER, ZALLAVIA_PRODUCT_TYPE.ODB,
			ZALLAVIA_PRODUCT_TYPE.EXCHANGE, ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, ZALLAVIA_PRODUCT_TYPE.GMAIL,
			ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE),

	BACKUP_OVERVIEW(new String[] { "Backup_OverviewStatus", Report.REPORTS_FOLDER },
			ZALLAVIA_PRODUCT_TYPE.BACKUP, ZALLAVIA_PRODUCT_TYPE.SERVER, ZALLAVIA_PRODUCT_TYPE.ODB,
			ZALLAVIA_PRODUCT_TYPE.EXCHANGE, ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, ZALLAVIA_PRODUCT_TYPE.GMAIL,
			ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE),

	/** No SERVER: the generator has no product filter for it. */
	BACKUP_HISTORY(new String[] { "BackupHistory", Report.REPORTS_FOLDER },
			ZALLAVIA_PRODUCT_TYPE.BACKUP, ZALLAVIA_PRODUCT_TYPE.ODB, ZALLAVIA_PRODUCT_TYPE.EXCHANGE,
			ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, ZALLAVIA_PRODUCT_TYPE.GMAIL, ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE),

	/** No SERVER: the generator maps no policy for server devices. */
	ASSETS_NOT_PROTECTED(new String[] { "UsersWithoutAnySystemsProtected", "SystemNotProtected", Report.REPORTS_FOLDER },
			ZALLAVIA_PRODUCT_TYPE.BACKUP, ZALLAVIA_PRODUCT_TYPE.ODB, ZALLAVIA_PRODUCT_TYPE.EXCHANGE,
			ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, ZALLAVIA_PRODUCT_TYPE.GMAIL, ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE),

	/** No SERVER: restores are filtered only for these six products. */
	RESTORE_HISTORY(new String[] { "RestoreHistory", Report.REPORTS_FOLDER },
			ZALLAVIA_PRODUCT_TYPE.BACKUP, ZALLAVIA_PRODUCT_TYPE.ODB, ZALLAVIA_PRODUCT_TYPE.EXCHANGE,
			ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, ZALLAVIA_PRODUCT_TYPE.GMAIL, ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE),

	ASSIGNED_DEVICES(new String[] { "AssignedDevices", Report.REPORTS_FOLDER },
			ZALLAVIA_PRODUCT_TYPE.BACKUP, ZALLAVIA_PRODUCT_TYPE.SERVER, ZALLAVIA_PRODUCT_TYPE.ODB,
			ZALLAVIA_PRODUCT_TYPE.EXCHANGE, ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, ZALLAVIA_PRODUCT_TYPE.GMAIL,
			ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE);

	/** Blob folder of every report; the same text as ContainerNames.TYPE.REPORTS. */
	private static final String REPORTS_FOLDER = "Reports";

	private final String[] fileName;
	private final Map<String, ReportProductOperations> products;

	Report(String[] fileName, ZALLAVIA_PRODUCT_TYPE... productTypes) {
		this.fileName = fileName;
		Map<String, ReportProductOperations> map = new LinkedHashMap<>();
		for (ZALLAVIA_PRODUCT_TYPE productType : productTypes) {
			map.put(productType.getProductType(), ReportProductOperations.ALL);
		}
		this.products = Collections.unmodifiableMap(map);
	}

	/**
	 * File names and upload folder (see the class comment); a copy, so callers cannot change it.
	 */
	public String[] getFileName() {
		return fileName.clone();
	}

	/**
	 * Supported product types with the outputs each offers; unmodifiable.
	 */
	public Map<String, ReportProductOperations> getProducts() {
		return products;
	}
}
