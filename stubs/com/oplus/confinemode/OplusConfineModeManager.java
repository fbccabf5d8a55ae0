// Stand-in for the vendor system service com.oplus.confinemode.OplusConfineModeManager (confine
// mode: only permitted apps may run), which no registry serves. It keeps the modes that are on and
// their permit lists.
package com.oplus.confinemode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OplusConfineModeManager {

    private static final OplusConfineModeManager INSTANCE = new OplusConfineModeManager();

    private final Set<Integer> modesOn = new HashSet<>();
    /** mode -> (list type -> permitted packages) */
    private final Map<Integer, Map<Integer, List<String>>> permitLists = new HashMap<>();

    public static OplusConfineModeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfineMode(int mode, boolean on) {
        if (on) {
            modesOn.add(mode);
        } else {
            modesOn.remove(mode);
        }
    }

    /**
     * Sets the list of the given type for mode; a null list clears every list of the mode.
     * What the last argument means is not known here; it is not kept.
     */
    public synchronized void setPermitList(int mode, int type, List<String> list, boolean flag) {
        if (list == null) {
            permitLists.remove(mode);
            return;
        }
        Map<Integer, List<String>> lists = permitLists.get(mode);
        if (lists == null) {
            lists = new HashMap<>();
            permitLists.put(mode, lists);
        }
        lists.put(type, new ArrayList<>(list));
    }

    public synchronized boolean isConfineMode(int mode) {
        return modesOn.contains(mode);
    }

    /** The list of the given type for mode, or null when none is set. */
    public synchronized List<String> getPermitList(int mode, int type) {
        Map<Integer, List<String>> lists = permitLists.get(mode);
        return lists == null ? null : lists.get(type);
    }
}
