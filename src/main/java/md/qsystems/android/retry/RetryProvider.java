package md.qsystems.android.retry;

import md.qsystems.android.fointeraction.domain.DocumentState;

/**
 * Asked by the transport whether a failed request should be sent again.
 */
public interface RetryProvider {

	/**
	 * Asks the user about the error and tells whether to retry.
	 */
	public Boolean isRetryRequired(String errorMessage);

	/**
	 * A document that fails in this state counts as done.
	 */
	public DocumentState getFinalState();

}
