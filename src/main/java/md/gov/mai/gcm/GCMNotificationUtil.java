/*
 * Keeps two process-wide lists, notification data and clicked indices, and fills each from a JSON
 * string in the registry the first time the class is used. Each loader parses the stored text with
 * the shared parser and converts it with the shared Gson instance. getNotificationManager only
 * looks up the system notification service for the given context.
 */
package md.gov.mai.gcm;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import md.gov.mai.model.NotificationData;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.JSONUtil;
import md.qsystems.racommon.utils.RegistryUtil;

public class GCMNotificationUtil {

    /**
     * Starts empty so the list is never null when nothing was stored.
     */
    private static List<NotificationData> gcmNotificationMessageList = new ArrayList<NotificationData>();
    private static List<Integer> clickedGCMNotificationMessageIndexList = new ArrayList<Integer>();
    private static final String TAG = GCMNotificationUtil.class.getName();

    static {
        // The static block runs once, when the class is first loaded, so registry changes made
        // later are not picked up unless a loader runs again.
        loadGCMNotificationMessageListFromRegistry();
        loadClickedGCMNotificationMessageFromRegistry();
    }

    private static List<NotificationData> loadGCMNotificationMessageListFromRegistry() {
        String gcmNotificationMessageListAsString = RegistryUtil.getString("gcmNotificationMessageList");
        // Whitespace-only text is treated like a missing key, so a stored "  " leaves the empty
        // list in place.
        if (gcmNotificationMessageListAsString != null && !gcmNotificationMessageListAsString.trim().isEmpty()) {
            JsonElement gcmNotificationMessageListAsJson = FOTransportService.jsonParser.parse(gcmNotificationMessageListAsString);

            Type gcmNotificationCollection = new TypeToken<Collection<NotificationData>>() {
            }.getType();
            // Gson builds an ArrayList for a Collection type, which is why the cast to List holds.
            gcmNotificationMessageList = (List<NotificationData>) JSONUtil.gsonFO.fromJson(gcmNotificationMessageListAsJson, gcmNotificationCollection);
        }
        return gcmNotificationMessageList;
    }

    private static List<Integer> loadClickedGCMNotificationMessageFromRegistry() {
        String runTimeClickedIndexListJsonAsString = RegistryUtil.getString("clicked_gcmNotificationMessageList");
        if (runTimeClickedIndexListJsonAsString != null && !runTimeClickedIndexListJsonAsString.trim().isEmpty()) {
            JsonElement runTimeClickedIndexListJsonAsJson = FOTransportService.jsonParser.parse(runTimeClickedIndexListJsonAsString);

            Type clickedIndexCollection = new TypeToken<Collection<Integer>>() {
            }.getType();
            // Same scheme as the message list, but the stored JSON is an array of integers.
            clickedGCMNotificationMessageIndexList = (List<Integer>) JSONUtil.gsonFO.fromJson(runTimeClickedIndexListJsonAsJson, clickedIndexCollection);
        }
        return clickedGCMNotificationMessageIndexList;
    }

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }
}
