package md.qsystems.android.fointeraction.fo.domain;

import md.qsystems.android.fointeraction.domain.StateAwareException;

/**
 * Signals that a connection to the FO system could not be established.
 */
public class FOConnectException extends StateAwareException {
    /**
     * Creates the exception with no detail message.
     */
    public FOConnectException() {
    }

    public FOConnectException(String detailMessage) {
        super(detailMessage);
    }
}
