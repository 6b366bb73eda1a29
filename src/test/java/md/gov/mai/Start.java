package md.gov.mai;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import md.gov.mai.invoicemonitor.NotificationListActivity;
import md.gov.mai.invoicemonitor.SubscribeWZProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the app in Robolectric against the FO server stand-in with its sample data.
 * As a user would, it subscribes the sample VINs; as the police would, the server then issues the
 * sample notices; the launcher screen is opened, printed and saved as target/start-screen.png.
 * Run with `mvn -B test -Dtest=Start`; it is not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Both VINs are subscribed before the notices are re-dated, so every notice is newer than
		// the subscriptions.
		subscribe("WVWZZZ1JZXW000101");
		subscribe("WDB2030461A000103");
		issueNotices();

		// launch() runs the list's own sync, which fetches the re-dated notices.
		NotificationListActivity list = launch().get();
		System.out.println("==== " + list.getTitle() + " ====");
		System.out.println("header: " + list.headerTitle.get());
		ListView rows = (ListView) list.findViewById(R.id.listViewNotificationData);
		// getChildCount counts only the rows laid out on screen, not every adapter item.
		for (int i = 0; i < rows.getChildCount(); i++) {
			System.out.println("row " + i + ": " + texts(rows.getChildAt(i)).trim());
		}
		screenshot(list, new File("target/start-screen.png"));
	}

	private void subscribe(String vin) {
		SubscribeWZProvider screen = Robolectric.buildActivity(SubscribeWZProvider.class).setup().get();
		((EditText) screen.findViewById(R.id.vinCodeEditText)).setText(vin);
		shadowOf(screen).clickMenuItem(R.id.item_subscribe);
		// The terms dialog comes up only while the terms are not yet accepted. Accepting it lets
		// the subscription go through; otherwise the subscription waits on the dialog.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	/** Re-dates the sample notices to now, as if issued after the subscription. */
	private void issueNotices() throws Exception {
		JsonObject root = JsonParser.parseString(FileUtils.readFileToString(data, StandardCharsets.UTF_8)).getAsJsonObject();
		// Each notice is one minute after the one before, and the first is one minute and one
		// second after now. For example, with now = T, the notices fall at T+61s, T+121s and so
		// on.
		long now = new Date().getTime() + 1000;
		// The pattern carries no zone and no milliseconds, so dates are written in the default
		// time zone, to the second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		for (JsonElement notice : root.getAsJsonArray("notices")) {
			now += 60000;
			notice.getAsJsonObject().addProperty("NotificationDate", format.format(new Date(now)));
		}
		FileUtils.writeStringToFile(data, root.toString(), StandardCharsets.UTF_8);
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		// target/ may not exist yet.
		file.getParentFile().mkdirs();
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A zero width or height makes createBitmap
		// throw, and NATIVE graphics mode is what lets draw give real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
