/*
 * Declares one callback, create, which is handed a SwipeMenu.
 */
package com.albevia.budiu.framework.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
