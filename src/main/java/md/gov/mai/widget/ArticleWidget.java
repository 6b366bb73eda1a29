/*
 * A view that shows one Article through data binding. The constructor fills four public
 * StringObservable fields from the article, then inflates the article_widget layout and binds it
 * to this object, so the values are in place when binding finishes.
 */
package md.gov.mai.widget;

import android.content.Context;
import android.widget.LinearLayout;

import minezo.binding.Binder;
import minezo.binding.observables.StringObservable;

import md.gov.mai.R;
import md.gov.mai.model.Article;
import md.qsystems.android.binding.widget.BindableWidgetHelper;
import md.qsystems.racommon.utils.CommonSettings;
import md.qsystems.racommon.utils.StringUtil;

public class ArticleWidget extends LinearLayout {

    private static final String TAG = ArticleWidget.class.getName();
    private Context context;
    private Binder.InflateResult inflateResult;

    public StringObservable articleName = new StringObservable();
    public StringObservable articleDescription = new StringObservable();
    public StringObservable articlePoint = new StringObservable();
    public StringObservable articleAmount = new StringObservable();


    public ArticleWidget(Context context, Article article) {
        super(context);
        this.initialize(context, article);
    }

    /**
     * loadLayout inflates into this LinearLayout, and finishBinding binds the layout to this
     * widget's public fields; context must already be set, which initialize does first.
     */
    private void inflate() {
        this.inflateResult = BindableWidgetHelper.loadLayout(
                context,
                R.layout.article_widget,
                this);
        BindableWidgetHelper.finishBinding(
                this.inflateResult,
                context,
                this);
    }

    private void initialize(Context context, Article article) {
        this.context = context;
        this.articleName.set(article.getArticleName());
        this.articleDescription.set(article.getArticleChapterDescription());
        this.articlePoint.set(Integer.toString(article.getPoints()));
        // Shows the amount as a range, minimum to maximum, each formatted with the national
        // currency code and joined by " - ".
        String amount = StringUtil.getAmountAndCurrency(article.getAmountMin(), CommonSettings.getNationalCurrencyISOCode())
                + " - " + StringUtil.getAmountAndCurrency(article.getAmountMax(), CommonSettings.getNationalCurrencyISOCode());
        this.articleAmount.set(amount);
        this.inflate();
    }
}
