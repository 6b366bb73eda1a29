/*
 * Serializable item with a title; Product.TITLE_COMPARATOR orders any Listable by it.
 */
package md.qsystems.android.fointeraction.domain;

import java.io.Serializable;

public interface Listable extends Serializable {
	public String getTitle();
}
