/*
 * Keeps a list of ActionListeners without duplicates, guarded by a lock the caller provides, and
 * sends each event to the listeners in the order they were added.
 */
package com.cytania.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Keeps ActionListeners and sends them events.
 */
@SuppressWarnings("unchecked")
public class ActionManager {
    private Object lock;
    private Vector listeners = new Vector();

    public ActionManager(Object lock) {
        this.lock = lock;
    }

    public void addActionListener(ActionListener l) {
        synchronized (lock) {
            // Nulls are ignored, and contains compares with equals, so a listener added twice is
            // called only once.
            if (l != null && !listeners.contains(l)) {
                listeners.addElement(l);
            }
        }
    }

    /**
     * Sends e to every listener while holding lock.
     */
    public void sendAction(Object lock, ActionEvent e) {
        synchronized (lock) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
            }
        }
    }

    public void removeAll() {
        synchronized (lock) {
            listeners.removeAllElements();
        }
    }
}
