/*
 * A vertical picker that draws the adapter's item views in horizontal slices around a pixel scroll
 * position and turns touches into new positions. The position is current * itemHeight + offset;
 * setPos splits a pixel position back into the nearest index and a leftover offset, and notifies
 * listeners when the index changes. A drag moves the position directly. On release a Scroller
 * either flings or snaps back, and computeScroll feeds the scroller's Y into setPos each frame
 * until offset is zero. Item height is measured lazily from item 0 and cached; the cache is reset
 * on data or size changes.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.selvarix.happyskate.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical picker wheel: draws the adapter's item views around the current item, scrolls by
 * drag and fling and settles on the nearest item.
 */
public class WheelView extends View {
	/**
	 * Measured height is this many item heights plus vertical padding, e.g. 5 * 80 px = 400 px
	 * before padding.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private WheelViewAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Item views reused by draw order: the n-th real item drawn in a pass gets pool slot n as its
	 * convertView.
	 */
	private final List<View> pool = new ArrayList<View>();
	private final LinearLayout box;
	private final Scroller scroller;
	private final Drawable centerDrawable;
	private final int minFling;
	private VelocityTracker tracker;
	private View emptyView;
	/**
	 * current stays within [0, count-1], or 0 when there are no items; an itemHeight of 0 means
	 * "not measured yet".
	 */
	private int current, itemHeight;
	/**
	 * offset is the pixel distance from the current item's centred position; lastY is the previous
	 * touch Y.
	 */
	private float offset, lastY;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		// The default background applies only when the layout set none.
		if (getBackground() == null) setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setViewAdapter(WheelViewAdapter a) {
		// The old adapter is unregistered first so it no longer triggers dataChanged on this
		// wheel.
		if (adapter != null) adapter.unregisterDataSetObserver(observer);
		adapter = a;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		// Pooled and empty views came from the old adapter, so they are dropped rather than
		// offered as convertViews.
		pool.clear();
		emptyView = null;
		dataChanged();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		// Stopping any fling or snap and zeroing offset makes the wheel rest exactly on the
		// clamped index.
		scroller.forceFinished(true);
		offset = 0;
		select(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changingListeners.add(l);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void dataChanged() {
		scroller.forceFinished(true);
		offset = 0;
		// Keeps current valid after the data shrinks, e.g. current 7 with 5 items becomes 4; with
		// 0 items min gives -1 and max lifts it to 0.
		current = Math.max(0, Math.min(current, count() - 1));
		// Forces itemHeight() to re-measure item 0 on the next layout or draw.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	private void select(int index) {
		index = Math.max(0, Math.min(index, count() - 1));
		// Clamping first means an out-of-range request for an edge item already selected notifies
		// nobody.
		if (index == current) return;
		int old = current;
		current = index;
		// Listeners run synchronously, so they fire on every index change during drags and flings
		// as well.
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
	}

	private int itemHeight() {
		if (itemHeight == 0) {
			int h = 0;
			if (count() > 0) {
				View v = item(0, 0);
				// The exact width is used once laid out, otherwise the item picks its own width;
				// item(0, 0) also fills pool slot 0.
				v.measure(MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				h = v.getMeasuredHeight();
			}
			// Falls back to 40 dp when there are no items or item 0 measures 0 high, e.g. 80 px at
			// density 2.
			itemHeight = h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	private View item(int index, int slot) {
		View convert = slot < pool.size() ? pool.get(slot) : null;
		View v = adapter.getItem(index, convert, box);
		if (slot < pool.size()) pool.set(slot, v);
		else pool.add(v);
		return v;
	}

	// scroll position in pixels: item i is centred when pos == i * itemHeight
	private float pos() {
		// Example: current 3, item height 80, offset -20 gives 220.
		return current * itemHeight() + offset;
	}

	private void setPos(float p) {
		int ih = itemHeight(), max = Math.max(0, count() - 1) * ih;
		// Allows overscroll of at most half an item past either end; with 5 items of 80 px, p
		// stays within [-40, 360].
		p = Math.max(-ih / 2f, Math.min(p, max + ih / 2f));
		// Rounds to the nearest item: p = 130 gives round(1.625) = 2 and offset 130 - 160 = -30; p
		// = 360 rounds to 5, select clamps it to 4, and offset becomes 40.
		select(Math.round(p / ih));
		offset = p - current * ih;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth()
				: MeasureSpec.getSize(widthMeasureSpec);
		int h = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an AT_MOST or EXACTLY parent spec cap the five-item height.
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Item 0 was measured against the old width, so the cached height is dropped.
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), ih = itemHeight(), cy = getHeight() / 2;
		float p = pos();
		// Covers half the view above and below p, plus one extra row on each side; p 220, cy 200,
		// ih 80 gives from -1 and to 7.
		int from = (int) Math.floor((p - cy) / ih) - 1, to = (int) Math.ceil((p + cy) / ih) + 1, slot = 0;
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);
		for (int i = from; i <= to; i++) {
			View v;
			if (i >= 0 && i < count()) {
				// The slot advances only for real items, so pool slots keep matching draw order.
				v = item(i, slot++);
			} else {
				// Rows outside the data all reuse one empty view, which the adapter may return as
				// null.
				v = emptyView = adapter == null ? null : adapter.getEmptyItem(emptyView, box);
			}
			if (v == null) continue;
			v.measure(ws, hs);
			v.layout(0, 0, w, ih);
			canvas.save();
			// Puts row i's top half an item above its centre at cy + i * ih - p; with offset 0,
			// the current row sits at cy - ih / 2.
			canvas.translate(0, cy + i * ih - p - ih / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		// The centre band is drawn after the items so it lies on top of the selected row.
		centerDrawable.setBounds(0, cy - ih / 2, w, cy + ih / 2);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false with no items lets the touch go to other handlers.
		if (!isEnabled() || count() == 0) return false;
		if (tracker == null) tracker = VelocityTracker.obtain();
		tracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = ev.getY();
			// Keeps scrolling parents from taking over the vertical drag.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger down lowers the position, which brings earlier items into view.
			setPos(pos() - (ev.getY() - lastY));
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is measured in pixels per second.
			tracker.computeCurrentVelocity(1000);
			int vy = (int) tracker.getYVelocity(), ih = itemHeight(), p = Math.round(pos());
			tracker.recycle();
			tracker = null;
			if (Math.abs(vy) > minFling) {
				// The velocity is negated because the position grows as the finger moves up; the
				// range is limited to the first through last item.
				scroller.fling(0, p, 0, -vy, 0, 0, 0, (count() - 1) * ih);
				// Rounds the fling's end to an item boundary, e.g. 250 with ih 80 ends at 240.
				scroller.setFinalY(Math.round(scroller.getFinalY() / (float) ih) * ih);
			} else {
				// A slow release snaps back to the current item in 200 ms, e.g. from p 220 to 240
				// when current is 3.
				scroller.startScroll(0, p, 0, current * ih - p, 200);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame applies the scroller's Y; postInvalidate schedules the next draw, which
			// calls computeScroll again.
			setPos(scroller.getCurrY());
			postInvalidate();
		} else if (offset != 0 && tracker == null) {
			int p = Math.round(pos());
			scroller.startScroll(0, p, 0, current * itemHeight() - p, 200);
			postInvalidate();
		}
	}
}
