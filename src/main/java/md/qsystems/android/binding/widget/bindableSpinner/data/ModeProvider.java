/*
 * Declares one boolean query telling callers whether the implementer is read-only.
 */
package md.qsystems.android.binding.widget.bindableSpinner.data;

public interface ModeProvider {

	boolean isReadOnly();

}
