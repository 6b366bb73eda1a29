/*
 * Drives a DictionaryAutoCompleteTextView end to end in a Robolectric activity: each test builds
 * the field, types a prefix and reads the first suggestion row as "main | full" text. The caption
 * field is shared state: field() replaces it on every call, and pick() fills it through the view's
 * own item-click handling. The country tests edit the server's data file between lookups to show
 * when the field fetches rows again and when it keeps the rows it cached.
 */
package md.qsystems.racommon.controls.custom;

import android.app.Activity;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;

import md.gov.mai.AppTestBase;
import md.qsystems.TestXml;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Native graphics: only then does Robolectric mark the window visible, which the dropdown needs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DictionaryAutoCompleteTextViewTest extends AppTestBase {
	private static final String NS = "http://www.qsystems.md/mobile/search-view/";
	private static final String COUNTRY = "21A0B35C-967E-4181-9D7B-C6AF665D0A93";
	/**
	 * The TextView handed to setTextView; each field() call replaces it, so a test reads the
	 * caption of the last field it built.
	 */
	private TextView caption;

	@Test
	public void dictionaryRowsComeFromTheServerAndStayCachedUntilItsLastUpdateChanges() throws Exception {
		DictionaryAutoCompleteTextView field = field(COUNTRY);
		assertEquals("Romania | RO", type(field, "Roma"));
		pick(field);
		assertEquals("Romania", caption.getText().toString());

		// Changes Romania's caption but keeps lastUpdate at 3: the next lookup must still show the
		// old caption, so the field must answer from its cache; with 30 the number differs and the
		// new caption must arrive.
		country("Romania Mare", 3);
		assertEquals("Romania | RO", type(field, "Roma"));
		country("Romania Mare", 30);
		assertEquals("Romania Mare | RO", type(field, "Roma"));

		// a cached response lost while its last-update number stays is asked for again
		FileUtils.listFiles(new File(field.getContext().getCacheDir(), "networkCache"), new String[] {"res"}, false).forEach(File::delete);
		assertEquals("Romania Mare | RO", type(field, "Roma"));
	}

	/** On a device the filtering runs on a worker thread (Robolectric runs it inline): the rows change only when published. */
	@Test
	public void rowsFoundOnTheWorkerThreadReachTheListOnlyWhenPublished() throws Exception {
		DictionaryAutoCompleteTextView field = field(COUNTRY);
		assertEquals("Romania | RO", type(field, "Roma"));
		Filter filter = ((Filterable) field.getAdapter()).getFilter();
		// performFiltering is protected in Filter, so it is called by reflection; publishResults
		// never runs here, so the adapter must still hold the "Roma" rows afterwards.
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "Ukra")));
		worker.start();
		worker.join();
		assertEquals("Romania", field.getAdapter().getItem(0).toString());
		assertEquals("Ukraine | UA", type(field, "Ukra"));
	}

	@Test
	public void citiesComeFromTheCitySearch() throws Exception {
		DictionaryAutoCompleteTextView field = field("HUB_WS_GetCitiesWihtStatesWihtCountries");
		assertEquals("Comrat | UTA Gagauzia, Moldova", type(field, "Comr"));
		pick(field);
		// Unlike the country test, picking a city puts the row's second text (fullInfo) into the
		// caption, not its name.
		assertEquals("UTA Gagauzia, Moldova", caption.getText().toString());
	}

	private DictionaryAutoCompleteTextView field(String dictionary) throws Exception {
		FOTransportService.getInstance().login("mai_mobile", "mai_pswd_2014", "en-US");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DictionaryAutoCompleteTextView field = new DictionaryAutoCompleteTextView(activity,
				TestXml.attrs(NS, "useDictionary", dictionary, NS, "doAlwaysCall", "true"));
		caption = new TextView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(field);
		layout.addView(caption);
		activity.setContentView(layout);
		field.setTextView(caption);
		// Runs the layout and any work posted while attaching, before focus is asked for.
		ShadowLooper.idleMainLooper();
		field.requestFocus();
		((ShadowViewRootImpl) Shadow.extract(layout.getViewRootImpl())).callWindowFocusChanged(true);
		return field;
	}

	/** Types the text and waits for the suggestions; gives the first row's two texts. */
	private String type(DictionaryAutoCompleteTextView field, String text) throws Exception {
		// Closing the dropdown first makes the isPopupShowing check below reflect this text's
		// results, not a popup left from the previous lookup.
		field.dismissDropDown();
		field.setText(text);
		// Waits at most 200 × 25 ms = 5 s, idling the main looper each time so that results posted
		// to it are delivered.
		for (int i = 0; i < 200 && !field.isPopupShowing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(field.isPopupShowing());
		// Builds row 0 fresh through the adapter instead of reading it from the popup's list.
		View row = field.getAdapter().getView(0, null, new LinearLayout(field.getContext()));
		return ((TextView) row.findViewById(R.id.mainInfo)).getText() + " | " + ((TextView) row.findViewById(R.id.fullInfo)).getText();
	}

	/** Taps the first suggestion. */
	private void pick(DictionaryAutoCompleteTextView field) {
		// mPopup is AutoCompleteTextView's private popup; performItemClick(0) runs the same
		// item-click path as a tap on the first row.
		ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
		popup.performItemClick(0);
	}

	/** The server's country dictionary names Romania so, at that last-update number. */
	private void country(String romania, int lastUpdate) throws Exception {
		// data is the inherited file the test edits as the server's JSON; entries index 1 of the
		// country dictionary is taken to be Romania.
		JsonObject root = JsonParser.parseString(FileUtils.readFileToString(data, StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject country = root.getAsJsonObject("dictionaries").getAsJsonObject(COUNTRY);
		country.getAsJsonArray("entries").get(1).getAsJsonObject().addProperty("EntryCaption", romania);
		country.addProperty("lastUpdate", lastUpdate);
		FileUtils.writeStringToFile(data, root.toString(), StandardCharsets.UTF_8);
	}
}
