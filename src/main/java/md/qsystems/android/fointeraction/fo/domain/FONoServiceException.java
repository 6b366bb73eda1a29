package md.qsystems.android.fointeraction.fo.domain;

import md.qsystems.android.fointeraction.domain.StateAwareException;

/**
 * Signals that no remote service is available.
 */
public class FONoServiceException extends StateAwareException {
    /**
     * Creates the exception with no detail message.
     */
    public FONoServiceException() {
    }

    public FONoServiceException(String detailMessage) {
        super(detailMessage);
    }
}
