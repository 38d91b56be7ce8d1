/*
 * Lazily created singleton that forwards each event it is given to BusinessEventDB.saveEventInfo.
 */
package com.galnero.tickets.methods;

import com.galnero.tickets.data.db.BusinessEventDB;
import com.galnero.tickets.entity.BusinessEventInfo;

/**
 * Records business events (tracked clicks) through BusinessEventDB.
 */
public class BusinessEventHelper {

    private static BusinessEventHelper instance;

    private BusinessEventHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the helper
     * holds no state of its own.
     */
    public static BusinessEventHelper getInstance() {
        if (instance == null) {
            instance = new BusinessEventHelper();
        }
        return instance;
    }

    public void saveEventInfo(BusinessEventInfo eventInfo) {
        BusinessEventDB.saveEventInfo(eventInfo);
    }
}
