package com.zallavia.bluvault.sas.helper;

import java.io.File;
import java.time.OffsetDateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.sas.BlobSasPermission;
import com.azure.storage.blob.sas.BlobServiceSasSignatureValues;
import com.zallavia.pcbd.domain.Cloud;

/**
 * Local report folders and the upload of finished reports to Azure blob storage.
 */
@Component
public class BlobStorageHelper {
	private static final Logger logger = LogManager.getLogger(BlobStorageHelper.class);

	/** How long a read URL stays valid when the caller gives no time. */
	private static final long DEFAULT_EXPIRY_MINUTES = 24 * 60;

	private final BlobServiceClient blobServiceClient;

	public BlobStorageHelper(@Value("${azure.storage.connection-string}") String connectionString) {
		this.blobServiceClient = new BlobServiceClientBuilder().connectionString(connectionString).buildClient();
	}

	/** Makes the folder and its missing parents. */
	public void createDirs(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			logger.error("Could not create the folder " + path);
		}
	}

	/**
	 * Uploads the local file into the cloud's container for the folder (one container per folder
	 * and cloud), as &lt;name&gt;/&lt;file name&gt;, and returns a read-only SAS URL for it.
	 *
	 * @param deleteAfterUpload the local file is removed once it is uploaded
	 * @param expiryMinutes how long the URL stays valid; 0 takes a day
	 */
	public String uploadreportsToBlob(Cloud cloud, String filePath, String folder, String name,
			boolean deleteAfterUpload, long expiryMinutes) {
		File file = new File(filePath);
		String containerName = (folder + "-" + cloud.getCloudId()).toLowerCase().replaceAll("[^a-z0-9-]", "-");
		BlobContainerClient container = blobServiceClient.getBlobContainerClient(containerName);
		container.createIfNotExists();
		BlobClient blob = container.getBlobClient(name + "/" + file.getName());
		blob.uploadFromFile(file.getAbsolutePath(), true);
		if (deleteAfterUpload && !file.delete()) {
			logger.error("Could not delete the uploaded file " + filePath);
		}
		OffsetDateTime expiry = OffsetDateTime.now()
				.plusMinutes(expiryMinutes > 0 ? expiryMinutes : DEFAULT_EXPIRY_MINUTES);
		String sas = blob.generateSas(new BlobServiceSasSignatureValues(expiry, new BlobSasPermission().setReadPermission(true)));
		return blob.getBlobUrl() + "?" + sas;
	}
}
