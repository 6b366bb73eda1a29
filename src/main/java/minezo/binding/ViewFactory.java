package minezo.binding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Inflater factory that creates each view and records those carrying attributes in the binding
 * namespace, keeping their binding attributes (name to model field) for the binder.
 */
public class ViewFactory implements LayoutInflater.Factory {

	/**
	 * Layouts must declare exactly this URI for their binding attributes to be found.
	 */
	public static final String BINDING_NAMESPACE = "http://www.minezo.com/binding";
	private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app.", "android.view." };
	// Weak keys: an attribute map lives as long as its view.
	private static final WeakHashMap<View, Map<String, String>> bindingAttributes = new WeakHashMap<View, Map<String, String>>();

	private final LayoutInflater inflater;
	/**
	 * Collects views from every inflation done through this factory; nothing here clears the list.
	 */
	private final ArrayList<View> processedViews = new ArrayList<View>();

	public ViewFactory(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ArrayList<View> getProcessedViews() {
		return processedViews;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Null lets the inflater create the view itself, and such a view is never recorded.
		View view = createView(name, context, attrs);
		if (view == null)
			return null;
		Map<String, String> binding = null;
		// Only attributes in the binding namespace are kept, mapping each local name to the model
		// field named in its value.
		for (int i = 0; i < attrs.getAttributeCount(); ++i) {
			if (!BINDING_NAMESPACE.equals(attrs.getAttributeNamespace(i)))
				continue;
			// The map is created lazily, so a view without binding attributes gets neither a map
			// nor a place in processedViews.
			if (binding == null)
				binding = new LinkedHashMap<String, String>();
			binding.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
		}
		if (binding != null) {
			bindingAttributes.put(view, binding);
			processedViews.add(view);
		}
		return view;
	}

	/**
	 * Returns null for a tag that is no view class (e.g. fragment), leaving it to the inflater.
	 */
	private View createView(String name, Context context, AttributeSet attrs) {
		try {
			// A dotted name is a full class name and takes no prefix.
			if (name.indexOf('.') >= 0)
				return inflater.createView(context, name, null, attrs);
			for (String prefix : PREFIXES) {
				try {
					return inflater.createView(context, name, prefix, attrs);
				} catch (ClassNotFoundException e) {
					// try the next package
				}
			}
		} catch (ClassNotFoundException e) {
			// not a view class
		}
		return null;
	}

	/**
	 * The binding attributes recorded for a view at inflation, or null.
	 */
	static Map<String, String> getBindingAttributes(View view) {
		return bindingAttributes.get(view);
	}
}
