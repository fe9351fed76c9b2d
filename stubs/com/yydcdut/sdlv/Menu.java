/*
 * Stand-in for the slide-and-drag list's row menu, a library that no registry here serves: the
 * buttons a row shows when it is slid open.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    private boolean slideOver;
    private int viewType;
    List<MenuItem> items = new ArrayList<>();

    public Menu(boolean slideOver, int viewType) {
        this.slideOver = slideOver;
        this.viewType = viewType;
    }

    public void addItem(MenuItem menuItem) {
        items.add(menuItem);
    }

    /**
     * The buttons shown by a slide in this direction, in the order they were added.
     */
    List<MenuItem> itemsFor(int direction) {
        List<MenuItem> result = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.direction == direction) result.add(item);
        }
        return result;
    }
}
