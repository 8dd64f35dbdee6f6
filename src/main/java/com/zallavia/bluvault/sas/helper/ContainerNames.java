package com.zallavia.bluvault.sas.helper;

/**
 * Names of the blob storage folders that files are uploaded into.
 */
public final class ContainerNames {

	/**
	 * Upload folders; {@link #getProductType()} is the folder argument passed to
	 * BlobStorageHelper.uploadreportsToBlob.
	 */
	public enum TYPE {
		/** Generated reports; the same "Reports" folder the report generators pass as a literal. */
		REPORTS("Reports");

		private final String productType;

		TYPE(String productType) {
			this.productType = productType;
		}

		public String getProductType() {
			return productType;
		}
	}

	private ContainerNames() {
	}
}
