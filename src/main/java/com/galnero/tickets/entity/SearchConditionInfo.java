package com.galnero.tickets.entity;

import java.util.List;

/**
 * A filter of the scheduling tab's line list with its choices.
 */
public class SearchConditionInfo {

    public String name;
    public String type;
    public List<ConditionInfo> values;

    public static class ConditionInfo {
        public String label;
        public String value;
    }
}
