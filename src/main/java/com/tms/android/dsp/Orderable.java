package com.tms.android.dsp;

import java.util.List;

/**
 * Interface for model objects that contain orders.
 *
 */
public interface Orderable {
    /**
     * Gets a list of orders.
     */
    List<Order> getOrders();
}
