/*
 * Listable item whose title is its name; its comparator sorts any Listable by title.
 */
package md.qsystems.android.fointeraction.domain;

import java.util.Comparator;

public class Product implements Listable {
	
	public static final Comparator<Listable> TITLE_COMPARATOR= new Comparator<Listable>() {

		@Override
		public int compare(Listable lhs, Listable rhs) {
			String titleLHS = lhs.getTitle();
			String titleNameRHS = rhs.getTitle();
			// Uses String.compareTo, so the order is case-sensitive and lexicographic, and a null
			// title on either side throws NullPointerException.
			return  titleLHS.compareTo(titleNameRHS);
		}
	};
	
	private String name;
	private String guid;
	private String type;
	private int imageResourceID;
	private String description;
	private Double debtAmount;
	private String currency;
	
	@Override
	public String getTitle() {
		return this.name;
	}

	@Override
	public String toString() {
		return "Product [name=" + name + ", guid=" + guid + ", type=" + type
				+ ", imageResourceID=" + imageResourceID + ", description="
				+ description + ", debtAmount=" + debtAmount + ", currency="
				+ currency + "]";
	}
	
	

}
