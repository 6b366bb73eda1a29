package md.qsystems.android.fointeraction.fo.domain;

import md.qsystems.android.fointeraction.domain.StateAwareException;

/**
 * Signals that an operation could not be executed by the FO system.
 */
public class FOExecuteException extends StateAwareException {
    /**
     * Creates the exception with no detail message.
     */
    public FOExecuteException() {
    }

    public FOExecuteException(String detailMessage) {
        super(detailMessage);
    }
}
