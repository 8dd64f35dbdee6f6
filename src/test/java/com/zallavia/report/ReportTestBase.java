package com.zallavia.report;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

import com.zallavia.report.standin.StandInConfiguration;

/**
 * Every test runs in the one context that the start builds, with the stand-ins beside it, so
 * the context is built once and cached.
 */
@SpringBootTest(classes = ReportApplication.class)
@Import(StandInConfiguration.class)
public abstract class ReportTestBase {
}
