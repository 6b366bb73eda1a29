package minezo.binding;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

/**
 * Ties the binding attributes of a view to the model's public observable fields of those names.
 */
public class AttributeBinder {

	private static final String TAG = AttributeBinder.class.getName();
	private static final AttributeBinder instance = new AttributeBinder();

	public static AttributeBinder getInstance() {
		return instance;
	}

	/**
	 * A field the model lacks is only logged: the same views may be bound to several models in turn.
	 */
	public void bindView(Context context, View view, Object model) {
		// ViewFactory records only views that carry binding attributes, so null means there is
		// nothing to bind.
		Map<String, String> attributes = ViewFactory.getBindingAttributes(view);
		if (attributes == null)
			return;
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			Observable<Object> observable = findObservable(model, attribute.getValue());
			if (observable != null)
				bindAttribute(view, attribute.getKey(), observable);
		}
	}

	@SuppressWarnings("unchecked")
	private Observable<Object> findObservable(Object model, String fieldName) {
		try {
			// getField finds public fields only, inherited ones included; the value is read once,
			// so a later reassignment of the field is not followed.
			Object value = model.getClass().getField(fieldName).get(model);
			if (value instanceof Observable)
				return (Observable<Object>) value;
			Log.w(TAG, model.getClass().getName() + "." + fieldName + " is null or not an Observable");
		} catch (NoSuchFieldException e) {
			Log.w(TAG, model.getClass().getName() + " has no public field " + fieldName);
		} catch (IllegalAccessException e) {
			Log.w(TAG, "Cannot read " + model.getClass().getName() + "." + fieldName, e);
		}
		return null;
	}

	private void bindAttribute(View view, String name, Observable<Object> observable) {
		// A bindable view decides for itself: if it returns no attribute, the warning is logged
		// and the text fallback is not tried.
		if (view instanceof IBindableView) {
			ViewAttribute<? extends View, ?> attribute = ((IBindableView<?>) view).createViewAttribute(name);
			if (attribute != null) {
				attribute.bind(observable);
				return;
			}
		} else if ("text".equals(name) && view instanceof TextView) {
			bindText((TextView) view, observable);
			return;
		}
		Log.w(TAG, "No binding attribute " + name + " on " + view.getClass().getName());
	}

	/**
	 * Observable to text always; an EditText also writes what is typed back to the observable.
	 */
	private void bindText(final TextView view, final Observable<Object> observable) {
		// The view shows the current value before any listener is attached.
		setText(view, observable.get());
		observable.addChangeListener(new Observable.ChangeListener<Object>() {
			@Override
			public void onChanged(Object newValue) {
				setText(view, newValue);
			}
		});
		if (!(view instanceof EditText))
			return;
		// Added after the first setText, so the initial value is never written back as text in
		// place of a non-String value.
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Always writes a String, so an observable of another type gets its value replaced
				// by text.
				observable.set(s.toString());
			}
		});
	}

	private static void setText(TextView view, Object value) {
		// A null value shows as empty text.
		String text = value == null ? "" : value.toString();
		// An unchanged text is left alone, so the EditText watcher does not echo it back.
		if (!text.contentEquals(view.getText()))
			view.setText(text);
	}
}
