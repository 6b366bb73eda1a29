/*
 * Checked exception whose only constructor always sets one fixed message.
 */
package md.gov.mai.exception;

public class CloudIdException extends Exception {
	public CloudIdException() {
		super("Can not register in the GCM");
	}

}
