package minezo.binding;

import android.view.View;

/**
 * One bindable attribute of a view. The model value reaches the view through doSetAttributeValue;
 * notifyChanged sends get() back to the model.
 */
public abstract class ViewAttribute<V extends View, T> {

	private final Class<T> type;
	private final V host;
	private final String attributeName;
	private Observable<Object> observable;

	public ViewAttribute(Class<T> type, V host, String attributeName) {
		this.type = type;
		this.host = host;
		this.attributeName = attributeName;
	}

	public V getHost() {
		return host;
	}

	public abstract T get();

	protected abstract void doSetAttributeValue(Object newValue);

	/**
	 * Called by the view when its value changed; pushes it into the bound observable.
	 */
	public void notifyChanged() {
		// Before bind there is no observable, and the change is dropped.
		if (observable != null)
			observable.set(get());
	}

	/**
	 * Shows the observable's value now and on every change; the observable's listener keeps this
	 * attribute alive.
	 */
	void bind(Observable<Object> observable) {
		this.observable = observable;
		observable.addChangeListener(new Observable.ChangeListener<Object>() {
			@Override
			public void onChanged(Object newValue) {
				doSetAttributeValue(newValue);
			}
		});
		// The first value goes to the view directly; the listener only carries later changes.
		doSetAttributeValue(observable.get());
	}
}
