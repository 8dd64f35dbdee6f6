package com.zallavia.bluvault.sas.helper;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.report.ReportTestBase;

class BlobStorageHelperTest extends ReportTestBase {

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	@Test
	void eachCloudsUrlDownloadsTheBytesOfItsOwnFile() throws Exception {
		Cloud first = seedCloud(51, "blobFirst", "First");
		Cloud second = seedCloud(52, "blobSecond", "Second");
		File dir = new File(MOUNT, "blob");
		blobStorageHelper.createDirs(dir.getPath());
		// The same file name for both clouds: each cloud's upload must keep its own bytes.
		File firstFile = write(new File(dir, "first/BackupHistory_1.xlsx"), "first cloud's report");
		File secondFile = write(new File(dir, "second/BackupHistory_1.xlsx"), "second cloud's report, longer");

		String firstUrl = blobStorageHelper.uploadreportsToBlob(first, firstFile.getPath(), "Reports", "BackupHistory",
				false, 0);
		String secondUrl = blobStorageHelper.uploadreportsToBlob(second, secondFile.getPath(), "Reports",
				"BackupHistory", true, 0);

		assertThat(download(firstUrl)).isEqualTo(read(firstFile.getPath()));
		assertThat(new String(download(secondUrl))).isEqualTo("second cloud's report, longer");
		assertThat(firstFile).exists();
		assertThat(secondFile).doesNotExist();
	}

	private File write(File file, String text) throws Exception {
		blobStorageHelper.createDirs(file.getParent());
		Files.writeString(file.toPath(), text);
		return file;
	}
}
