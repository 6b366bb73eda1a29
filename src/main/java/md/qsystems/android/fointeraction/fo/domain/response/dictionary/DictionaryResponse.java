/*
 * Response carrying a list of dictionary entries plus old and new last-update counters, on top of
 * the inherited Code and Text. toString prints all of these, showing each entry by its caption
 * through the list's own toString.
 */
package md.qsystems.android.fointeraction.fo.domain.response.dictionary;

import java.util.List;

import md.qsystems.android.fointeraction.fo.domain.response.JSONResponse;

public class DictionaryResponse extends JSONResponse {

    private int oldLastUpdate;
    private int newLastUpdate;
    private List<DictionaryEntry> entryList;

    public void setOldLastUpdate(int oldLastUpdate) {
        this.oldLastUpdate = oldLastUpdate;
    }

    public void setNewLastUpdate(int newLastUpdate) {
        this.newLastUpdate = newLastUpdate;
    }

    public List<DictionaryEntry> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<DictionaryEntry> entryList) {
        // The list is stored by reference, so later changes by the caller show through
        // getEntryList.
        this.entryList = entryList;
    }

    @Override
    public String toString() {
        return "DictionaryResponse [Code=" + Code + ", Text=" + Text + ", oldLastUpdate=" + oldLastUpdate + ", newLastUpdate=" + newLastUpdate + ", entryList=" + entryList + "]";
    }
}
