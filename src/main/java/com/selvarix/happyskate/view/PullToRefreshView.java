/*
 * Keeps its first XML child as the content and, once inflated, adds an inflated header before it
 * and a footer after it, laying both out just outside its own bounds. A drag that passes the touch
 * slop while the content is at its top or bottom picks a header or footer pull, and this view
 * scrolls itself to reveal that part. Releasing past the full header or footer height holds that
 * part open and calls the listener, which must finish with onHeaderRefreshComplete or
 * onFooterRefreshComplete. A Scroller animates each return through computeScroll.
 */
package com.selvarix.happyskate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.selvarix.happyskate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps one scrollable child (given in XML): pulling down at its top shows the header and
 * refreshes, pulling up at its bottom shows the footer and loads more. The header sits above
 * and the footer below the visible area; pulling scrolls this view.
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int NONE = 0, HEADER = 1, FOOTER = 2;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final Scroller scroller;
	private final int slop;
	private View header, footer, content;
	private View headerImage, headerProgress, footerImage, footerProgress;
	private TextView headerText, headerTime, footerText;
	/**
	 * mode is the pull of the current gesture; refreshing stays HEADER or FOOTER from release
	 * until complete(), and while it is set, pick starts no new pull.
	 */
	private int mode = NONE, refreshing = NONE;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must be read before the header is added at index 0; after that, getChildAt(0) would
		// return the header.
		content = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.refresh_header, this, false);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = footer.findViewById(R.id.pull_to_load_image);
		footerProgress = footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		addView(header, 0);
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void onHeaderRefreshComplete() {
		// Stamps the time as month-day hour:minute in the default locale and time zone.
		headerTime.setText(getResources().getString(R.string.xlistview_header_last_time) + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		headerTime.setVisibility(View.VISIBLE);
		complete();
	}

	public void onFooterRefreshComplete() {
		complete();
	}

	private void complete() {
		// refreshing is cleared before setStates(0) so both parts show their idle labels, then the
		// scroll animates back to 0.
		refreshing = NONE;
		setStates(0);
		scrollBack(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Header and footer get the full width and an unspecified height, so they take their
		// natural height; the content is remeasured to exactly this view's measured size.
		int ws = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int un = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(ws, un);
		footer.measure(ws, un);
		if (content != null) content.measure(ws, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		// The header occupies negative y and the footer starts at the bottom edge, so neither
		// shows at scrollY 0; a scrollY of minus the header height reveals the whole header.
		header.layout(0, -header.getMeasuredHeight(), w, 0);
		if (content != null) content.layout(0, 0, w, h);
		footer.layout(0, h, w, h + footer.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			mode = NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			pick(ev.getY() - downY);
		}
		// Once a mode is picked, returning true takes the rest of the gesture from the child and
		// sends it to onTouchEvent.
		return mode != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			mode = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (mode == NONE) pick(dy);
			// Distance beyond the slop is halved: with a slop of 10, a 90 px downward drag scrolls
			// to -40, showing 40 px of the header.
			if (mode == HEADER) scrollTo(0, -(int) (Math.max(0, dy - slop) / 2));
			else if (mode == FOOTER) scrollTo(0, (int) (Math.max(0, slop - dy) / 2));
			if (mode != NONE) setStates(getScrollY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// headerListener is non-null here because pick chooses HEADER only when one is set;
			// the view is held open at the header height while the listener works.
			if (mode == HEADER && -getScrollY() >= header.getMeasuredHeight()) {
				refreshing = HEADER;
				setStates(0);
				scrollBack(-header.getMeasuredHeight());
				headerListener.onHeaderRefresh(this);
			} else if (mode == FOOTER && getScrollY() >= footer.getMeasuredHeight()) {
				refreshing = FOOTER;
				setStates(0);
				scrollBack(footer.getMeasuredHeight());
				footerListener.onFooterRefresh(this);
			} else if (mode != NONE) {
				scrollBack(0);
			}
			mode = NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	private void pick(float dy) {
		if (refreshing != NONE || content == null || mode != NONE) return;
		// canScrollVertically(-1) returns false when the content is at its top, so a downward drag
		// past the slop starts a header pull; the footer test mirrors this at the bottom.
		if (dy > slop && headerListener != null && !content.canScrollVertically(-1)) mode = HEADER;
		else if (dy < -slop && footerListener != null && !content.canScrollVertically(1)) mode = FOOTER;
	}

	private void scrollBack(int y) {
		// Stopping the running animation first makes the new 300 ms animation start from the
		// current scroll position.
		scroller.forceFinished(true);
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		invalidate();
	}

	// sy < 0 shows the header, sy > 0 the footer; 0 shows the states of the current refresh
	private void setStates(int sy) {
		boolean hr = refreshing == HEADER, fr = refreshing == FOOTER;
		headerProgress.setVisibility(hr ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(hr ? View.GONE : View.VISIBLE);
		// The arrow flips once the pull reaches the full header height, the same threshold
		// onTouchEvent uses to start a refresh.
		headerImage.setRotation(-sy >= header.getMeasuredHeight() ? 180 : 0);
		headerText.setText(hr ? R.string.pull_to_refresh_refreshing_label
				: -sy >= header.getMeasuredHeight() ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		footerProgress.setVisibility(fr ? View.VISIBLE : View.GONE);
		footerImage.setVisibility(fr ? View.GONE : View.VISIBLE);
		footerImage.setRotation(sy >= footer.getMeasuredHeight() ? 180 : 0);
		footerText.setText(fr ? R.string.pull_to_refresh_footer_refreshing_label
				: sy >= footer.getMeasuredHeight() ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
	}
}
