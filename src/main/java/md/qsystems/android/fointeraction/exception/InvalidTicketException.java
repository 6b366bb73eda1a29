/*
 * Checked exception with an optional detail message for a rejected ticket.
 */
package md.qsystems.android.fointeraction.exception;

public class InvalidTicketException extends Exception{
    public InvalidTicketException() {
    }

    public InvalidTicketException(String detailMessage) {
        super(detailMessage);
    }
}
