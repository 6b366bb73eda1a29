/*
 * Sends JSON commands to a remote server by HTTP POST, then turns its replies into JSON trees or
 * into typed exceptions. A single shared instance holds the session state: credentials, the login
 * ticket, the loaded application profile (endpoint, timeout, compression flag) and the last
 * request that was not a login. executeCommand removes a leftover temporary image file once, loads
 * the profile if it is missing, then passes the request to CacheService or to executeRequestLow,
 * which posts it, reads and parses the reply and checks it. An invalid ticket or expired session
 * leads to a new login and a replay of the last request. State-aware errors can be accepted or
 * retried through a RetryProvider.
 */
package md.qsystems.android.fointeraction.services.transport.fo;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import md.qsystems.android.fointeraction.R;
import md.qsystems.android.fointeraction.domain.ApplicationProfileRequest;
import md.qsystems.android.fointeraction.domain.ApplicationProfileResponse;
import md.qsystems.android.fointeraction.domain.BaseTransportData;
import md.qsystems.android.fointeraction.domain.DocumentState;
import md.qsystems.android.fointeraction.domain.DocumentType;
import md.qsystems.android.fointeraction.domain.PortionMetaData;
import md.qsystems.android.fointeraction.domain.StateAwareException;
import md.qsystems.android.fointeraction.exception.AccessDiniedException;
import md.qsystems.android.fointeraction.exception.GeneralException;
import md.qsystems.android.fointeraction.exception.InvalidLoginException;
import md.qsystems.android.fointeraction.exception.InvalidTicketException;
import md.qsystems.android.fointeraction.exception.NoCredentialException;
import md.qsystems.android.fointeraction.exception.SessionExpiredException;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.fo.domain.FONoServiceException;
import md.qsystems.android.fointeraction.services.CacheService;
import md.qsystems.android.fointeraction.services.Compress;
import md.qsystems.android.fointeraction.util.FODateUtil;
import md.qsystems.android.fointeraction.util.FOUtil;
import md.qsystems.android.fointeraction.util.JSONUtil;
import md.qsystems.android.fointeraction.util.SerializeExcludePolisy;
import md.qsystems.android.retry.RetryProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FOTransportService {
	
	/**
	 * Initial endpoint; it is replaced by the profile's API endpoint when the profile loads and
	 * again before each request in executeRequestLow.
	 */
	private String url;
	private String appVersion;
    private String ticket;
	private String userName;
	private String language;

    /**
     * Kept in memory so reloginAndRepeatLastCommand can log in again without asking the caller.
     */
    private String password;
	/**
	 * Set by executeRequestLow for every request that FOUtil does not flag as a login; replayed
	 * after a relogin and attached to StateAwareException as its document header.
	 */
	private JsonElement lastNotLoginRequest;
	/**
	 * One flag controls both compressing the request and extracting the reply; it stays false
	 * until the profile supplies a value.
	 */
	private Boolean useCompression = false;
	private int tryNumber = 0;		
	private RetryProvider retryProvider;	
	/**
	 * Ensures the temporary image file is deleted at most once per instance, on the first
	 * executeCommand call that finds a context.
	 */
	private boolean hasDeletedTempLargeImageFile = false;
	/**
	 * Null until the first executeCommand loads it; while null, executeRequestLow uses a timeout
	 * of 0 and leaves url unchanged.
	 */
	private ApplicationProfileResponse applicationProfileResponse;
	
	private static FOTransportService instance;
    /**
     * 1,048,576 bytes; a decoded reply strictly larger than this takes the large-image path.
     */
    private static int RESPONSE_MAX_SIZE = 1024*1024;
    /**
     * Amount of base64 text decoded at a time. 1,048,576 is a multiple of 4, so every full portion
     * ends on a base64 group boundary and decodes on its own.
     */
    private static int PORTION_SIZE = 1024*1024;
    private static final String TAG = FOTransportService.class.getName(); 
    public static JsonParser jsonParser = new JsonParser();
    private static GsonBuilder gsonbuilder = new GsonBuilder();

    public static Gson gson ;
    
    static {
    	// Shared Gson writes dates in the FO datetime format, keeps nulls, pretty-prints, and
    	// skips fields rejected by SerializeExcludePolisy.
    	gsonbuilder.setDateFormat(FODateUtil.TO_FO_DATETIME_FORMAT);
    	gsonbuilder.serializeNulls();
    	gsonbuilder.setPrettyPrinting();
    	gsonbuilder.setExclusionStrategies(new SerializeExcludePolisy());
    	gson = gsonbuilder.create();
    }
    
    private FOTransportService(String url) {
        this.url = url;
    }   
	
	public void setRetryProvider(RetryProvider retryProvider) {
		this.retryProvider = retryProvider;
	}
	    
    /**
     * Only the first call creates the instance; later calls ignore their url argument. For
     * example, getInstance("a") followed by getInstance("b") returns the instance built with "a".
     */
    public static FOTransportService getInstance(String url){
    	if(instance == null)
    		instance = new FOTransportService(url);

        return instance;
    }
    
    /**
     * Returns null until getInstance(String) has run.
     */
    public static FOTransportService getInstance(){
        return instance;
    }
    
   /**
    * Returns quietly when FOUtil reports success; otherwise it builds an error text and always
    * throws. A reply carrying the state of a SEND_MONEY or PAYOUT_MONEY document gives a
    * StateAwareException; any other failure is classified by substrings of its text.
    */
   private void checkResponse(JsonElement jsonElementResponse) throws InvalidLoginException, NoCredentialException, AccessDiniedException, 
    		InvalidTicketException, SessionExpiredException, GeneralException, StateAwareException{
    	
    	JsonObject jsonObjectResponse = jsonElementResponse.getAsJsonObject();
    	if(!FOUtil.isSuccessResponse(jsonElementResponse)){
    		DocumentState outState = null;
    		
    		// The test looks for the key anywhere in the serialized reply, and the Item.Header
    		// fields are read only after it matches.
    		if(jsonElementResponse.toString().contains("DocumentState")){
    			
    			Integer stateIndex = jsonObjectResponse.getAsJsonObject("Item").getAsJsonObject("Header").get("DocumentState").getAsInt();
    			Integer docType = jsonObjectResponse.getAsJsonObject("Item").getAsJsonObject("Header").get("DocumentType").getAsInt(); 
    			
    			if(docType.equals(DocumentType.SEND_MONEY.getId())|| (docType.equals(DocumentType.PAYOUT_MONEY.getId()))){
    				// The server value is used as an ordinal, so 2 selects the third DocumentState
    				// constant in declaration order.
    				outState = DocumentState.values()[stateIndex];
    			}
    		}
    		
    		String responseErrorString="";    		
    		
			JsonElement textElement = jsonObjectResponse.get("Text");
			// Text is either a plain string or an object whose Rows each hold their own Text.
			if(textElement.isJsonPrimitive()){
				responseErrorString = jsonObjectResponse.getAsJsonPrimitive("Text").getAsString();
            }else if(textElement.isJsonObject()){
            	
            	JsonArray  jsonArray = textElement.getAsJsonObject().getAsJsonArray("Rows");
            	if(jsonArray != null){
            		// Each row's text is followed by CRLF, so rows "A" and "B" give "A\r\nB\r\n".
            		StringBuilder sb = new StringBuilder();
            		
            		for(final JsonElement currentJsonElement :jsonArray ){
            			String currentErrorText = currentJsonElement.getAsJsonObject().getAsJsonPrimitive("Text").getAsString();
            			sb.append(currentErrorText);
            			sb.append("\r\n");
            		}
            		responseErrorString = sb.toString();
            	}else{
                    // An object without Rows gives a fixed message only when its text contains
                    // this code; otherwise the message stays empty and a GeneralException with an
                    // empty message is thrown.
                    if (textElement.toString().contains("99803")) {
                        responseErrorString = "RIA - CantFindTransfer No transfer was found";
                    }
                }
            }
			
			if(outState!= null){
				// Carries the decoded state, the last non-login request and the full reply, so
				// executeCommand can compare the state with the RetryProvider's final state.
				StateAwareException ex = new StateAwareException(responseErrorString); 
				ex.setOutState(outState);
				ex.setDocHeader(lastNotLoginRequest.getAsJsonObject());
				ex.setJsonElementResponse(jsonElementResponse);

				throw ex;											
			}else{			
				// Checks run in this order and the first substring that matches decides the
				// exception type.
				if(responseErrorString.contains("Invalid Login or Password")){
					throw new InvalidLoginException(responseErrorString); 
				}else if(responseErrorString.contains("No credential supplied")){
					throw new NoCredentialException(responseErrorString); 
				}else if(responseErrorString.contains("Access denied")){
					throw new AccessDiniedException(responseErrorString); 
				}else if(responseErrorString.contains("Security key is not valid")){
					throw new InvalidTicketException(responseErrorString);
				}else if(responseErrorString.contains("The requested session expired")){
					throw new SessionExpiredException(responseErrorString);
				}else{
					throw new GeneralException(responseErrorString);
				}
			}
    	}
    }
    
    /**
     * Builds a minimal success reply with the GUID and a "Ref:" file path in place of image data,
     * so callers get the usual Item.Table.Rows shape.
     */
    private String getSpecialJsonResponse(String guid, String imageLargeRef )
    {
    	return
    		 "{\"Code\":0,\"Text\":\"Success\",\"Item\": {\"Table\":{\"Rows\":[{\"GUID\":\""+guid+"\",\"Image\":\"Ref:"+imageLargeRef+"\"}]}}}";
    }
    
    private String getTempLargeImagePureFilePath(){
		return (CacheService.getInstance().getCachePath()+"tempLargePure.img");
    }
    
    /**
     * Deletes the decoded image file at getTempLargeImagePureFilePath if it exists, so a new
     * session does not start with an earlier image.
     */
    private void deleteTempLargeImageBase64File(){    	    		
    	File tempLargeImageFile;
    	final String tempLargeImagePureFilePath = getTempLargeImagePureFilePath(); 
    	tempLargeImageFile = new File(tempLargeImagePureFilePath);
    	if(tempLargeImageFile.exists()){
    		tempLargeImageFile.delete();
    	}
    }
    
    /**
     * Decodes the base64 bytes from startPos up to endPos (end excluded) one portion at a time, as
     * PortionMetaData splits them, and appends each decoded chunk to the temporary file. Returns
     * the file path, or null on an IOException.
     */
    private String saveLargeImageToFile(byte[] jsonResponseLargeByteArray, int startPos, int endPos){
    	
    	int currentNumberPortion ;
    	byte[] portionBase64EncodeByteArray;
    	byte[] imageBase64DecodeByteArray;
    	int jsonResponseIndex;
    	int portionIndex;
    	
    	File tempLargeImagePureFile ;
    	String filePath = null;
    	try {
    		final String tempLargeImagePureFilePath = getTempLargeImagePureFilePath(); 
        	tempLargeImagePureFile = new File(tempLargeImagePureFilePath);
        	// The writes below append, so an existing file must go first or the new image would
        	// follow the old bytes.
        	if(tempLargeImagePureFile.exists()){
        		tempLargeImagePureFile.delete();
        	}

        	final PortionMetaData pmd = new PortionMetaData(startPos, endPos, PORTION_SIZE);
        	// read large base64 image from json by portions,
        	// decode each portion and append it to the file
        	int countPortion = pmd.getCountPortions();
	        for (currentNumberPortion = 1; currentNumberPortion <= countPortion; ++currentNumberPortion){    				
	        
	        	portionBase64EncodeByteArray = new byte[PORTION_SIZE];
				if(currentNumberPortion==countPortion){
					// The last portion gets an array of exactly getLastPortionSize, so no trailing
					// zero bytes reach the decoder.
					portionBase64EncodeByteArray = new byte[pmd.getLastPortionSize()];
				}
				int[] range = pmd.getRange(currentNumberPortion);
				portionIndex = 0;
	    		for(jsonResponseIndex = range[0]; jsonResponseIndex < range[1]; jsonResponseIndex++){	    		 	    				    	
	    			 portionBase64EncodeByteArray[portionIndex] = jsonResponseLargeByteArray[jsonResponseIndex];
	    			 ++portionIndex;
	    		 }
	    	
	    		// NO_WRAP decoding of each separate portion works because each portion except the
	    		// last holds a multiple of 4 characters.
	    		imageBase64DecodeByteArray = Base64.decode(portionBase64EncodeByteArray, Base64.NO_WRAP); 
	    		FileUtils.writeByteArrayToFile(tempLargeImagePureFile, imageBase64DecodeByteArray, true);
	        }
	        return tempLargeImagePureFile.getPath();
    	} catch (IOException ie) {
    	
    	}
    	
    	return filePath;
    }
    
    
    /**
     * Scans the reply backwards and counts double-quote bytes. Counting from the end, quotes 1 and
     * 2 enclose the Image value, 3 and 4 enclose the "Image" key, and 5 and 6 enclose the GUID
     * value; the scan stops at the sixth. Start positions are one past the opening quote and end
     * positions point at the closing quote, so both work as exclusive ranges. If fewer than six
     * quotes are found, some keys are missing from the map.
     */
    private Map<String,Integer> getResponseRangeMap(byte[] jsonResponseLargeByteArray){
    	char currentChar;
      	int i;
       
    	char quoteChar = '\"';
    	int countQuotes = 0;
    	
    	
    	final Map<String,Integer>  dataRangeMap = new LinkedHashMap <String,Integer> ();
    	
		//read data reverse way - need for find data to get full data                
    	// e.g. {"Code":"0","Text":"Success","Item": {"Table":{"Rows":[{"GUID":"511ade79-70fe-415d-a735-55ac427f04c8","Image":"/9j/4AAQSkZJRgABAQAAS
    	for (i = jsonResponseLargeByteArray.length -1; i >=0; --i ){
    		
    		currentChar = (char)jsonResponseLargeByteArray[i];
    		if (quoteChar == currentChar ){
    			++countQuotes;
    			
    			if(countQuotes==1){
    				dataRangeMap.put("Image_end_pos", i);
    			}else if (countQuotes ==2){
    				dataRangeMap.put("Image_start_pos", i+1);
    			}else if (countQuotes ==5){
    				dataRangeMap.put("GUID_end_pos", i );
    			}else if (countQuotes ==6){
    				dataRangeMap.put("GUID_start_pos", i+1 );
    				break;
    			}
    		}
    	}
    	
    	return dataRangeMap;
    }
        
    /**
     * Copies the GUID bytes using the ranges, writes the decoded image to the temporary file and
     * returns the reference reply, or null when the file could not be written. The GUID uses the
     * platform default charset.
     */
    private String getJsonStringResponseLargeImage(byte[] jsonResponseLargeByteArray ){
    	String guid;
    	String jsonStringResponse;
    	String fileLargeImagePath;
    	
    	Map<String, Integer>  responseRangeMap = getResponseRangeMap(jsonResponseLargeByteArray);
    	
    	byte[] guidAsByteArray= ArrayUtils.subarray(
    			jsonResponseLargeByteArray, 
    			responseRangeMap.get("GUID_start_pos"), 
    			responseRangeMap.get("GUID_end_pos")
    		);
    	
    
    	guid = new String(guidAsByteArray);
    	fileLargeImagePath = saveLargeImageToFile(
    			jsonResponseLargeByteArray, 
    			responseRangeMap.get("Image_start_pos"), 
    			responseRangeMap.get("Image_end_pos")
    			);
    	jsonStringResponse = null;
    	if(fileLargeImagePath != null){
    		jsonStringResponse = getSpecialJsonResponse(guid, fileLargeImagePath);
    	}
    	return jsonStringResponse;
    }
    
    /**
     * Prefers the RetryProvider when it is an Activity, then the CacheService context, and returns
     * null when neither is available.
     */
    private String getStringFromContext(int resId){
		if(retryProvider != null && retryProvider instanceof Activity){
			return ((Activity)retryProvider).getString(resId);
		}
    	return CacheService.getInstance().getContext() != null ? CacheService.getInstance().getContext().getString(resId) : null;
    }
	
	/**
	 * Performs one HTTP round trip and returns the parsed reply. Ticket and session errors are
	 * answered with a relogin and replay, and their result is returned. FOConnectException passes
	 * through unchanged; any other failure is wrapped in FOExecuteException.
	 */
	public JsonElement executeRequestLow(JsonElement jsonElementRequest) throws FOConnectException, FOExecuteException {
	
        JsonElement jsonElementResponse = null;
	    String jsonStringResponse;
	    // Stored before sending so a relogin can replay it; login requests are left out so the
	    // replay never repeats the login itself.
	    if(!FOUtil.isLoginRequest(jsonElementRequest)){
	    	lastNotLoginRequest = jsonElementRequest;
	    }
	    
	    try {
	    	
		    final HttpParams httpParams = new BasicHttpParams();
		    // With no profile the socket timeout is 0, which HttpClient treats as no timeout.
		    Integer timeOut = 0;
		    if(applicationProfileResponse != null && applicationProfileResponse.getTimeOut() != null){
		    	timeOut = applicationProfileResponse.getTimeOut();
		    }
	 	    HttpConnectionParams.setSoTimeout(httpParams, timeOut );
	        final HttpClient client = new DefaultHttpClient(httpParams);	        
            final String userName = getUserName();
	        final String jsonFormatStringRequest = JSONUtil.gson.toJson(jsonElementRequest);
            	
            // Uses the platform default charset, and the bytes are compressed only when the
            // profile turned compression on.
            byte[] reqBytes = jsonFormatStringRequest.getBytes();
    	   if(this.useCompression){
            	reqBytes = Compress.compress(reqBytes);
    	   }
        	   

    	   // The endpoint is re-read on every call, so it overrides whatever url held before.
    	   if(applicationProfileResponse!= null){
    		   url = applicationProfileResponse.getApiEndpoint();
    	   }
    	   
	        final StringBuilder debugMessage = new StringBuilder();
            debugMessage.append("Request (login : "+userName+") URL = " + url +"\n\n"+
	        	   			"====== START REQUEST TO FO ("+
	        		 		"timeOut : "+timeOut+" ms, "+
	        	   			"useCompression : "+useCompression+", size : "+reqBytes.length+" bytes) ======\n" +
	        	   			jsonFormatStringRequest+"\n" +
	        	   			"======================= END REQUEST TO FO =====================\n");
                     
            try {
               	ByteArrayEntity be = new ByteArrayEntity(reqBytes);
            	final HttpPost post = new HttpPost(url.toString());
    	        post.setEntity(be);
    	        HttpResponse httpResponse = client.execute(post);
    	        // Any non-200 status closes the content stream to free the connection, then fails
    	        // with the out-of-service message. The outer catch rethrows it unchanged if it is
    	        // an FOConnectException and wraps it otherwise.
    	        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    httpResponse.getEntity().getContent().close();
	            	throw new FONoServiceException(getStringFromContext(R.string.out_of_service_message));
	            }
    	        
	            // The whole body is read into memory before any decompression.
	            final byte[] responseByteArray = EntityUtils.toByteArray(httpResponse.getEntity());
	    	
	                byte[] extractedResponseByteArray ;
	                
	    	    if(useCompression){	    	    
	    	        extractedResponseByteArray = Compress.extract(responseByteArray);
	    	    }else{
	    	    	extractedResponseByteArray = responseByteArray;
	    	    }
	    
	            // For example, a 1,500,000-byte reply goes to the image path, while exactly
	            // 1,048,576 bytes is still read as text.
	            if (extractedResponseByteArray.length > RESPONSE_MAX_SIZE )  {
	            	jsonStringResponse = getJsonStringResponseLargeImage(extractedResponseByteArray);
                }else{
            	jsonStringResponse = new String(extractedResponseByteArray);
                }

            }catch (ClientProtocolException e) {
                // The exception message stands in for the reply text, so the substring checks
                // below can classify it as a connection failure; otherwise it goes on to parsing.
                jsonStringResponse = e.getMessage();
            }catch (SocketTimeoutException e) {
            	// Read timeouts and refused host connections both map to the out-of-service
            	// message.
            	throw new FONoServiceException(getStringFromContext(R.string.out_of_service_message));
            } catch (HttpHostConnectException e) {
            	throw new FONoServiceException(getStringFromContext(R.string.out_of_service_message));
        	} catch (IOException ie) {
            	jsonStringResponse = ie.getMessage();
            }
            
            // Text containing any of these phrases, including a message taken from a caught
            // exception, becomes an FOConnectException with the no-connection message.
            if(jsonStringResponse.toString().contains("Not Found")||
            		jsonStringResponse.toString().contains("Unable to connect to the remote server")||
            		jsonStringResponse.toString().contains("Unable to resolve host")||
            		jsonStringResponse.toString().contains("Connection refused")||
            		jsonStringResponse.toString().contains("Connection to")||
            		jsonStringResponse.toString().contains("Connection timed out")){

            	   String transportErrorMessage = getStringFromContext(R.string.no_connection_message);
            	   FOConnectException foConnectionException = new FOConnectException(transportErrorMessage);
                   foConnectionException.printStackTrace();
            	   throw foConnectionException;
            }


            	final JsonParser parser = new JsonParser();
            	try {
            	// Text that is not valid JSON is reported as out of service, not as a syntax
            	// error.
            	jsonElementResponse = parser.parse(jsonStringResponse);            	
            	} catch (JsonSyntaxException e) {
            		throw new FONoServiceException(getStringFromContext(R.string.out_of_service_message));
            	}

            // Counted in default-charset bytes. A 5,000-byte reply is logged as its first 3,000
            // characters plus " ...", while a smaller one is pretty-printed in full.
            final int countByte = jsonStringResponse.getBytes().length;
	        final String body;
            if(countByte > 3000){
	        	body = jsonStringResponse.substring(0, Math.min(3000, jsonStringResponse.length()))+" ...";
	        } else{
	        	body = JSONUtil.gson.toJson(jsonElementResponse);
	        }
	        String header =
	        		"\n========== START RESPONSE FROM FO "+
	        		 		"(useCompression : "+useCompression+", size : "+countByte+" bytes) ==========\n";
	        String footer = "\n=========================== END RESPONSE FROM FO =====================\n";
	        
            debugMessage.append(header+body+footer);
            // Runs last, so that error replies become the typed exceptions handled by the catches
            // below.
            checkResponse(jsonElementResponse);
	        
	    } catch (InvalidTicketException|SessionExpiredException e) {            	                	           
            jsonElementResponse = reloginAndRepeatLastCommand();	            	 
	    } catch (Exception e){	    	
	    	// Connection errors reach the caller in their own type; everything else is wrapped,
	    	// and state, if any, is copied from a StateAwareException.
	    	if(e instanceof FOConnectException){
	    		throw (FOConnectException)e;
	    	}
	    	
	    	final FOExecuteException foExecuteException = new FOExecuteException(e.getMessage());
	    	foExecuteException.initCause(e);
	    	if(e instanceof StateAwareException){
	    		final StateAwareException sae = (StateAwareException) e;
	    		foExecuteException.setOutState(sae.getOutState());
	    		foExecuteException.setJsonElementResponse(sae.getJsonElementResponse());
	    	}
	    	
    		throw foExecuteException;	    	
	    }

	   return jsonElementResponse;
	}
	
	/**
	 * Rethrows only FOConnectException and FOExecuteException; for any other StateAwareException
	 * it returns normally and the caller's next step runs.
	 */
	private void throwStateAwareException(StateAwareException e) throws FOConnectException, FOExecuteException{
		
		if(e instanceof FOConnectException){
    		throw (FOConnectException)e;
    	}else if(e instanceof FOExecuteException){
    		throw (FOExecuteException)e;
    	}
	}
	
	/**
	 * Sends the profile request through executeRequestLow directly, because executeCommand would
	 * call this method again while the field is still null. The cast to TResponse is unchecked.
	 */
	private <TResponse> TResponse loadApplicationProfileResponse() throws FOExecuteException, FOConnectException{
		
		JsonElement jsonRequest;
		JsonElement jsonResponse; 
		TResponse response;

		ApplicationProfileRequest applicationProfileRequest = new ApplicationProfileRequest(); 
		
		jsonRequest = this.prepareJsonElementRequest(applicationProfileRequest);
		
		jsonResponse = executeRequestLow(jsonRequest);
		
		ApplicationProfileResponse applicationProfileResponse = applicationProfileRequest.getResponseFromJson(jsonResponse);			
		response =(TResponse) applicationProfileResponse;	
		return response;
	}
	
	/**
	 * Repeats the request until it succeeds or an exception is rethrown. With no RetryProvider the
	 * error is rethrown. With no document state, the loop repeats only if the provider asks for a
	 * retry on that message. With a state equal to the provider's final state, the error reply is
	 * accepted as the result; any other state is rethrown.
	 */
	public JsonElement executeCommand(JsonElement jsonRequest) throws FOConnectException, FOExecuteException {
		boolean process = true;
		JsonElement jsonElementResponse = null;
		
		while(process){
			
			try{
				// delete Temporary Large Image File 
				if(CacheService.getInstance().getContext() !=null && !hasDeletedTempLargeImageFile){
					deleteTempLargeImageBase64File();
					hasDeletedTempLargeImageFile= true;
				}			
				
				// get ApplicationProfileResponse
				if(this.applicationProfileResponse == null){
					// Loaded on the first call only. useCompression is still false at this point,
					// so the profile request itself is always sent uncompressed.
					this.applicationProfileResponse = loadApplicationProfileResponse();
					
					this.url = applicationProfileResponse.getApiEndpoint();
					this.useCompression = applicationProfileResponse.getUseCompression();
				
				}
				
				// Requests that CacheService marks as cacheable never reach executeRequestLow
				// here; CacheService produces their reply.
				if(CacheService.getInstance().isRequestCacheable(jsonRequest)){
					jsonElementResponse = CacheService.getInstance().executeCacheableRequest(jsonRequest);
				}else{
					jsonElementResponse = executeRequestLow(jsonRequest);
				}
				
				process =false;	
			}catch(StateAwareException e){									
				if(retryProvider==null){
					throwStateAwareException(e);
				}
				if(e.getOutState()==null){
					if(!retryProvider.isRetryRequired(e.getMessage())){
						throwStateAwareException(e);
					}
				}else{
					if(e.getOutState() != retryProvider.getFinalState()){											
						throwStateAwareException(e);
					}else{
						jsonElementResponse = e.getJsonElementResponse();
						process =false;
					}
				}
			}		
		}
		return jsonElementResponse;
	}
	
	/**
	 * login clears the ticket and gets a new one, which is then written into the stored request.
	 * The replay goes through executeCommand, so the profile, cache and retry rules apply again.
	 */
	private JsonElement reloginAndRepeatLastCommand() throws FOConnectException, FOExecuteException {
		login(userName, password,language);
		
		FOUtil.updateTicketOnRequest(lastNotLoginRequest, this.ticket);
		
		return executeCommand(lastNotLoginRequest);
		
		}
	
	public void setAppVersion(String appVer) {
		this.appVersion = appVer;
	}
	
    public String getUserName() {
		return this.userName;
	}
	
	public String getLanguage() {
		return this.language;
	}
	
	public String getTicket() {
		return this.ticket;
	}
	
	/**
	 * Converts the transport object to JSON, runs it through the JSON overload, and lets the same
	 * object turn the reply into its response type.
	 */
	public <TResponse> TResponse executeCommand(BaseTransportData transportData) throws FOExecuteException, FOConnectException {
		
		JsonElement request;
		JsonElement response;
		request =transportData.transformToJsonObject();
		response= this.executeCommand(request);
		return transportData.getResponseFromJson(response);						
	}
	
	public JsonElement prepareJsonElementRequest(BaseTransportData transportData) {				
		return transportData.transformToJsonObject();
	}

	/**
	 * Builds the envelope {"Header": header, "Body": body}.
	 */
	static public JsonElement createRequest( JsonElement header, JsonElement body) {
		
		JsonObject jsonRequest = new JsonObject();
		jsonRequest.add("Header", header);
		jsonRequest.add("Body", body);
		return jsonRequest;
	}
	
	/**
	 * Includes the current ticket, which is null before login and right after login clears it. The
	 * default locale is written with hyphens, so en_US becomes en-US.
	 */
	public JsonElement createHeader(String command, String sign) {
		
		final JsonObject header = new JsonObject();
		header.addProperty("Command", command);
		header.addProperty("Ticket", this.ticket);
		header.addProperty("SIGN", sign);
		header.addProperty("AppVersion", this.appVersion);
		header.addProperty("locale",Locale.getDefault().toString().replace("_","-"));
		return header;
	}
	
	public void login(String userName, String password,String languageEntryValue) throws FOExecuteException, FOConnectException {
		
		// Stores the credentials for later relogins and clears the ticket, so the LOGINOPEN header
		// goes out without the old one.
		this.userName = userName;
		this.password = password;
		this.language = languageEntryValue;
		this.ticket = null;
			
		final JsonElement header = createHeader("LOGINOPEN", null);
		final JsonObject body = new JsonObject();

		final JsonObject bodyLoginParam = new JsonObject();
		bodyLoginParam.addProperty("lang", languageEntryValue);
		bodyLoginParam.addProperty("login", userName);
		bodyLoginParam.addProperty("psw", password);
		body.add("LoginParam", bodyLoginParam);
		
		final JsonElement foLoginRequest = createRequest(header, body);

		// Goes through executeCommand, so the profile is loaded first if needed; FOUtil then reads
		// the new ticket from the reply.
		final JsonElement foLoginResponse = executeCommand(foLoginRequest);

		final JsonObject jsonLoginResponse = foLoginResponse.getAsJsonObject();
		
		this.ticket = FOUtil.getTicket(jsonLoginResponse);
	}
}
