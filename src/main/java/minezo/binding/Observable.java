package minezo.binding;

import java.util.ArrayList;

/**
 * Holds one value and tells its listeners when a different value is set.
 */
public class Observable<T> {

	/**
	 * Called with the new value after each change.
	 */
	public interface ChangeListener<T> {
		void onChanged(T newValue);
	}

	private T value;
	private final ArrayList<ChangeListener<T>> listeners = new ArrayList<ChangeListener<T>>();

	public Observable(T initialValue) {
		this.value = initialValue;
	}

	public T get() {
		return value;
	}

	/**
	 * Setting an equal value notifies nobody, which ends view/model update loops.
	 */
	public void set(T newValue) {
		if (value == null ? newValue == null : value.equals(newValue))
			return;
		value = newValue;
		// Walks a copy, so a listener may add listeners during notification; those added hear only
		// later changes.
		for (ChangeListener<T> listener : new ArrayList<ChangeListener<T>>(listeners))
			listener.onChanged(newValue);
	}

	public void addChangeListener(ChangeListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
