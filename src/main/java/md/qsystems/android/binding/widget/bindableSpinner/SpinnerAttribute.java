/*
 * Binding attribute for BindableSpinner: values written through the binding go to the spinner's
 * setValue, and reads return its getValue.
 */
package md.qsystems.android.binding.widget.bindableSpinner;

import minezo.binding.ViewAttribute;

public class SpinnerAttribute extends ViewAttribute<BindableSpinner, Object>{

	public SpinnerAttribute(BindableSpinner view, String attributeName) {
		super(Object.class, view, attributeName);
	}

	@Override
	protected void doSetAttributeValue(Object newValue) {
		getHost().setValue(newValue);
	}

	@Override
	public Object get(){
		return getHost().getValue();
	}
}
