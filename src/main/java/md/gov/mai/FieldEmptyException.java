/*
 * Checked exception with no fields or constructors of its own.
 */
package md.gov.mai;

public class FieldEmptyException extends Exception {
}
