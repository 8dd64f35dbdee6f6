package com.zallavia.paracloud.constant;

/**
 * The outputs one report offers for one product type: an on-screen view, an Excel workbook and a
 * PDF. Values of Report.getProducts(); immutable because they are shared by the enum constants.
 */
public final class ReportProductOperations {

	/** View, Excel and PDF. */
	public static final ReportProductOperations ALL = new ReportProductOperations(true, true, true);

	private final boolean view;
	private final boolean excel;
	private final boolean pdf;

	public ReportProductOperations(boolean view, boolean excel, boolean pdf) {
		this.view = view;
		this.excel = excel;
		this.pdf = pdf;
	}

	public boolean isView() {
		return view;
	}

	public boolean isExcel() {
		return excel;
	}

	public boolean isPdf() {
		return pdf;
	}
}
