// Stand-in for the vendor system service android.app.OplusWhiteListManager (stage protection of
// packages), which no registry serves. It keeps the protected packages of this process, each until
// its time runs out.
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusWhiteListManager {

    /** Protected package -> elapsed realtime at which its protection ends. */
    private static final Map<String, Long> PROTECTED_UNTIL = new HashMap<>();

    private final Context context;

    public OplusWhiteListManager(Context context) {
        this.context = context;
    }

    /** The protect entries of pkg still in force; this stand-in keeps one kind of entry for any type. */
    public List<String> getStageProtectListFromPkg(String pkg, int type) {
        List<String> list = new ArrayList<>();
        synchronized (PROTECTED_UNTIL) {
            Long until = PROTECTED_UNTIL.get(pkg);
            if (until != null && until > SystemClock.elapsedRealtime()) {
                list.add(pkg);
            }
        }
        return list;
    }

    public void removeStageProtectInfo(String pkg) {
        synchronized (PROTECTED_UNTIL) {
            PROTECTED_UNTIL.remove(pkg);
        }
    }

    /** Protects pkg for timeoutMillis from now. */
    public void addStageProtectInfo(String pkg, long timeoutMillis) {
        synchronized (PROTECTED_UNTIL) {
            PROTECTED_UNTIL.put(pkg, SystemClock.elapsedRealtime() + timeoutMillis);
        }
    }
}
