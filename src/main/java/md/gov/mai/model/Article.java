/*
 * Read-only record of one article cited in a notification: name, chapter, amount range and points;
 * with no setters, values arrive through Gson when the containing NotificationData is read back.
 */
package md.gov.mai.model;

public class Article {
	
	/**
	 * Capitalised field names serve as the JSON keys Gson reads.
	 */
	private String ArticleName;
	private String ArticleChapterName;
	private String ArticleChapterDescription;
	private double AmountMin;
	private double AmountMax;
	private int Points;
	
	public String getArticleName() {
		return ArticleName;
	}
	public String getArticleChapterDescription() {
		return ArticleChapterDescription;
	}
	public double getAmountMin() {
		return AmountMin;
	}
	public double getAmountMax() {
		return AmountMax;
	}
	public int getPoints() {
		return Points;
	}
	@Override
	public String toString() {
		return "Article [ArticleName=" + ArticleName + ", ArticleChapterName="
				+ ArticleChapterName + ", ArticleChapterDescription="
				+ ArticleChapterDescription + ", AmountMin=" + AmountMin
				+ ", AmountMax=" + AmountMax + ", Points=" + Points + "]";
	}
	
}
