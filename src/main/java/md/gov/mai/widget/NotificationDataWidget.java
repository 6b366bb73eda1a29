/*
 * A detail view of one NotificationData, built with data binding in the same way as ArticleWidget.
 * initialize fills the observable fields and inflates notification_data_widget. It then hides the
 * violation-date and additional-message sections when they have nothing to show, and adds one
 * ArticleWidget per article. The steps that call findViewById come after inflate, because the
 * containers exist only once the layout is loaded.
 */
package md.gov.mai.widget;

import android.content.Context;
import android.widget.LinearLayout;

import minezo.binding.Binder;
import minezo.binding.observables.StringObservable;

import md.gov.mai.R;
import md.gov.mai.model.Article;
import md.gov.mai.model.NotificationData;
import md.qsystems.android.binding.widget.BindableWidgetHelper;
import md.qsystems.racommon.utils.DateUtil;

public class NotificationDataWidget extends LinearLayout {

    private static final String TAG = NotificationDataWidget.class.getName();
    private Context context;
    private Binder.InflateResult inflateResult;

    public StringObservable vehicleVinCode = new StringObservable();
    public StringObservable location = new StringObservable();
    public StringObservable additionalData = new StringObservable();
    public StringObservable documentCode = new StringObservable();
    public StringObservable notificationDate = new StringObservable();
    public StringObservable violationDate = new StringObservable();

    private LinearLayout articlesContainer;

    public NotificationDataWidget(Context context, NotificationData notificationData) {
        super(context);
        this.initialize(context, notificationData);
    }

    private void inflate() {
        this.inflateResult = BindableWidgetHelper.loadLayout(
                context,
                R.layout.notification_data_widget,
                this);
        BindableWidgetHelper.finishBinding(
                this.inflateResult,
                context,
                this);
    }

    private void initialize(Context context, NotificationData notificationData) {
        this.context = context;
        this.vehicleVinCode.set(notificationData.getVehicleVinCode());
        // Replaces the "Localitate:" prefix with the localized label; the space after the colon
        // stays, so "Localitate: X" gives the label, then ": ", then " X".
        this.location.set(context.getString(R.string.location) + ": " + notificationData.getLocation().replace("Localitate:", ""));

        String notificationDateAsString = DateUtil.getDateCustomerAsString(notificationData.getNotificationDate());
        this.notificationDate.set(notificationDateAsString);
        // The document code is shown after "# ", with a space, unlike the list row.
        this.documentCode.set("# " + notificationData.getDocumentCode());

        this.inflate();

        // A null violation date hides the whole violation-date container instead of showing empty
        // text.
        if (notificationData.getViolationDate() != null) {
            String violationDateStr = DateUtil.getDateCustomerAsString(notificationData.getViolationDate());
            this.violationDate.set(violationDateStr);
        } else {
            LinearLayout violationDateContainer = (LinearLayout) findViewById(R.id.violationDateContainer);
            violationDateContainer.setVisibility(GONE);
        }

        // A message of only whitespace hides its container, and a non-blank one is shown
        // untrimmed. A null message sets nothing and leaves the container visible.
        if (notificationData.getAdditionalMessage() != null) {
            String msg = notificationData.getAdditionalMessage().trim();
            if (msg.length() > 0) {
                this.additionalData.set(notificationData.getAdditionalMessage());
            } else {
                LinearLayout additionalContainer = (LinearLayout) findViewById(R.id.additionalContainer);
                additionalContainer.setVisibility(GONE);
            }
        }

        // Each article gets its own ArticleWidget, added in list order; getArticles must not
        // return null.
        this.articlesContainer = (LinearLayout) this.findViewById(R.id.articleContainer);
        for (Article article : notificationData.getArticles()) {
            ArticleWidget articleWidget = new ArticleWidget(context, article);
            this.articlesContainer.addView(articleWidget);
        }

    }

}
