/*
 * Opens About from the list's menu and VIN help from the subscribe screen, in each case by
 * building the activity from the intent the caller started. The tests then check titles, texts,
 * the terms link and what the help screen hides. find returns the view showing the given text
 * within the tree passed to it, which is then clicked like a user tap.
 */
package md.gov.mai.invoicemonitor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** About and the VIN help screen, opened the way the app opens them. */
public class AboutAndHelpTest extends AppTestBase {

	@Test
	public void aboutShowsNameVersionAndOpensTerms() {
		Activity list = launch().get();
		shadowOf(list).clickMenuItem(R.id.item_about);
		// Building from getNextStartedActivity's intent opens About with exactly what the menu
		// handler put in the intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("About", about.getActionBar().getTitle());
		assertEquals("e-traffic app for Android", ((TextView) about.findViewById(R.id.appNameRowWidget)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersionStr)).getText().toString());
		find(about.getWindow().getDecorView(), "Terms of use").performClick();
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The terms address is expected to sit on the test server's host and port, under its terms
		// path.
		assertEquals("http://127.0.0.1:18777/terms", browser.getDataString());
	}

	@Test
	public void vinHelpShowsWhereTheVinIs() {
		SubscribeWZProvider subscribe = Robolectric.buildActivity(SubscribeWZProvider.class).setup().get();
		find(subscribe.getWindow().getDecorView(), "Where is my VIN?").performClick();
		VINCodeHelpActivity help = Robolectric.buildActivity(VINCodeHelpActivity.class, shadowOf(subscribe).getNextStartedActivity()).setup().get();
		assertEquals("Where is my VIN?", help.getActionBar().getTitle());
		View text = find(help.findViewById(R.id.vaCustomBody), help.getString(R.string.vin_help_text));
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.vaRootFooter).getVisibility());
		// Passing null to onCreateOptionsMenu must still return false, so the help screen offers
		// no menu and must not touch the argument.
		assertFalse(help.onCreateOptionsMenu(null));
	}
}
