// Stand-in for the vendor system service android.os.OplusKeyEventManager (key event interceptors),
// which no registry serves. It keeps the interceptors registered in this process.
package android.os;

import android.content.Context;
import android.util.ArrayMap;
import android.view.KeyEvent;

public class OplusKeyEventManager {

    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }

    private static final OplusKeyEventManager INSTANCE = new OplusKeyEventManager();

    private final ArrayMap<String, OnKeyEventObserver> observers = new ArrayMap<>();
    private final ArrayMap<String, ArrayMap<Integer, Integer>> interceptedKeys = new ArrayMap<>();

    public static OplusKeyEventManager getInstance() {
        return INSTANCE;
    }

    /** Registers the observer under name for the key codes in keys; a name registers once. */
    public synchronized boolean registerKeyEventInterceptor(Context context, String name,
            OnKeyEventObserver observer, ArrayMap<Integer, Integer> keys) {
        if (observers.containsKey(name)) {
            return false;
        }
        observers.put(name, observer);
        interceptedKeys.put(name, new ArrayMap<>(keys));
        return true;
    }

    /** Drops the interceptor registered under name, only for the observer that registered it. */
    public synchronized boolean unregisterKeyEventInterceptor(Context context, String name,
            OnKeyEventObserver observer) {
        if (observers.get(name) != observer) {
            return false;
        }
        observers.remove(name);
        interceptedKeys.remove(name);
        return true;
    }
}
