/*
 * Abstract value with a caption and a value, comparable to other values; toString shows the
 * caption.
 */
package md.qsystems.android.fointeraction.fo.domain.response.dictionary;

public abstract class DictionaryValue implements Comparable<DictionaryValue> {

    public abstract String getValue();
    public abstract String getCaption();

    public String toString() {
        return getCaption();
    }

}
