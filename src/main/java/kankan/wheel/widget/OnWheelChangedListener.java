package kankan.wheel.widget;

/**
 * Told when a wheel's current item changes, during scrolling too.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
