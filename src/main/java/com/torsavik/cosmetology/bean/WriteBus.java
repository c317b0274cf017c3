package com.torsavik.cosmetology.bean;

/**
 * EventBus event for a characteristic write: state 0 on success, 1 on failure.
 */
public class WriteBus {

    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
