/*
 * Keeps the full group list and a second list of only the main groups; setItemsa rebuilds both
 * together.
 */
package com.welbelix.klitron.classes;

import com.welbelix.cleverlok.Application;

import java.util.ArrayList;
import java.util.List;

public class KlitronGroupList {
    public List<KlitronGroups> items;
    public List<KlitronGroups> superitems;// main groups only

    public KlitronGroupList() {
        items = new ArrayList<KlitronGroups>();
        superitems = new ArrayList<KlitronGroups>();
    }

    public void setItemsa( List<KlitronGroups> theItems ) {
        // The clear runs on the list already held, so passing that same list in empties it before
        // it is scanned.
        clear();
        if (theItems != null) {
            // The caller's list is held by reference, so later clear() calls empty it too.
            items = theItems;
            for (KlitronGroups theitem : items) {
                if (Boolean.TRUE.equals(theitem.ismain)) {
                    superitems.add(theitem);
                    Application.userAddInfo.v = 1;
                }
            }
        }
    }

    public void clear() {
        items.clear();
        superitems.clear();
    }

    public CharSequence[] getCharSequenceSuperNames( ) {
        List<CharSequence> nameslist = new ArrayList<CharSequence>();
        for(KlitronGroups theitem : superitems) {
            if (theitem.VendorName != null)
                nameslist.add(theitem.VendorName);
        }
        // Groups with a null VendorName are skipped, so the array can be shorter than superitems.
        CharSequence[] result = nameslist.toArray(new CharSequence[nameslist.size()]);
        return result;
    }
}
