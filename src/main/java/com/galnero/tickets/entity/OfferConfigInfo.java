package com.galnero.tickets.entity;

import java.util.List;

/**
 * The fee items an offer for a charter order may carry.
 */
public class OfferConfigInfo {

    public List<ExtraConfigInfo> extraConfigList;

    /**
     * A fee item. price is the yuan text typed in; flag 2 means required, 3 means borne by the
     * passenger (no input).
     */
    public static class ExtraConfigInfo {
        public String label;
        public String name;
        public String price;
        public int flag;
    }
}
