/*
 * Checked exception with an optional detail message, raised for denied access.
 */
package md.qsystems.android.fointeraction.exception;

public class AccessDiniedException extends Exception{
    public AccessDiniedException() {
    }

    public AccessDiniedException(String detailMessage) {
        super(detailMessage);
    }
}
