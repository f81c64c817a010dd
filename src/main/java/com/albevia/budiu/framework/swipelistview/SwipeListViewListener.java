/*
 * Declares the callbacks a swipe list sends to its listener, each keyed by item position where one
 * applies. onChangeSwipeMode is the only method that returns a value, an int chosen for the given
 * position.
 */
package com.albevia.budiu.framework.swipelistview;

public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onFirstListItem();

    void onLastListItem();

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

}
