package com.galnero.tickets.methods;

import com.galnero.tickets.data.db.CheckedTicketDB;
import com.galnero.tickets.data.db.PassengerDB;
import com.galnero.tickets.data.db.TicketInfoDB;
import com.galnero.tickets.entity.CheckedTicketInfo;
import com.galnero.tickets.entity.TicketWithCodeInfo;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;

import java.util.ArrayList;

/**
 * Checks tickets against the local tables (tickets, passenger, check_tickets) and uploads the
 * checks. Both checks answer their listener before they return. A check marks the ticket checked,
 * records it in check_tickets with status 0 (not uploaded) and marks its passenger (mobile and
 * boarding site) checked.
 */
public class CheckTicketHelper {

    private static final int REQUEST_UPLOAD_CHECK_TICKET = 1;

    private static CheckTicketHelper instance;

    public interface OnCheckIdentifierListener {
        /** A valid ticket, now checked; desc describes it. */
        void checkIdentifierSuccess(String desc, long lineId, String startDate);

        /** A ticket that was checked before. */
        void checkIdentifierFailer(String desc, long lineId, String startDate);

        /** No ticket of this line and day has this identifier. */
        void checkIdentifierEmpty(String desc, long lineId, String startDate);
    }

    public interface OnCheckFinishListener {
        void checkMobileFinish();
    }

    private CheckTicketHelper() {
    }

    public static CheckTicketHelper getInstance() {
        if (instance == null) {
            instance = new CheckTicketHelper();
        }
        return instance;
    }

    /**
     * Checks the ticket whose 4-digit identifier was typed on the keypad.
     */
    public void checkTicketWithTicketIdentifier(String ticketIdentifier, long lineId, String startDate,
                                                OnCheckIdentifierListener listener) {
        TicketWithCodeInfo info = TicketInfoDB.getTicketInfo(ticketIdentifier, lineId, startDate);
        if (info == null) {
            listener.checkIdentifierEmpty("没有该验票码", lineId, startDate);
            return;
        }
        String desc = "手机号：" + info.userMobile + "\n上车点：" + info.onSiteName;
        if (info.isCheck == 1) {
            listener.checkIdentifierFailer("该票已验过\n" + desc, lineId, startDate);
            return;
        }
        checkTicket(info, lineId, startDate);
        PassengerDB.updateTicketWithMobileAndSiteId(info.userMobile, info.onSiteId + "", lineId, startDate, true);
        listener.checkIdentifierSuccess(desc, lineId, startDate);
    }

    /**
     * Checks every unchecked ticket of one passenger (mobile) at one boarding site.
     */
    public void checkTicketWithMobile(String mobile, String siteId, long lineId, String startDate,
                                      OnCheckFinishListener listener) {
        ArrayList<TicketWithCodeInfo> list = TicketInfoDB.getTicketInfoByMobileAndSiteId(mobile, siteId, lineId, startDate);
        if (list != null) {
            for (TicketWithCodeInfo info : list) {
                if (info.isCheck != 1) {
                    checkTicket(info, lineId, startDate);
                }
            }
        }
        PassengerDB.updateTicketWithMobileAndSiteId(mobile, siteId, lineId, startDate, true);
        listener.checkMobileFinish();
    }

    private void checkTicket(TicketWithCodeInfo info, long lineId, String startDate) {
        TicketInfoDB.saveTicket(lineId, info.onSiteId + "", startDate, info.ticketCode);
        CheckedTicketDB.saveTicket(lineId, startDate, info.ticketCode, info.userMobile, info.onSiteId + "");
    }

    /**
     * Sends this line's and day's checks that are not uploaded yet; on success they are marked
     * uploaded. A failure leaves them for the next upload.
     */
    public void uploadCheckTicket(final long lineId, final String startDate) {
        ArrayList<CheckedTicketInfo> list = CheckedTicketDB.getUnUploadTicketList();
        if (list == null) {
            return;
        }
        StringBuilder codes = new StringBuilder();
        for (CheckedTicketInfo info : list) {
            if (info.lineId == lineId && startDate.equals(info.startDate)) {
                if (codes.length() > 0) {
                    codes.append(",");
                }
                codes.append(info.ticketCode);
            }
        }
        if (codes.length() == 0) {
            return;
        }
        UrlHttpManager.getInstance().uploadCheckTicketList(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData data, int taskId, int token) {
                if (data.isSuccess()) {
                    CheckedTicketDB.setUploadStatusWithLineIdAndStartDate(lineId, startDate);
                }
            }

            @Override
            public void onFailure(int responseCode, String message, int taskId, int token) {
            }
        }, lineId + "", codes.toString(), startDate, REQUEST_UPLOAD_CHECK_TICKET);
    }
}
