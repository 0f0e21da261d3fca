/*
 * Lays its children out as equal-size pages in one horizontal row and shows one page at a time by
 * scrolling its own content. Moving between pages is an animated scroll driven by the Scroller,
 * and the layout itself does not change.
 */
package com.soldaria.advert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as full-size pages side by side; {@link #snapToScreen(int)}
 * moves to another page.
 */
public class AdvertsViewSwitcher extends ViewGroup {

	private final Scroller scroller;
	private int currentScreen;

	public AdvertsViewSwitcher(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-applies the scroll after each layout, so the current page stays aligned when the
		// width changes.
		scrollTo(currentScreen * width, 0);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void snapToScreen(int screen) {
		// Clamps the page number to the existing pages. With no children the upper bound is -1, so
		// the result is 0. The scroll lasts 2 ms per pixel: at width 480, going from page 0 to
		// page 2 gives dx 960 and 1920 ms.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = currentScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
