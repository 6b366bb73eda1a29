/*
 * An ArrayAdapter that renders NotificationData items as list rows. getView reuses recycled rows
 * and keeps their child views in a NotificationDataHolder stored as the view tag. It then fills in
 * the document code, date, VIN and location, and styles the row by read state: unread rows are
 * bold and show the icon, read rows are normal with the icon hidden.
 */
package md.gov.mai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import md.gov.mai.R;
import md.gov.mai.model.NotificationData;
import md.qsystems.android.fointeraction.util.DateUtil;

public class NotificationDataArrayAdapter extends ArrayAdapter<NotificationData> {

    private static final String TAG = NotificationDataArrayAdapter.class.getName();

    /**
     * Used for string resource lookups in getView; inflation uses getContext().
     */
    private Context context;
    /**
     * The same layout id given to the superclass; getView inflates it itself.
     */
    private int layoutResourceId;

    public NotificationDataArrayAdapter(Context context, List<NotificationData> notificationDataList) {
        super(context, R.layout.notification_data_list_item_widget, notificationDataList);
        this.context = context;
        this.layoutResourceId = R.layout.notification_data_list_item_widget;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View notificationDataView = convertView;
        NotificationDataHolder notificationDataHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once. Recycled rows bring their holder in the tag, so
        // findViewById is not called again.
        if (notificationDataView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to the list to add the row.
            notificationDataView = inflater.inflate( layoutResourceId, parent, false);

            notificationDataHolder = new NotificationDataHolder();
            notificationDataHolder.textView_documentCode = (TextView) notificationDataView.findViewById(R.id.textView_documentCode);
            notificationDataHolder.textView_notification_date = (TextView) notificationDataView.findViewById(R.id.textView_notification_date);
            notificationDataHolder.textView_vin = (TextView) notificationDataView.findViewById(R.id.textView_vin);
            notificationDataHolder.imageViewIcon = (ImageView) notificationDataView.findViewById(R.id.imageViewIcon);
            notificationDataHolder.textView_location = (TextView) notificationDataView.findViewById(R.id.textView_location);

            notificationDataView.setTag(notificationDataHolder);

        } else {
            notificationDataHolder = (NotificationDataHolder) notificationDataView.getTag();
        }

        final NotificationData notificationData = this.getItem(position);

        // For a null item, the row is returned without changes.
        if (notificationData != null) {

            // Puts "#" before the document code; for example, code 123 shows as "#123".
            notificationDataHolder.textView_documentCode.setText(
                    new StringBuilder("#").append(notificationData.getDocumentCode()).toString());

            Date notificationDate = notificationData.getNotificationDate();
            String notificationDateAsString = DateUtil.getDateAsString(notificationDate);
            notificationDataHolder.textView_notification_date.setText(notificationDateAsString);

            // The label is the vin string resource plus a colon, with no space before the value.
            String vinCodePrefix = context.getString(R.string.vin) + ":";
            notificationDataHolder.textView_vin.setText(new StringBuilder(vinCodePrefix).append(notificationData.getVehicleVinCode()).toString());

            // Strips the "Localitate: " prefix, including its trailing space; getLocation must not
            // return null.
            notificationDataHolder.textView_location.setText(notificationData.getLocation().replace("Localitate: ", ""));

            // Both branches set every styled view, because a recycled row keeps the typeface and
            // icon visibility of the item it showed before.
            if (notificationData.isRead()){
                notificationDataHolder.textView_documentCode.setTypeface(null, Typeface.NORMAL);
                notificationDataHolder.textView_notification_date.setTypeface(null, Typeface.NORMAL);
                notificationDataHolder.textView_vin.setTypeface(null, Typeface.NORMAL);
                notificationDataHolder.imageViewIcon.setVisibility(View.GONE);
                notificationDataHolder.textView_location.setTypeface(null, Typeface.NORMAL);
            }else {
                notificationDataHolder.textView_documentCode.setTypeface(null, Typeface.BOLD);
                notificationDataHolder.textView_notification_date.setTypeface(null, Typeface.BOLD);
                notificationDataHolder.textView_vin.setTypeface(null, Typeface.BOLD);
                notificationDataHolder.imageViewIcon.setVisibility(View.VISIBLE);
                notificationDataHolder.textView_location.setTypeface(null, Typeface.BOLD);
            }
        }

        return notificationDataView;
    }

    /**
     * Holds a row's child views so they are looked up only once per inflated row.
     */
    private static class NotificationDataHolder {
        private TextView textView_notification_date;
        private TextView textView_vin;
        private TextView textView_documentCode;
        private ImageView imageViewIcon;
        private TextView textView_location;
    }

}
