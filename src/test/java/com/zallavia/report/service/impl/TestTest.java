/*
 * Runs Test.main with standard output redirected into a buffer, then checks that the printed text
 * holds one formatted date-time and two "checkkkkkkkkk"-prefixed date and time strings.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class TestTest {

	@Test
	void mainPrintsItsDates() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so every println from main reaches the buffer, and the finally block
		// puts the real stream back even when main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			com.zallavia.report.service.impl.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// SimpleDateFormat uses this JVM's default time zone and locale, so the expected strings
		// follow the host's settings.
		assertThat(text).contains(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(1667586600000L)))
				.contains("checkkkkkkkkk" + new SimpleDateFormat("dd-MMM-yyyy").format(new Date(1670311566000L)))
				.contains("checkkkkkkkkk" + new SimpleDateFormat("HH:mm:ss").format(new Date(1670311566000L)));
	}
}
