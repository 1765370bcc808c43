/*
 * Callbacks for showing loading progress and reporting a failed data request.
 */
package com.garlevo.app.jrpc.page;

public interface PageLoadListener {
	void  showLoadingProgress(String loadingMessage);
	void  onRequestDataFailed(String failMessage);
}
