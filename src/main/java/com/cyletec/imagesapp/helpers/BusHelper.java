/*
 * Wraps one static Otto Bus, so callers register and unregister subscribers without holding the
 * bus.
 */
package com.cyletec.imagesapp.helpers;

import com.squareup.otto.Bus;

/** The app's one event bus. */
public class BusHelper {

    private static final Bus BUS = new Bus();

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        BUS.unregister(object);
    }
}
