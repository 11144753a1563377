package tv.cybedex.tucano.common.model.vod;

import x7.c_2;

/**
 * Holds only the order flag, which is false until set.
 */
public class Availability {
    @c_2("order")
    private boolean order;

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }




}
