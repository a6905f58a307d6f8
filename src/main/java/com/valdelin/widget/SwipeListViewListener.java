/*
 * Callback contract for a swipeable list view. Listeners hear when items start or finish opening
 * and closing, swipe movement, taps on an item's front or back view, multiple-choice changes,
 * dismissals, list changes, and reaching the first or last item.
 */
package com.valdelin.widget;

public interface SwipeListViewListener {

	public void onLastListItem();
	public void onFirstListItem();
	public void onOpened(int position, boolean toRight);
	public void onClosed(int position, boolean fromRight);
	public void onListChanged();
	public void onMove(int position, float x);
	public void onStartOpen(int position, int action, boolean right);
	public void onStartClose(int position, boolean right);
	public void onClickFrontView(int position);
	public void onClickBackView(int position);
    public int onChangeSwipeMode(int position);
    
	public void onChoiceChanged(int position, boolean selected);
	public void onChoiceStarted();
	public void onChoiceEnded();
	public void onDismiss(int[] reverseSortedPositions);
}
