package minezo.binding.observables;

import minezo.binding.Observable;

/**
 * Observable of any object; the value starts as null.
 */
public class ObjectObservable extends Observable<Object> {

	public ObjectObservable() {
		// The first set(null) notifies nobody, because it equals the start value.
		super(null);
	}
}
