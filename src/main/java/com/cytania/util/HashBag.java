package com.cytania.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps each key to a list of values, in the order they were put.
 */
@SuppressWarnings("unchecked")
public class HashBag {
    private Hashtable table = new Hashtable();
    private int size;

    /**
     * Appends value to the values of key.
     */
    public void put(Object key, Object value) {
        Vector v = (Vector) table.get(key);
        if (v == null) {
            v = new Vector();
            table.put(key, v);
        }
        v.addElement(value);
        size++;
    }

    /**
     * Removes one value of key.
     */
    public boolean remove(Object key, Object value) {
        Vector v = (Vector) table.get(key);
        if (v == null || !v.removeElement(value)) {
            return false;
        }
        if (v.isEmpty()) {
            table.remove(key);
        }
        size--;
        return true;
    }

    /**
     * Returns the i-th value of key, or null.
     */
    public Object get(Object key, int i) {
        Vector v = (Vector) table.get(key);
        return v == null || i >= v.size() ? null : v.elementAt(i);
    }

    public int getCount(Object key) {
        Vector v = (Vector) table.get(key);
        return v == null ? 0 : v.size();
    }

    public Enumeration keys() {
        return table.keys();
    }

    /**
     * True if any key has value.
     */
    public boolean contains(Object value) {
        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            if (((Vector) e.nextElement()).contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number of values under all keys.
     */
    public int size() {
        return size;
    }
}
