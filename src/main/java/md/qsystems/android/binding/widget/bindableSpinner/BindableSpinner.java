package md.qsystems.android.binding.widget.bindableSpinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import minezo.binding.IBindableView;
import minezo.binding.ViewAttribute;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import md.qsystems.android.binding.R;
import md.qsystems.android.binding.widget.bindableSpinner.data.DataSource;
import md.qsystems.android.binding.widget.bindableSpinner.data.ModeProvider;

public class BindableSpinner extends LinearLayout implements
		 IBindableView<BindableSpinner> {

	/**
	 * Chosen from null value, read only state and load mode; see getInitMode.
	 */
	private enum InitMode {
		LOAD_ALL_ELEMENTS, 
		LOAD_SET_CURRENT, 
		DONT_LOAD_SET_CURRENT, 
		DONT_LOAD_SET_HINT
	}

	private WeakReference<SpinnerAttribute> observableAttribute;
	private ArrayAdapter<Object> itemsAdapter;
	private ArrayList<Object> itemsCollection;
	private Spinner spinner;
	private String hint = "";
	private WeakReference<Context> ctx;
	private String objectType;
	private Object currentValue;
	/**
	 * Set only when the loadMode attribute equals DO_NOT_LOAD.
	 */
	private Boolean isDontLoadMode = false;
	private WeakReference<DataSource> dataSource = new WeakReference<DataSource>(null);
	private Object objectToLocate = null;

	public BindableSpinner(Context context) {
		super(context);
		loadLayout(context);
	}

	public BindableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
		processAttributes(context, attrs);
	}

	public BindableSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadLayout(context);
		processAttributes(context, attrs);
	}

	private ArrayList<Object> getSingleEntryList(Object inputValue) {
		ArrayList<Object> result = new ArrayList<Object>();
		result.add(inputValue);
		return result;
	}

	/**
	 * Creates an ArrayAdapter from the passed Object container.
	 * @param list Object container for the creation of adapter.
	 * @return ArrayAdapter for the BindableSpinner.
	 */
	private ArrayAdapter<Object> getAdapter(List<Object> list) {
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
				getContext(), R.layout.custom_spinner_adapter, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Chack the read only state of the view;
	 * @return "ReadOnly" state of the view
	 */
	private boolean isReadOnlyMode() {
		// The context must implement ModeProvider, otherwise the cast throws; a collected context
		// gives a NullPointerException.
		ModeProvider helper = (ModeProvider) ctx.get();
		return helper.isReadOnly();
	}

	private InitMode getInitMode(Object inputValue) {
		boolean isReadOnly = isReadOnlyMode();
		boolean isNull = (inputValue == null);
		boolean isDontLoad = this.isDontLoadMode;

		// Read only or DO_NOT_LOAD shows just the value, or the hint when there is none.
		if (isNull && (!isReadOnly) && (!isDontLoad)) {
			return InitMode.LOAD_ALL_ELEMENTS;
		} else if ((!isNull) && (!isReadOnly) && (!isDontLoad)) {
			return InitMode.LOAD_SET_CURRENT;
		} else if ((!isNull) && (isReadOnly || isDontLoad)) {
			return InitMode.DONT_LOAD_SET_CURRENT;
		} else if (isNull && (isReadOnly || isDontLoad)) {
			return InitMode.DONT_LOAD_SET_HINT;
		}
		
		return null;
	}

	/**
	 * Selects the first item equal to the input; with no match the selection is unchanged.
	 */
	private void locateItem(Object inputitem) {
		// Only the empty placeholder is loaded: remember the item for later
		if (itemsCollection != null
				&& itemsCollection.size() == 1
				&& (itemsCollection.get(0)).equals("")) {
			objectToLocate = inputitem;
			return;
		}

		for (int i = 0; i < itemsCollection.size(); ++i) {
			Object currentItem = this.itemsCollection.get(i);
			if (currentItem.equals(inputitem)) {
				this.spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Read only mode or DO_NOT_LOAD replaces the list with just the value, or with just the hint
	 * when there is no value.
	 */
	public void setValue(Object value) {
		InitMode mode = getInitMode(value);

		switch (mode) {
		case LOAD_SET_CURRENT:
			locateItem(value);
			break;
		case DONT_LOAD_SET_CURRENT:
			this.itemsCollection = getSingleEntryList(value);
			this.itemsAdapter = getAdapter(itemsCollection);
			spinner.setAdapter(itemsAdapter);
			break;
		case DONT_LOAD_SET_HINT:
			this.itemsCollection = getSingleEntryList(hint);
			this.itemsAdapter = getAdapter(itemsCollection);
			spinner.setAdapter(itemsAdapter);
			break;
		default:
			break;
		}
	}
	
	public Object getValue() {
		return this.currentValue;
	}

	private void processAttributes(Context context, AttributeSet attrs) {
		// Only attributes in the bindable spinner namespace are read; others give null and are
		// skipped.
		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; ++i) {
			String attrName = attrs.getAttributeName(i);
			String attrValue = attrs.getAttributeValue(
					"http://www.qsystems.md/mobile/bindable-spinner/", attrName);
			if (attrValue == null)
				continue;

			if ("hint".equals(attrName)) {
				this.hint = attrValue;
			}

			if ("objectType".equals(attrName)) {
				this.objectType = attrValue;
			}

			if ("loadMode".equals(attrName)) {
				if ("DO_NOT_LOAD".equals(attrValue)) {
					this.isDontLoadMode = true;
				}
			}
		}
	}

	private void loadLayout(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// internalSpinner must be in bindable_spinner, or the listener setup below throws.
		layoutInflater.inflate(R.layout.bindable_spinner, this);

		spinner = (Spinner) findViewById(R.id.internalSpinner);
		spinner.setOnItemSelectedListener(selectListener);
		this.ctx = new WeakReference<Context>(context);
		
		// A single empty string acts as placeholder until items are loaded; locateItem tests for
		// it.
		this.itemsCollection = getSingleEntryList("");
		this.itemsAdapter = getAdapter(itemsCollection);
		spinner.setAdapter(this.itemsAdapter);
	}

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(
			String attributeId) {
		// Each call replaces the previous attribute, and only a weak reference is kept, so the
		// binder must hold the returned object.
		this.observableAttribute = new WeakReference<SpinnerAttribute>(
				new SpinnerAttribute(this, "spinner"));
		return this.observableAttribute.get();
	}

	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The selected list item becomes the value, save the hint shown for no value (empty, as the
			// placeholder, unless set), which gives null. Selecting also fires before an attribute
			// exists or after it was collected, and then nobody is notified.
			Object item = itemsCollection.get(position);
			BindableSpinner.this.currentValue = (item == hint) ? null : item;
			SpinnerAttribute attribute = (observableAttribute == null) ? null : observableAttribute.get();
			if (attribute != null)
				attribute.notifyChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			//ignored
		}
	};

}
