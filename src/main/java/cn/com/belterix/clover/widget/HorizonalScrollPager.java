package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class HorizonalScrollPager extends HorizontalScrollView implements GestureDetector.OnGestureListener {

	private static final int FLING_VELOCITY = 200;
	private GestureDetector gestureScanner;
	private int pageWidth = 0;
	private int pageMargin = 0;
	/**
	 * A width of unused area for showing full pages
	 */
	private int pagerRemainderWidth = 0;
	private int activePage = 0;
	public HorizonalScrollPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPagedScroll();
	}

	public HorizonalScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPagedScroll();
	}
	public HorizonalScrollPager(Context context) {
		super(context);
		initPagedScroll();
	}

	private void initPagedScroll() {
		// We use Android Gesture Detector to detect user's Fling event
		gestureScanner = new GestureDetector(getContext(), this);

		//set the OnTouch Listener to our custom OnTouch implementation
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean specialEventUsed = false;

				specialEventUsed = gestureScanner.onTouchEvent(event);

				// A fling already scrolled to the next page, so skip snapping here.
				if (specialEventUsed){
					return true;
				}


				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// the user has finished moving the view
					int currentScrollPos = getScrollX();
					// Rounds to the nearest page: adding half a page before integer division by the
					// page step (width plus margin, as scrollToPage uses); e.g. scroll 650, width
					// 400, margin 0, remainder 0 gives (650+200)/400 = 2. pageWidth must be set
					// non-zero first or this divides by zero.
					int pageNum = ((currentScrollPos - pagerRemainderWidth) + (pageWidth / 2)) / (pageWidth + pageMargin);
					scrollToPage(pageNum);
					return true;
				}

				return specialEventUsed;
			}


		});
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	/**
	 * @return the pageWidth
	 */
	public int getPageWidth() {
		return pageWidth;
	}


	/**
	 * @param pageWidth the pageWidth to set
	 */
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}


	/**
	 * @return the pageMargin
	 */
	public int getPageMargin() {
		return pageMargin;
	}


	/**
	 * @param pageMargin the pageMargin to set
	 */
	public void setPageMargin(int pageMargin) {
		this.pageMargin = pageMargin;
	}


	/**
	 * @return the pagerRemainderWidth
	 */
	public int getPagerRemainderWidth() {
		return pagerRemainderWidth;
	}


	/**
	 * @param pagerRemainderWidth the pagerRemainderWidth to set
	 */
	public void setPagerRemainderWidth(int pagerRemainderWidth) {
		this.pagerRemainderWidth = pagerRemainderWidth;
	}

	/**
	 * Scroll to the indicated page
	 * @param page A page for scroll to
	 */
	private void scrollToPage(int page) {
		this.activePage= page;
		// The offset counts the margin between pages but ignores pagerRemainderWidth, unlike the
		// snap in onTouch.
		int offset = page * (pageWidth + pageMargin);
		this.smoothScrollTo(offset, 0);
	}

	private void scrollLeft() {
		// Kept from the first page to the last (one per card of the child row), as the scroll is.
		int page = Math.max(activePage - 1, 0);
		scrollToPage(page);
	}

	private void scrollRight() {
		int page = Math.min(activePage + 1, ((ViewGroup) getChildAt(0)).getChildCount() - 1);
		scrollToPage(page);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		 // Negative x velocity is a swipe to the left, which moves to the next page.
		 if (velocityX < -FLING_VELOCITY){
			 scrollRight();
			 result = true;
		 } else if (velocityX > FLING_VELOCITY){
			 scrollLeft();
			 result = true;
		 }
		 return result;
	}
	
}
