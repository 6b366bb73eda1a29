/*
 * Checks FOTransportService and several requests end to end against the running server. It covers
 * login through the singleton, executeCommand returning each request's typed result, logging in
 * again when the server no longer knows the session, and a large reply whose image is written to a
 * file. Tests that change the server's content rewrite the data file before logging in and making
 * the request.
 */
package md.qsystems.android.fointeraction.services.transport.fo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import foserver.FoServer;
import md.gov.mai.AppTestBase;
import md.gov.mai.model.NotificationData;
import md.gov.mai.transport.NotificationListRequest;
import md.qsystems.android.fointeraction.domain.MPayInvoiceRequest;
import md.qsystems.android.fointeraction.domain.TransferDetailHeader;
import md.qsystems.android.fointeraction.domain.factura.FacturaKey;
import md.qsystems.android.fointeraction.domain.factura.KeyListSaveRequest;
import md.qsystems.android.fointeraction.exception.InvalidLoginException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.util.DateUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The transport and the requests of the first commit against the FO server stand-in. */
public class FOTransportServiceTest extends AppTestBase {

	/**
	 * Logs the singleton in with the credentials the server accepts and returns it.
	 */
	private FOTransportService login() throws Exception {
		FOTransportService transport = FOTransportService.getInstance();
		transport.login("mai_mobile", "mai_pswd_2014", "en-US");
		return transport;
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		try {
			FOTransportService.getInstance().login("mai_mobile", "mai_pswd_2015", "en-US");
			fail("logged in with a wrong password");
		} catch (FOExecuteException e) {
			// A refused login surfaces as an FOExecuteException wrapping InvalidLoginException,
			// and the transport keeps no ticket.
			assertTrue(e.getCause() instanceof InvalidLoginException);
		}
		assertNull(FOTransportService.getInstance().getTicket());
	}

	/** Also FO date text both ways: the date sent and the notice date read back. */
	@Test
	public void aSubscribedVinsNoticesAfterTheDateComeBack() throws Exception {
		FOTransportService transport = login();
		FacturaKey key = new FacturaKey();
		key.setOwnerKey("WVWZZZ1JZXW000101");
		// The key list is a mutable ArrayList built from List.of; the reply header carries a
		// create date.
		TransferDetailHeader saved = transport.executeCommand(new KeyListSaveRequest("phone-1", new ArrayList<>(List.of(key))));
		assertNotNull(saved.getCreateDate());

		// Only notices after 3 September 2014 come back, and exactly one is expected.
		String from = DateUtil.getDateTimeAsFOString(new GregorianCalendar(2014, Calendar.SEPTEMBER, 3).getTime());
		ArrayList<NotificationData> notices = transport.executeCommand(new NotificationListRequest("phone-1", from));
		assertEquals(1, notices.size());
		assertEquals("MAI-2014-000102", notices.get(0).getDocumentCode());
		// Calendar months are zero-based, hence Calendar.SEPTEMBER; the time read back must equal
		// 16:40 in the default time zone.
		assertEquals(new GregorianCalendar(2014, Calendar.SEPTEMBER, 5, 16, 40).getTime(), notices.get(0).getNotificationDate());
	}

	@Test
	public void anUnknownDocumentGivesAnErrorForTheInvoiceId() throws Exception {
		FOTransportService transport = login();
		// A known document gives its invoice id as a plain string result.
		assertEquals("INV-000101", transport.executeCommand(new MPayInvoiceRequest("MAI-2014-000101")));
		try {
			transport.executeCommand(new MPayInvoiceRequest("MAI-2014-999999"));
			fail("an invoice id for an unknown document");
		} catch (FOExecuteException e) {
			// An unknown document gives the server's message in the FOExecuteException.
			assertEquals("Document not found: MAI-2014-999999", e.getMessage());
		}
	}

	@Test
	public void anExpiredTicketMakesTheTransportLogInAgainAndRepeat() throws Exception {
		FOTransportService transport = login();
		String ticket = transport.getTicket();
		server.stop();
		server = FoServer.start(FoServer.DEFAULT_PORT, data); // a new server knows no session
		// The old ticket is unknown to the new server, yet the call succeeds and the transport
		// holds a different ticket.
		assertEquals("INV-000101", transport.executeCommand(new MPayInvoiceRequest("MAI-2014-000101")));
		assertNotNull(transport.getTicket());
		assertNotEquals(ticket, transport.getTicket());
	}

	/** A reply over 1 MB ending in a row's GUID and base64 Image: the image is saved to a file. */
	@Test
	public void aStandardBase64ImageInALargeReplyIsSavedToAFile() throws Exception {
		// A seed of 1 makes the bytes repeatable. Base64 turns 900000 bytes into 900000 / 3 × 4 =
		// 1,200,000 characters, which puts the reply over 1 MB.
		byte[] image = new byte[900000];
		new Random(1).nextBytes(image);
		String sample = FileUtils.readFileToString(data, StandardCharsets.UTF_8);
		// Inserts a photos dictionary with one row, GUID g1, at the start of the dictionaries
		// object.
		FileUtils.writeStringToFile(data, sample.replace("\"dictionaries\": {", "\"dictionaries\": {\"photos\": {\"lastUpdate\": 1, \"entries\": [{\"GUID\": \"g1\", \"Image\": \""
				+ Base64.getEncoder().encodeToString(image) + "\"}]},"), StandardCharsets.UTF_8);
		FOTransportService transport = login();
		// The GetData request for the photos dictionary is built by hand with createRequest and
		// createHeader.
		JsonObject reply = transport.executeCommand(FOTransportService.createRequest(transport.createHeader("GetData", null),
				JsonParser.parseString("{\"Params\":[{\"CommandName\":\"GetDictionary\"},{\"Params\":[{\"DictionaryGUID\":\"photos\"}]}]}"))).getAsJsonObject();
		String ref = reply.getAsJsonObject("Item").getAsJsonObject("Table").getAsJsonArray("Rows").get(0).getAsJsonObject().get("Image").getAsString();
		// The Image value comes back as "Ref:" followed by a file path, and that file's bytes must
		// equal the original image.
		assertArrayEquals(image, FileUtils.readFileToByteArray(new File(ref.substring("Ref:".length()))));
	}

	@Test
	public void fieldsMarkedSkipOnSerializeAreLeftOut() {
		// Serialized with the transport's gson; only mobileNum and lastUpdate remain, in that
		// order, and the other fields are left out.
		JsonObject request = FOTransportService.gson.toJsonTree(new NotificationListRequest("phone-1", "2014-09-03T00:00:00")).getAsJsonObject();
		assertEquals("[mobileNum, lastUpdate]", request.keySet().toString());
	}
}
