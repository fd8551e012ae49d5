/*
 * Keeps bill listeners behind weak references, so registering here does not keep a listener alive,
 * and sends one validation outcome to every listener that is still reachable.
 */
package com.garrino.gak.entities.inApp.internal.billing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class BillListenerManager {
    /**
     * Cleared references are never pruned: they stay in the list and are skipped during searching
     * and notification.
     */
    ArrayList<WeakReference<BillListener>> billListeners = new ArrayList<>();

    private static final int NOT_IN_LIST = -1;

    public void add(BillListener listener) {
        if (getPosition(listener) == NOT_IN_LIST) {
            billListeners.add(new WeakReference<>(listener));
        }
    }

    public void remove(BillListener listener) {
        int pos = getPosition(listener);
        if (pos != NOT_IN_LIST) {
            billListeners.remove(pos);
        }
    }

    /**
     * Linear search that compares only live referents using equals. Returns the first matching
     * index, or -1, so add skips duplicates and removing an unknown listener does nothing.
     */
    private int getPosition(BillListener sessionListener) {
        int pos;
        for (pos = 0; pos < billListeners.size(); pos++) {
            BillListener listener = billListeners.get(pos).get();
            if (listener != null) {
                if (listener.equals(sessionListener)) {
                    return pos;
                }
            }
        }
        return NOT_IN_LIST;
    }


    public void onBillNotValidated() {
        for (WeakReference<BillListener> listenerRef : billListeners) {
            BillListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBillValidationResult(false);
            }
        }
    }

    public void onBillValidated() {
        for (WeakReference<BillListener> listenerRef : billListeners) {
            BillListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBillValidationResult(true);
            }
        }
    }
}
