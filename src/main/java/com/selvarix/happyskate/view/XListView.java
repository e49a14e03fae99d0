/*
 * Adds a header whose height grows while dragging down at the first row, and a footer whose bottom
 * margin grows while dragging up at the last row. On release, a header taller than its XML height
 * starts a refresh. A footer margin beyond 50 dp, or a tap on the footer, starts loading more.
 * Both report to one IXListViewListener, and callers end them with stopRefresh and stopLoadMore.
 * One Scroller animates the header height or the footer margin back, and scrollHeader chooses
 * which of the two computeScroll updates.
 */
package com.selvarix.happyskate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.selvarix.happyskate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header and a load-more footer (tap it or pull up at the
 * end). Listener callbacks get this list as their View.
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh(View v);

		void onLoadMore(View v);
	}

	/**
	 * Finger movement is divided by this: 18 px of movement changes the header height or footer
	 * margin by 10 px.
	 */
	private static final float DRAG = 1.8f;
	private IXListViewListener listener;
	private final Scroller scroller;
	private boolean scrollHeader;
	/**
	 * -1 means no position is tracked; whichever event comes next seeds it, so the first MOVE
	 * after that sees a dy of 0.
	 */
	private float lastY = -1;

	private final LinearLayout header;
	private final View headerContent, headerArrow, headerProgress;
	private final TextView headerHint, headerTime;
	private final int headerHeight;
	private boolean refreshEnable = true, refreshing;

	private final LinearLayout footer;
	private final View footerContent, footerProgress;
	private final TextView footerHint;
	private final int loadDelta;
	private boolean loadEnable, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.listViewStyle);
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The full header height is the fixed pixel height set on the header content in XML; the
		// outer header starts at 0 and drags resize it.
		headerHeight = headerContent.getLayoutParams().height;
		headerTime.setText(now());
		setHeaderHeight(0);
		// Added as a non-selectable header, so it is list position 0, and
		// getFirstVisiblePosition() == 0 means it is on screen.
		addHeaderView(header, null, false);

		footer = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Pull-up threshold of 50 dp in pixels, for example 100 px at density 2.
		loadDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Clearing loading here means a load in progress no longer blocks the next one.
		loading = false;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; with refreshing now false, resetHeader
		// animates the header to 0.
		if (refreshing) {
			refreshing = false;
			headerTime.setText(now());
			setHeaderState(false);
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) lastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int hv = header.getLayoutParams().height;
			// The header follows the finger only at the first row, and only when it is already
			// open or the finger moves down. An upward drag therefore closes an open header before
			// the list scrolls, and setSelection(0) keeps the list pinned to the top meanwhile.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (hv > 0 || dy > 0)) {
				// For example, a height of 60 with a dy of 36 becomes 60 + 20 = 80; the clamp
				// keeps upward drags from going below 0.
				setHeaderHeight(Math.max(0, hv + (int) (dy / DRAG)));
				setHeaderState(header.getLayoutParams().height > headerHeight);
				setSelection(0);
			} else if (loadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && (footerMargin() > 0 || dy < 0)) {
				// Subtracting dy/DRAG makes upward movement, where dy is negative, grow the
				// margin; the footer is the last list item, so position getCount() - 1 is visible
				// whenever the footer is.
				setFooterMargin(Math.max(0, footerMargin() - (int) (dy / DRAG)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (refreshEnable && !refreshing && header.getLayoutParams().height > headerHeight) {
					refreshing = true;
					headerArrow.setVisibility(View.INVISIBLE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					if (listener != null) listener.onRefresh(this);
				}
				// Runs on every release at the top, settling an open header to headerHeight during
				// a refresh or to 0 otherwise.
				resetHeader();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Loading starts only past loadDelta, but the margin always animates back to 0.
				if (loadEnable && footerMargin() > loadDelta) startLoadMore();
				resetFooter();
			}
			break;
		}
		// super still gets every event, so normal list scrolling and item clicks keep working
		// alongside the resizing.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// One Scroller serves both targets, so starting a header animation replaces a running
			// footer one, and the reverse.
			if (scrollHeader) setHeaderHeight(scroller.getCurrY());
			else setFooterMargin(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	private void startLoadMore() {
		if (!loadEnable || loading) return;
		loading = true;
		footerHint.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) listener.onLoadMore(this);
	}

	private void resetHeader() {
		// The target is headerHeight when refreshing and taller, the current height when
		// refreshing and shorter, and 0 otherwise; for example, refreshing at 150 with a
		// headerHeight of 100 animates from 150 to 100 over 300 ms.
		int h = header.getLayoutParams().height, to = refreshing && h > headerHeight ? headerHeight : refreshing ? h : 0;
		if (h == to) return;
		scrollHeader = true;
		scroller.startScroll(0, h, 0, to - h, 300);
		invalidate();
	}

	private void resetFooter() {
		int m = footerMargin();
		if (m == 0) return;
		scrollHeader = false;
		scroller.startScroll(0, m, 0, -m, 300);
		invalidate();
	}

	private void setHeaderHeight(int h) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
		lp.height = h;
		header.setLayoutParams(lp);
	}

	private void setHeaderState(boolean ready) {
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.INVISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private int footerMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int m) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = m;
		footerContent.setLayoutParams(lp);
		// While loading, the footer keeps its progress display; otherwise the hint reads ready
		// once the margin passes loadDelta.
		if (!loading) setFooterState(m > loadDelta);
	}

	private void setFooterState(boolean ready) {
		footerProgress.setVisibility(View.INVISIBLE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private static String now() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}
}
