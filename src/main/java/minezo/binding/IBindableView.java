package minezo.binding;

import android.view.View;

/**
 * A view that binds its own attributes: the binder asks it for one ViewAttribute per binding
 * attribute found on it in the layout.
 */
public interface IBindableView<T> {

	/**
	 * Returns null when the view has no attribute by that id.
	 */
	ViewAttribute<? extends View, ?> createViewAttribute(String attributeId);
}
