/*
 * Persists lists of any object type as JSON strings in RegistryUtil, one entry per runtime class
 * under the class name plus "_ITEMS". getItemList parses that entry back with the item's class,
 * while addItem and removeItem read the list, change it and write it back. saveCollection takes
 * the key from the first non-null element, so callers pass any instance, even a blank one, just to
 * select the key.
 */
package md.gov.mai.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.RegistryUtil;

public class AnyPersistService {
	@SuppressWarnings("unused")
	private static final String TAG = AnyPersistService.class.getName();

	private static <T> String getKey(T item) {
		String key = new StringBuilder()
				.append(item.getClass().getName()).append("_ITEMS").toString();
		return key;
	}

	public static <T> void addItem(T item) {
		ArrayList<T> items = getItemList(item);
		items.add(item);
		saveCollection(items);
	}

	/**
	 * An empty list can only clear its entry when a class is passed, as there is no element to
	 * derive the key from: saveCollection(empty, InformNotification.class) removes that entry,
	 * while saveCollection(empty) changes nothing.
	 */
	public static <T> void saveCollection(ArrayList<T> collection,
			Class<?>... classes) {
		int size = collection.size();
		if (size == 0) {
			if (classes.length > 0) {
				String key = new StringBuilder().append(classes[0].getName())
						.append("_ITEMS").toString();
				RegistryUtil.removeKey(key);
			}
			return;
		}
		Type collectionType = new TypeToken<Collection<T>>() {
		}.getType();
		String collectionStr = FOTransportService.gson.toJson(collection,
				collectionType);
		// The key comes from the first non-null element; a list holding only nulls is serialised
		// but never written.
		T item = null;
		for (int pos = 0; pos < size; pos++) {
			item = collection.get(pos);
			if (item != null) {
				break;
			}
		}
		if (item != null) {
			RegistryUtil.setString(getKey(item), collectionStr);
		}
	}

	public static <T> boolean hasItems(T t) {
		String key = new StringBuilder().append(t.getClass().getName())
				.append("_ITEMS").toString();
		return RegistryUtil.contains(key);
	}

	/**
	 * Each element is rebuilt with the template's runtime class; with no stored entry an empty
	 * list is returned, never null.
	 */
	public static <T> ArrayList<T> getItemList(T t) {
		String collectionString = RegistryUtil.getString(new StringBuilder()
				.append(t.getClass().getName()).append("_ITEMS").toString(),
				null);
		ArrayList<T> itemCollection = new ArrayList<T>();
		if (collectionString != null) {
			JsonElement itemCollectionElement = FOTransportService.jsonParser
					.parse(collectionString);
			JsonArray itemArray = itemCollectionElement.getAsJsonArray();
			for (JsonElement element : itemArray) {
				@SuppressWarnings("unchecked")
				T deserialized = (T) FOTransportService.gson.fromJson(element,
						t.getClass());
				itemCollection.add(deserialized);
			}
		}
		return itemCollection;
	}

	public static <T> void deleteCollection(T t) {
		RegistryUtil.removeKey(new StringBuilder().append(t.getClass()
				.getName()).append("_ITEMS").toString());
	}

	/**
	 * Matching relies on the type's equals; when the last item goes, the whole entry is deleted
	 * instead of saving an empty list.
	 */
	public static <T> void removeItem(T item) {
		ArrayList<T> items = getItemList(item);
		if (items.contains(item)) {
			if (items.remove(item)) {
				if (items.size() > 0) {
					saveCollection(items);
				} else {
					deleteCollection(item);
				}
			}
		}
	}

}
