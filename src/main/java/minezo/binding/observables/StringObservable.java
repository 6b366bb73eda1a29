package minezo.binding.observables;

import minezo.binding.Observable;

/**
 * Observable text; the value starts as null.
 */
public class StringObservable extends Observable<String> {

	public StringObservable() {
		// The first set(null) notifies nobody, because it equals the start value.
		super(null);
	}
}
