package md.qsystems.android.fointeraction.services;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to add to request caching.
 * 
 */
public class CacheService {

	private static CacheService instance;

	private Context context;

	private static String cacheDir = "networkCache";

	private static String TAG = CacheService.class.getName();

	private String cachePath = null;

	private CacheService() {

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Lazy singleton without synchronization; concurrent first calls may create two instances.
	 */
	public static CacheService getInstance() {
		if (instance == null) {
			instance = new CacheService();
		}
		return instance;
	}

	/**
	 * Checks if request can be cached.
	 * 
	 * @param jsonRequest
	 * @return true if request contains an oldLastUpdate value otherwise false
	 */
	public boolean isRequestCacheable(JsonElement jsonRequest) {

		return jsonRequest.toString().contains("oldLastUpdate");

	}

	private String getRequestHash(JSONObject request) {

		// SHA-1 of the normalized JSON, hex encoded to 40 characters, names both cache files, so
		// field order in the string changes the hash.
		return new String(Hex.encodeHex(DigestUtils.sha1(request.toString())));

	}

	/**
	 * Remove Ticket from Header of request (if present) in order to be able to
	 * calculate same hash for request using different tickets
	 * 
	 * @param inputRequest
	 * @return the json object with all request properties except Ticket, or
	 *         null if the request cannot be parsed or has no Header
	 */
	private JSONObject normalizeRequest(JsonElement inputRequest) {

		JSONObject requestWithoutTicket;
		try {
			requestWithoutTicket = new JSONObject(inputRequest.toString());

			// Throws JSONException when there is no Header object, which makes the whole request
			// uncacheable instead of hashing it with its ticket.
			requestWithoutTicket.getJSONObject("Header").remove("Ticket");
		} catch (JSONException e) {

			requestWithoutTicket = null;
		}

		return requestWithoutTicket;
	}

	/**
	 * The cache path is the place where cached files are stored
	 * 
	 * @return full path to cache directory
	 */
	public String getCachePath() {
		// Built once from the first context set; setContext must be called before any cache
		// access.
		if (cachePath == null) {
			cachePath = context.getCacheDir() + File.separator + cacheDir
					+ File.separator;
		}
		return cachePath;
	}

	private String getFileContent(String fileName) {
		String content = null;
		try {

			File file = new File(fileName);

			// Any read failure, including a missing file, returns null.
			content = FileUtils.readFileToString(file);

		} catch (IOException e) {

		}
		return content;
	}

	private Long getLastUpdate(String hash) {

		String lastUpdFileName = new StringBuilder(getCachePath())
				.append(hash).append(".lu").toString();

		String lastUpdateStr = getFileContent(lastUpdFileName);

		Long result;
		try {
			// A missing .lu file gives null, which makes the next request go out without a cached
			// value.
			result = lastUpdateStr == null ? null : Long
					.valueOf(lastUpdateStr);
		} catch (NumberFormatException e) {
			// an empty or corrupt file counts as not cached
			result = null;
		}

		return result;

	}

	/**
	 * Get new last update value from response
	 * 
	 * @param response
	 *            string
	 * @return the newLastUpdate value, or null if the response has none
	 */
	private String getLastUpdateValue(String response) {

		// The match spans the key, any one character such as its closing quote, the colon and the
		// digits, so splitting on ":" leaves the number in the second part; an empty digit run
		// gives an empty string.
		Pattern p = Pattern.compile("(newLastUpdate.?: ?\\d*)");
		Matcher m = p.matcher(response);

		String result = null;
		if (m.find()) {

			String[] parts = m.group(1).split(":", -1);

			result = parts[1].trim();
		}

		return result;
	}

	private void updateCache(JsonObject response, String requestHash) {
		// put new in cache
		String lastUpdateStr = getLastUpdateValue(response.toString());

		String lastUpdFileName = new StringBuilder(getCachePath())
				.append(requestHash).append(".lu").toString();

		String fileName = new StringBuilder(getCachePath()).append(requestHash)
				.append(".res").toString();

		File lastUpdateFile = new File(lastUpdFileName);
		File responseFile = new File(fileName);
		try {

			// The .lu file is written before the .res file; if either write fails, the .lu file is
			// removed, so no last update value is left without its response.
			FileUtils.writeStringToFile(lastUpdateFile, lastUpdateStr);
			FileUtils.writeStringToFile(responseFile, response.toString());

		} catch (IOException e) {
			FileUtils.deleteQuietly(lastUpdateFile);
		}

	}

	private JsonElement getLuRequest(JsonElement inRequest, Long lastUpdate) {

		JsonElement outReq = null;
		String inRequestBody = inRequest.toString();

		// Rewrites every oldLastUpdate occurrence with the cached value, always writing a double
		// quote after the key, so the key must be quoted in the request for the result to parse.
		String outReqbody = inRequestBody.replaceAll("(oldLastUpdate.?: ?\\d*)",
				"oldLastUpdate\": " + lastUpdate.toString());

		outReq = (new JsonParser()).parse(outReqbody);

		return outReq;
	}

	private boolean isResponseNewer(JsonObject response, Long oldLastUpd) {
		boolean result;

		// The old value is put into the pattern as digits that no further digit may follow.
		Pattern p = Pattern.compile("(newLastUpdate.?: ?" + oldLastUpd
				+ "(?!\\d))");
		String input = response.toString();
		Matcher m = p.matcher(input);

		// Newer only when the response carries newLastUpdate with a value other than the one sent;
		// a response without newLastUpdate falls back to the cached copy.
		if (!m.find() && input.contains("newLastUpdate")) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private JsonElement getCachedResponse(String reqHash) {

		String resFileName = new StringBuilder(getCachePath()).append(reqHash)
				.append(".res").toString();

		String fromCachStr = getFileContent(resFileName);

		JsonElement response = fromCachStr == null ? null : (new JsonParser())
				.parse(fromCachStr);

		return response;
	}

	/**
	 * Calls FO with the request, passing the cached last update value if the
	 * request was cached before, and returns the cached response if the item
	 * was not updated.
	 * 
	 * @param jsonRequest
	 * @return Response from cache or FO, or null if the request cannot be
	 *         normalized.
	 * @throws FOExecuteException
	 * @throws FOConnectException
	 */
	public JsonElement executeCacheableRequest(JsonElement jsonRequest)
			throws FOConnectException, FOExecuteException {

		JsonElement response = null;

		JSONObject jsonReqNorm = normalizeRequest(jsonRequest);

		if (jsonReqNorm != null) {

			String reqHash = getRequestHash(jsonReqNorm);

			Long cachedUpdate = getLastUpdate(reqHash);
			JsonElement cachedResponse = (cachedUpdate == null) ? null : getCachedResponse(reqHash);

			// No cached value or no readable cached response: send the request as given and store
			// its response under the hash.
			if (cachedUpdate == null || cachedResponse == null) {

				response = FOTransportService.getInstance()
						.executeRequestLow(jsonRequest).getAsJsonObject();

				updateCache(response.getAsJsonObject(), reqHash);

			}

			else {

				// prepare modified request
				JsonElement luRequest = getLuRequest(jsonRequest,
						cachedUpdate.longValue());
				JsonElement luResponse = FOTransportService.getInstance()
						.executeRequestLow(luRequest).getAsJsonObject();

				if (isResponseNewer(luResponse.getAsJsonObject(), cachedUpdate)) {
					// put new in cache
					updateCache(luResponse.getAsJsonObject(), reqHash);

					response = luResponse;

				} else {

					response = cachedResponse.getAsJsonObject();
				}
			}

		}

		return response;
	}

}
