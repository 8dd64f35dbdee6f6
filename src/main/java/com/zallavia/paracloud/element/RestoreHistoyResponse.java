package com.zallavia.paracloud.element;

import java.util.List;

/**
 * View result of the RESTORE_HISTORY report (class name spelt as the code uses it).
 */
public class RestoreHistoyResponse {

	private List<RestoreHistoryElement> restoreHistoryElement;

	public List<RestoreHistoryElement> getRestoreHistoryElement() {
		return restoreHistoryElement;
	}

	public void setRestoreHistoryElement(List<RestoreHistoryElement> restoreHistoryElement) {
		this.restoreHistoryElement = restoreHistoryElement;
	}
}
