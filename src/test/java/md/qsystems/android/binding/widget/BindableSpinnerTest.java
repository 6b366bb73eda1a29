/*
 * Tests BindableSpinner under Robolectric by inflating it from XML compiled in code with
 * TestXml.element. The ViewFactory is installed as the inflater's factory, so the selectedItem
 * binding to country is recorded during inflation. bind then replaces the spinner's adapter items
 * with three countries, sets model.country and passes the factory's processed views to
 * BindableWidgetHelper.finishBinding, with the Screen acting as the ModeProvider. Screen.readOnly
 * is set before binding, and the main looper is idled afterwards so that posted work runs before
 * the assertions.
 */
package md.qsystems.android.binding.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import md.qsystems.TestXml;
import md.qsystems.android.binding.R;
import md.qsystems.android.binding.widget.bindableSpinner.BindableSpinner;
import md.qsystems.android.binding.widget.bindableSpinner.data.ModeProvider;
import minezo.binding.Binder;
import minezo.binding.ViewFactory;
import minezo.binding.observables.ObjectObservable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * This test does not extend AppTestBase, so it runs on the plain Robolectric runner and needs no
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class BindableSpinnerTest {

	/** A caller's screen: it tells its widgets whether they may be edited. */
	public static class Screen extends Activity implements ModeProvider {
		/**
		 * Set by bind before the binding is finished; isReadOnly reports it to the widget.
		 */
		boolean readOnly;

		@Override
		public boolean isReadOnly() {
			return readOnly;
		}
	}

	public static class Model {
		/**
		 * The public field whose name "country" is the binding value used in bind.
		 */
		public ObjectObservable country = new ObjectObservable();
	}

	private final Model model = new Model();
	private Spinner list;

	@Test
	public void theModelValueSelectsTheItemAndSelectingAnItemUpdatesTheModel() throws Exception {
		bind(false, "Romania");
		assertEquals("Romania", list.getSelectedItem());
		// Index 2 of Moldova, Romania, Ukraine is "Ukraine"; the spinner's selection callback
		// comes through the main looper, so the looper is idled before the model is read.
		list.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals("Ukraine", model.country.get());
		// The model-to-view direction takes effect without idling the looper.
		model.country.set("Moldova");
		assertEquals("Moldova", list.getSelectedItem());
	}

	@Test
	public void readOnlyShowsOnlyTheValue() throws Exception {
		bind(true, "Romania");
		// Read-only, the adapter holds only the bound value, even though three items were added.
		assertEquals(1, list.getCount());
		assertEquals("Romania", list.getSelectedItem());
	}

	@Test
	public void withoutItsListTheSpinnerShowsJustTheValueOrTheHint() throws Exception {
		// With a null value and a hint the spinner shows "Country", and the hint is not written
		// back into the model.
		bind(true, null, SPINNER_NAMESPACE, "hint", "Country");
		assertEquals("Country", list.getSelectedItem());
		assertNull(model.country.get());
		// An editable spinner with loadMode DO_NOT_LOAD also lists only the bound value.
		bind(false, "Romania", SPINNER_NAMESPACE, "loadMode", "DO_NOT_LOAD");
		assertEquals(1, list.getCount());
		assertEquals("Romania", list.getSelectedItem());
	}

	@Test
	public void aSpinnerShownBeforeItIsBoundShowsItsPlaceholder() {
		Screen screen = Robolectric.setupActivity(Screen.class);
		screen.setContentView(new BindableSpinner(screen));
		ShadowLooper.idleMainLooper();
		// A spinner built directly and never bound shows an empty string.
		assertEquals("", ((Spinner) screen.findViewById(R.id.internalSpinner)).getSelectedItem());
	}

	@Test
	public void testWidgetInflatesItsLayoutAndSetsTheFirstName() {
		TestWidget widget = new TestWidget(Robolectric.setupActivity(Activity.class));
		widget.setfirstName("Ion");
		assertEquals("Ion%%%", ((EditText) widget.findViewById(R.id.edtFirstName)).getText().toString());
	}

	/**
	 * Namespace of the spinner's own attributes, given as the first element of each triple.
	 */
	private static final String SPINNER_NAMESPACE = "http://www.qsystems.md/mobile/bindable-spinner/";

	/**
	 * Inflates a spinner bound to model.country (with the further attributes as namespace, name,
	 * value), offers three countries, then binds the model holding value.
	 */
	private void bind(boolean readOnly, String value, String... attributes) throws Exception {
		Screen screen = Robolectric.setupActivity(Screen.class);
		screen.readOnly = readOnly;
		// A cloned inflater is used because LayoutInflater allows setFactory only once per
		// inflater, and the cloned one has none set yet.
		LayoutInflater inflater = LayoutInflater.from(screen).cloneInContext(screen);
		ViewFactory factory = new ViewFactory(inflater);
		inflater.setFactory(factory);
		// A (namespace, name, value) triple; ArrayUtils.addAll appends the caller's triples after
		// it.
		String[] binding = { ViewFactory.BINDING_NAMESPACE, "selectedItem", "country" };
		View spinner = inflater.inflate(TestXml.element(BindableSpinner.class.getName(),
				ArrayUtils.addAll(binding, attributes)), null);
		list = (Spinner) spinner.findViewById(R.id.internalSpinner);
		@SuppressWarnings("unchecked")
		ArrayAdapter<Object> items = (ArrayAdapter<Object>) list.getAdapter();
		// Whatever the adapter held is replaced, so the tests always start from the same three
		// items.
		items.clear();
		items.addAll("Moldova", "Romania", "Ukraine");
		model.country.set(value);
		// An InflateResult is filled by hand with the factory's processed views, because inflation
		// went straight through the inflater rather than through Binder.
		Binder.InflateResult result = new Binder.InflateResult();
		result.processedViews = factory.getProcessedViews();
		BindableWidgetHelper.finishBinding(result, screen, model);
		// The view is attached only after binding, then the looper is idled so the selection is
		// applied.
		screen.setContentView(spinner);
		ShadowLooper.idleMainLooper();
	}
}
