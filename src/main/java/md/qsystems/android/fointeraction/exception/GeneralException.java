/*
 * Checked exception with an optional detail message for general failures.
 */
package md.qsystems.android.fointeraction.exception;

public class GeneralException extends Exception{
    public GeneralException() {
    }

    public GeneralException(String detailMessage) {
        super(detailMessage);
    }
}
