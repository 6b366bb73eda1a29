/*
 * Checked exception with an optional detail message for absent credentials.
 */
package md.qsystems.android.fointeraction.exception;

public class NoCredentialException extends Exception{
    public NoCredentialException() {
    }

    public NoCredentialException(String detailMessage) {
        super(detailMessage);
    }
}
