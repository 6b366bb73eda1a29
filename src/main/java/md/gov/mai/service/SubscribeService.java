/*
 * Sends the locally stored notification subscriptions to the remote service, then updates the
 * stored last-notification date. syncSubscribes checks connectivity and gets the cloud messaging
 * id. It turns every stored NotificationSubscribe into a FacturaKey through
 * subscribesToFacturaKeys and sends them in one KeyListSaveRequest, logging in first if the shared
 * transport has no ticket.
 */
package md.gov.mai.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import md.gov.mai.R;
import md.gov.mai.exception.CloudIdException;
import md.gov.mai.exception.NoNetworkException;
import md.gov.mai.gcm.RegisterGCM;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.main.MainApp;
import md.qsystems.android.fointeraction.domain.TransferDetailHeader;
import md.qsystems.android.fointeraction.domain.factura.FacturaKey;
import md.qsystems.android.fointeraction.domain.factura.KeyListSaveRequest;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.AndroidUtil;

public class SubscribeService {

    private static final String TAG = SubscribeService.class.getName();

    /**
     * Builds one key per subscription, in list order, each with the same mobileNum, the provider's
     * GUID and the owner key; an empty list gives an empty list. syncSubscribes passes the cloud
     * id as mobileNum.
     */
    public static ArrayList<FacturaKey> subscribesToFacturaKeys(List<NotificationSubscribe> subscribes,  String mobileNum) {
        ArrayList<FacturaKey> keys = new ArrayList<>();
        for (NotificationSubscribe subscribe : subscribes) {
            FacturaKey key = new FacturaKey();
            key.setMobileNum(mobileNum);
            key.setOrganisationGuid(subscribe.getProvider().getGUID());
            key.setOwnerKey(subscribe.getOwnerKey());
            keys.add(key);
        }
        return keys;
    }

    public static void syncSubscribes(Context context) throws NoNetworkException, CloudIdException, FOConnectException, FOExecuteException {

        // An offline device fails fast with FOConnectException, before any id lookup or request.
        if (!AndroidUtil.isOnline(context)) {
            throw new FOConnectException();
        }

        String gcmId = RegisterGCM.getCloudId(context);

        // The whole stored set is sent, so the server gets the full current list.
        ArrayList<NotificationSubscribe> subscribes = AnyPersistService.getItemList(new NotificationSubscribe());
        ArrayList<FacturaKey> keys = SubscribeService.subscribesToFacturaKeys(subscribes, gcmId);

        KeyListSaveRequest keyListSaveRequest = new KeyListSaveRequest(gcmId , keys);

        // Logs in only when there is no ticket, using credentials from string resources and a
        // fixed locale; an existing ticket is reused.
        if (FOTransportService.getInstance().getTicket() == null) {
            FOTransportService.getInstance().login(
                    context.getString(R.string.common_login_value),
                    context.getString(R.string.common_pswd_value),
                    "en-US"
            );
        }

        TransferDetailHeader transferDetailHeader = FOTransportService.getInstance().executeCommand(keyListSaveRequest);

        if (!MainApp.isUsedOnce()) {
            MainApp.markUsedOnce();
        }

        // With subscriptions stored, an unset date is seeded from the reply's creation date and an
        // existing date is kept; with none stored, the date is cleared.
        if (AnyPersistService.hasItems(new NotificationSubscribe())) {
            Date lastNotificationDate = NotificationsSyncModule.getLastNotificationDate();
            if (lastNotificationDate == null) {
                Date createDate = transferDetailHeader.getCreateDate();
                NotificationsSyncModule.setLastNotificationDate(createDate);
            }
        } else {
            NotificationsSyncModule.setLastNotificationDate(null);
        }
    }
}
