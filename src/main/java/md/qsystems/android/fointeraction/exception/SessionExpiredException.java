/*
 * Checked exception with an optional detail message for an expired session.
 */
package md.qsystems.android.fointeraction.exception;

public class SessionExpiredException extends Exception{
    public SessionExpiredException() {
    }

    public SessionExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
