/*
 * Exposes a view state as a property named "state" holding its string form.
 */
package com.amazon.device.ads;

class StateProperty extends NamedProperty {
    ViewState state;

    StateProperty(ViewState state) {
        super("state");
        this.state = state;
    }

    @Override
    String getValue() {
        return this.state.toString();
    }
}
