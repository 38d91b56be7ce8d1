package com.galnero.tickets.utils.compare;

import com.galnero.tickets.entity.DriverInfo;

import java.util.Comparator;

/**
 * Orders drivers alphabetically by the pinyin of their names (null as "").
 */
public class LetterComparator implements Comparator<DriverInfo> {

    @Override
    public int compare(DriverInfo lhs, DriverInfo rhs) {
        String left = lhs.driverPinyin == null ? "" : lhs.driverPinyin;
        String right = rhs.driverPinyin == null ? "" : rhs.driverPinyin;
        return left.compareTo(right);
    }
}
