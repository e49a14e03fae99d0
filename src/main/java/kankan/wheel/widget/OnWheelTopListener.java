package kankan.wheel.widget;

/**
 * Wheel top check listener interface
 *
 */
public interface OnWheelTopListener {

    /**
     * The wheel argument tells one listener which wheel reached its top.
     */
    void onToped(WheelView wheel);
}
