/*
 * Dictionary entry with caption, value and parent fields; getValue and getCaption map to
 * EntryValue and EntryCaption. It offers two orderings that run opposite ways:
 * ENTRY_VALUE_COMPARATOR sorts by value ascending, while compareTo sorts descending.
 */
package md.qsystems.android.fointeraction.fo.domain.response.dictionary;

import java.util.Comparator;

public class DictionaryEntry extends DictionaryValue {
    private String EntryCaption = null;
    private String EntryCaption2 = null;
    private String EntryValue = null;
    private String ParentEntryGUID = null;
    private String ParentCode = null;
    private String HasStates = null;

    public static final Comparator<DictionaryEntry> ENTRY_VALUE_COMPARATOR = new Comparator<DictionaryEntry>() {
        @Override
        public int compare(DictionaryEntry lhs, DictionaryEntry rhs) {
            String entryValueLHS = lhs.getEntryValue();
            String entryValueRHS = rhs.getEntryValue();

            // Ascending by EntryValue; both entries must have a non-null EntryValue.
            return  entryValueLHS.compareTo(entryValueRHS);
        }
    };

    public String getEntryCaption() {
        return EntryCaption;
    }

    public void setEntryCaption(String entryCaption) {
        EntryCaption = entryCaption;
    }

    public String getEntryValue() {
        return EntryValue;
    }

    public String toString() {
        return EntryCaption;
    }

    @Override
    public int compareTo(DictionaryValue another) {
        // Stays -1 when another is null, of another class, or either value is null, so this entry
        // is placed first in those cases.
        int result = -1;
        if(another != null && another.getClass() == this.getClass()) {
            DictionaryEntry tmp = (DictionaryEntry) another;
            if(EntryValue != null && tmp.getEntryValue() !=null) {
                // The argument is compared against this, giving descending order: for values a and
                // b, entry a compared to entry b returns b.compareTo(a), which is 1, so a sorts
                // after b.
                return   tmp.getEntryValue().compareTo(EntryValue);
            }
        }
        return result;
    }

    @Override
    public String getValue() {
        return EntryValue;
    }

    @Override
    public String getCaption() {
        return EntryCaption;
    }
}
