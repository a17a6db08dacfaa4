/*
 * Contract for a cancellable task that can run for one result or several, and can report results
 * through a listener.
 */
package com.zendelix.shared.external_project.aifa.esp_touch;

import java.util.List;

public interface IEsptouchTask {
	void setEsptouchListener(IEsptouchListener listener);

	void interrupt();

	public boolean isCancelled();

	IEsptouchResult executeForResult() throws RuntimeException;

	/**
	 * expectTaskResultCount sets how many results the caller expects from one run.
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount)
					throws RuntimeException;
}
