/*
 * Each generator returns a typed report result for a cloud and query, and also receives the
 * servlet response.
 */
package com.zallavia.report.service;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;

import jakarta.servlet.http.HttpServletResponse;

public interface ReportGenerator<T> {
  T generateReport(Cloud cloud, ReportQueryElement reportQueryElement, HttpServletResponse response)
      throws Exception;
}
