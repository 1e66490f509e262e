/*
 * Wraps a Vector that keeps objects in insertion order; add and clear refresh the public count
 * field, so reads of count need no call.
 */
package unnamed;

import java.util.Vector;

/** A growable list of objects; count always equals size(). */
public class SimpleList {

    private final Vector items;
    public int count;

    public SimpleList(int capacity) {
        items = new Vector(capacity);
    }

    public void add(Object o) {
        items.addElement(o);
        count = items.size();
    }

    public Object get(int i) {
        // Vector.elementAt throws for an index outside 0 to size() - 1.
        return items.elementAt(i);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.removeAllElements();
        count = 0;
    }
}
