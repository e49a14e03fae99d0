package kankan.wheel.widget;

/**
 * Wheel bottom check listener interface
 *
 */
public interface OnWheelBottomListener {

    /**
     * The wheel argument tells one listener which wheel reached its bottom.
     */
    void onBottomed(WheelView wheel);
}
