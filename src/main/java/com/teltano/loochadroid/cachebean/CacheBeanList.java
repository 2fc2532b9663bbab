/*
 * Keeps a list of cache items that is only created on first use, built from server entities. add
 * appends one ready-made item and refuses it when an equal item, by the item's equals, is already
 * present. addAll has the subclass's createItem make a fresh item for each entity and keeps it
 * only when loadFrom reports success, with no duplicate check. getItem and size treat a list that
 * was never created as empty.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class CacheBeanList<T extends ServerEntity<String>, E extends Cacheable<T>> implements Serializable {
    private List<E> items;

    public List<E> getItems() {
        return items;
    }

    public E getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * @return {0} when items is null
     */
    public int size() {
        return items == null ? 0 : items.size();
    }

    /**
     * @return true for success, false for duplicate
     */
    public boolean add(E item) {
        if (items == null) {
            items = new ArrayList<E>();
        }
        if (!items.contains(item)) {
            items.add(item);
            return true;
        }
        return false;
    }

    public void addAll(List<T> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        for (T s : list) {
            E element = createItem();
            if (element.loadFrom(s)) {
                items.add(element);
            }
        }
    }

    public abstract E createItem();
}
