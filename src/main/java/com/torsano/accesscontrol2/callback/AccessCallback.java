/*
 * Callback contract through which a caller receives the AccessResult of an access attempt.
 */
package com.torsano.accesscontrol2.callback;

public interface AccessCallback {
	void onResult(AccessResult result);
}
