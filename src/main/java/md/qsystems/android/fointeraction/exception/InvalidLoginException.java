/*
 * Checked exception with an optional detail message for a rejected login.
 */
package md.qsystems.android.fointeraction.exception;

public class InvalidLoginException extends Exception{
    public InvalidLoginException() {
    }

    public InvalidLoginException(String detailMessage) {
        super(detailMessage);
    }
}
