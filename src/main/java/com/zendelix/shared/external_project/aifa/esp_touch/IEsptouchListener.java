/*
 * Callback interface that receives each task result as it is added.
 */
package com.zendelix.shared.external_project.aifa.esp_touch;

public interface IEsptouchListener {
	void onEsptouchResultAdded(final IEsptouchResult result);
}
