/*
 * Mutable per-policy row: group name, product type, mapped user count and two storage sizes.
 * Values are stored as given. The class does not relate the actual storage to the size of data
 * backed up, and does not parse the user count.
 */
package com.zallavia.paracloud.element;

/**
 * Per-policy figures shown on the policy sheet of the product overview workbook.
 */
public class PolicyStatisticsElement {

	private long actualStorageUtilized;
	/**
	 * Held as a string, unlike the numeric sizes, so summing counts across policies needs parsing
	 * outside this class.
	 */
	private String mappedUserCount;
	private String policygroupName;
	private String productType;
	/**
	 * Defaults to 0 like actualStorageUtilized. No unit is attached here, so both sizes must be
	 * filled in the same unit before they are compared.
	 */
	private long totalSizeofDataBackedup;

	public long getActualStorageUtilized() {
		return actualStorageUtilized;
	}

	public void setActualStorageUtilized(long actualStorageUtilized) {
		this.actualStorageUtilized = actualStorageUtilized;
	}

	public String getMappedUserCount() {
		return mappedUserCount;
	}

	public void setMappedUserCount(String mappedUserCount) {
		this.mappedUserCount = mappedUserCount;
	}

	public String getPolicygroupName() {
		return policygroupName;
	}

	public void setPolicygroupName(String policygroupName) {
		this.policygroupName = policygroupName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public long getTotalSizeofDataBackedup() {
		return totalSizeofDataBackedup;
	}

	public void setTotalSizeofDataBackedup(long totalSizeofDataBackedup) {
		this.totalSizeofDataBackedup = totalSizeofDataBackedup;
	}
}
