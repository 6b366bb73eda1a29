/*
 * Lazily creates one cache helper that makes an appCache folder under the app's cache directory
 * and logs what it holds. Its constructor stores the given context in MainApp.context before
 * initializeCacheDirectory reads it, and the folder is made before printCacheInfo lists it.
 */
package md.qsystems.android.cacheservice.service;

import android.content.Context;
import android.util.Log;

import java.io.File;

import md.qsystems.android.cacheservice.main.MainApp;

public class CacheServiceImpl {

	private File cacheDirectory;
	private static CacheServiceImpl instance = null;
	
	private static final String TAG = CacheServiceImpl.class.getName();

	/**
	 * Returns true only when this call created the folder; an existing folder or a failed mkdirs
	 * gives false, and initialize ignores the result either way.
	 */
	private boolean initializeCacheDirectory() {
		boolean isSuccess = false;
		cacheDirectory = new File(MainApp.context.getCacheDir() + File.separator + "appCache");
		if (!cacheDirectory.exists()) {
			isSuccess = cacheDirectory.mkdirs();
		}
		printCacheInfo(false);
		return isSuccess;
	}

	private void initialize(){
		initializeCacheDirectory();
	}
	
	private CacheServiceImpl() {

	}

	private CacheServiceImpl(Context context){
		// Replaces the application-wide context, and this must happen before initialize reads it.
		MainApp.context = context;
		initialize();
	}

	/**
	 * Only the first call uses its context; later calls return the existing instance and ignore
	 * the argument.
	 */
	public static CacheServiceImpl getInstance(Context context) {
		if (instance == null) {
			instance = new CacheServiceImpl(context);
		}
		return instance;
	}

	/**
	 * Logs a listing of the cache files and their sizes. Only direct children are counted, and
	 * sizes use integer division, so 1500 bytes shows as 1 KB.
	 */
	public void printCacheInfo(boolean detail) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n*********************** CACHE *********************************");
		sb.append("\nPath: " + cacheDirectory + "\n");
		long cacheDirectoryLength = 0;
		int filesAmount = 0;
		// listFiles returns null if the folder is missing or unreadable, and the counts then stay
		// at zero.
		File[] files = cacheDirectory.listFiles();
		if (files != null) {
			filesAmount = files.length;
			for (int i = 0; i < files.length; i++) {
				File currentFile = files[i];
				String currentFileName = currentFile.getName();
				long currentLength = currentFile.length();
				cacheDirectoryLength += currentLength;
				sb.append("\n" + currentFileName + " - " + currentLength + " bytes (" + (currentLength / 1024) + " KB)");
				
			}
		}
		
		sb.append("\n\nTotal files : " + filesAmount +
				  ". Total size : " + cacheDirectoryLength + " bytes (" + (cacheDirectoryLength / 1024) + " KB)");
		sb.append("\n***************************************************************\n\n");
		
		// Without detail, the full listing built above is discarded and only the path, file count
		// and total size are logged, so 3 files totalling 2048 bytes show as 2 KB.
		if(detail == false){
			sb.setLength(0);
			sb.append(
				"\nCURRENT CACHE SUMMARY INFO :" +  "\n" +
				"Path: " + cacheDirectory + "\n" +
				"Total files : " + filesAmount +
				". Total size : " + cacheDirectoryLength + " bytes (" + (cacheDirectoryLength / 1024) + " KB)\n\n");
		}
		Log.d(TAG, sb.toString());
			
	}


}
