/*
 * Builds the query parameters for each ticketing and chartered-bus endpoint and hands them,
 * together with the endpoint address, the caller's listener, a parser class (or null) and a tag,
 * to a new HttpContext. Reads go through HttpContext.get and the login, emergency-add, offer and
 * scheduling-update calls go through HttpContext.post. Each int-returning method passes back
 * whatever the context's call returns. The class holds no per-request state: one lazily created
 * instance is shared, a fresh HttpContext is made per call, and the only other state read is saved
 * preferences (the driver version and the chartered-order last id).
 */
package com.galnero.tickets.network;

import android.text.TextUtils;

import com.galnero.common.data.PrefManager;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.network.RequestParams;
import com.galnero.tickets.Global;
import com.galnero.tickets.network.parser.AddBusParser;
import com.galnero.tickets.network.parser.AddDriverParser;
import com.galnero.tickets.network.parser.AllDriverListParser;
import com.galnero.tickets.network.parser.ArrangementLineListParser;
import com.galnero.tickets.network.parser.BatchEditParser;
import com.galnero.tickets.network.parser.BusEnterpiseLineParser;
import com.galnero.tickets.network.parser.BusListParser;
import com.galnero.tickets.network.parser.CharteredOrderDetailParser;
import com.galnero.tickets.network.parser.CharteredOrderListParser;
import com.galnero.tickets.network.parser.CharteredStatisticsParser;
import com.galnero.tickets.network.parser.CheckNewVersionParser;
import com.galnero.tickets.network.parser.LineListParser;
import com.galnero.tickets.network.parser.LineOnSiteParser;
import com.galnero.tickets.network.parser.LoginParser;
import com.galnero.tickets.network.parser.OfferConfigParser;
import com.galnero.tickets.network.parser.OnAndOffSiteListParser;
import com.galnero.tickets.network.parser.OrderStatusConfigParser;
import com.galnero.tickets.network.parser.PassengerListParser;
import com.galnero.tickets.network.parser.PostOfferParser;
import com.galnero.tickets.network.parser.SchedulingListParser;
import com.galnero.tickets.network.parser.SearchConditionParser;
import com.galnero.tickets.network.parser.SingleArrangementLineInfoParser;
import com.galnero.tickets.network.parser.UpdateSchedulingParser;
import com.galnero.tickets.utils.Utils;

public class UrlHttpManager implements HttpAddress {

    /**
     * The single shared instance, created on the first getInstance call and kept for the life of
     * the process.
     */
    private static UrlHttpManager instance;

    private UrlHttpManager() {
    }

    /**
     * Creates the instance on first use; every later call returns that same object, so the private
     * constructor is never reached from outside.
     */
    public static UrlHttpManager getInstance() {
        if (instance == null) {
            instance = new UrlHttpManager();
        }
        return instance;
    }

    public int login(UrlHttpListener<String> listener, String mobile, String password, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("mobile", mobile);
        // The password is not sent as typed: it is run through Utils.md5Encode with the mobile
        // number appended, so the same password under two numbers yields two different values,
        // e.g. password "abc" with mobile "1380000" is encoded from "abc1380000".
        params.addParams("password", Utils.md5Encode(password + mobile));
        HttpContext context = new HttpContext();
        // Login is a POST, unlike most reads in this class, and its response goes to LoginParser.
        return context.post("http://ticketing.api.example/passport/login", listener, params, LoginParser.class, tag);
    }

    /**
     * 获取车企带班路线 (按日期)
     *
     * @param listener
     * @param startDate 出发日期
     * @param tag
     * @return
     */
    public int getBusEnterpiseLine(UrlHttpListener<String> listener, String startDate, int tag) {
        RequestParams params = new RequestParams();
        // Only the date is sent; the date format is whatever the caller supplies, passed through
        // unchanged.
        params.addParams("start_date", startDate);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/line/get_line_set", listener, params, BusEnterpiseLineParser.class, tag);
    }

    /**
     * 获取带班路线列表
     *
     * @param listener
     * @param startDate     出发时间
     * @param startCityCode 出发城市
     * @param endCityCode   终点城市
     * @param startAreaId   出发区域ID
     * @param pageSize      分页size
     * @param pageIndex     分页index
     * @param tag
     * @return
     */
    public int getLineList(UrlHttpListener<String> listener, String startDate, String startCityCode,
                           String endCityCode, String startAreaId, int pageSize, int pageIndex, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("start_date", startDate);
        // The empty-string concatenation turns a null code into the text "null" rather than
        // dropping the key, so both city keys are always present.
        params.addParams("start_city_code", "" + startCityCode);
        params.addParams("end_city_code", "" + endCityCode);
        // The area filter is optional: a null or empty id leaves the key out entirely instead of
        // sending an empty value.
        if (!TextUtils.isEmpty(startAreaId)) {
            params.addParams("start_area_id", startAreaId);
        }

        // Paging ints are sent as decimal text, e.g. pageSize 20 and pageIndex 1 become "20" and
        // "1".
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/line/get_line_list", listener, params, LineListParser.class, tag);
    }

    /**
     * 获取全部的带班路线列表
     *
     * @param listener
     * @param startDate   出发时间
     * @param startAreaId 出发区域ID
     * @param pageSize    分页size
     * @param pageIndex   分页index
     * @param tag
     * @return
     */
    public int getAllLineList(UrlHttpListener<String> listener, String startDate,
                              String startAreaId, int pageSize, int pageIndex, int tag) {
        // Same endpoint and parser as the city-filtered getLineList, but with no city codes, so
        // the server is asked for lines across all cities.
        RequestParams params = new RequestParams();
        params.addParams("start_date", startDate);
        if (!TextUtils.isEmpty(startAreaId)) {
            params.addParams("start_area_id", startAreaId);
        }

        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/line/get_line_list", listener, params, LineListParser.class, tag);
    }

    /**
     * 获取带班成员列表
     *
     * @param listener
     * @param lineId    带班线路ID
     * @param startDate
     * @param tag
     * @return
     */
    public int getLineMember(UrlHttpListener<String> listener, String lineId, String startDate, int tag) {
        RequestParams params = new RequestParams();
        // Both values use string concatenation, so null ids or dates reach the server as "null".
        params.addParams("together_line_id", "" + lineId);
        params.addParams("start_date", "" + startDate);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/order/line_ticket_list", listener, params, PassengerListParser.class, tag);
    }

    /**
     * 上传核验的票码
     *
     * @param listener
     * @param lineId         带班线路ID
     * @param ticketCodeList 核验的票码
     * @param startDate      带班出发日期
     * @param tag
     * @return
     */
    public int uploadCheckTicketList(UrlHttpListener<String> listener, String lineId, String ticketCodeList,
                                     String startDate, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", "" + lineId);
        params.addParams("ticket_code_list", ticketCodeList);
        params.addParams("start_date", "" + startDate);
        HttpContext context = new HttpContext();
        // The context's message notice is turned off for this upload, while calls that do not
        // change it keep the context's default.
        context.setShowMsgNotice(false);
        // No parser class is given, so the response is handed on without a dedicated parser.
        return context.get("http://ticketing.api.example/order/upload_ticket_list", listener, params, null, tag);
    }

    public int getLineOnSiteArea(UrlHttpListener<String> listener, String startCityCode,
                                 String endCityCode, String startDate, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("start_city_code", "" + startCityCode);
        params.addParams("end_city_code", "" + endCityCode);
        params.addParams("start_date", startDate);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/line/get_on_site_area", listener, params, LineOnSiteParser.class, tag);
    }


    /**
     * 提交订单
     *
     * @param listener
     * @param mobile          乘车人手机号
     * @param startDate       乘车日期
     * @param buyNumber       购票数量
     * @param togetherLineId  带班线路id
     * @param onSiteId        上车点id
     * @param offSiteId       下车点id
     * @param remark          订单备注信息
     * @return
     */
    public int submitOrder(UrlHttpListener<String> listener, String mobile, String startDate, String buyNumber,
                           String togetherLineId, String onSiteId, String offSiteId, String remark, int tag) {
        // All seven order fields are added as given, with no empty checks, and the order is
        // submitted through a GET with no parser.
        RequestParams params = new RequestParams();
        params.addParams("mobile", mobile);
        params.addParams("start_date", startDate);
        params.addParams("buy_number", buyNumber);
        params.addParams("together_line_id", togetherLineId);
        params.addParams("on_site_id", onSiteId);
        params.addParams("off_site_id", offSiteId);
        params.addParams("remark", remark);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/order/submit_order", listener, params, null, tag);
    }

    /**
     * 注销用户
     */
    public int logout(UrlHttpListener<String> listener, int tag) {
        // Sends no parameters; the request carries only what HttpContext adds itself.
        RequestParams params = new RequestParams();
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/passport/logout", listener, params, null, tag);
    }

    /**
     * 获取单个排班班次的信息
     *
     * @param listener
     * @param togetherLineId
     * @param tag
     * @return
     */
    public int getSingleArrangementLineInfo(UrlHttpListener<String> listener, String togetherLineId, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", togetherLineId);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/schedule/get_single_line_info", listener, params, SingleArrangementLineInfoParser.class, tag);
    }

    /**
     * 获取单个排班线路按月的排班列表
     *
     * @param listener
     * @param month
     * @param tag
     * @return
     */
    public int getSingleArrangementLineList(UrlHttpListener<String> listener, String togetherLineId, String month, int tag) {
        RequestParams params = new RequestParams();
        // month is passed through as given; together with the line id it selects one line's
        // schedule for that month.
        params.addParams("together_line_id", togetherLineId);
        params.addParams("month", month);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/schedule/get_single_line_scheduling_list", listener, params, SchedulingListParser.class, tag);
    }

    public int getBusList(UrlHttpListener<String> listener, String carKeyword, int pageIndex, int pageSize, int tag) {
        // Basic car search; getBusListByKeyword hits the same endpoint with status, audit and
        // call-type filters added.
        RequestParams params = new RequestParams();
        params.addParams("car_keyword", carKeyword);
        params.addParams("page_index", String.valueOf(pageIndex));
        params.addParams("page_size", String.valueOf(pageSize));
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/car/get_car_list", listener, params, BusListParser.class, tag);
    }

    /**
     * Applies one driver and one car to a line over the date range startDate..endDate; the int ids
     * are sent as decimal text and the message notice is off.
     */
    public int batchEditSchedulingList(UrlHttpListener listener, String togetherLineId, String startDate, String endDate, int driverId, int carId, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", togetherLineId);
        params.addParams("start_date", startDate);
        params.addParams("end_date", endDate);
        params.addParams("driver_id", String.valueOf(driverId));
        params.addParams("car_id", String.valueOf(carId));

        HttpContext context = new HttpContext();
        context.setShowMsgNotice(false);
        return context.get("http://ticketing.api.example/schedule/scheduling", listener, params, BatchEditParser.class, tag);
    }

    /**
     * 获取线路的上下车点
     * @param listener
     * @param lineCode
     * @param tag
     * @return
     */
    public int getLinePath(UrlHttpListener<String> listener, String lineCode, int tag){
        RequestParams params = new RequestParams();
        // This endpoint takes the line id under the key "tog_line_id", not the "together_line_id"
        // key used by the schedule and order calls.
        params.addParams("tog_line_id", lineCode);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/line/get_line_route", listener, params, OnAndOffSiteListParser.class, tag);
    }

    public int getAllDriver(UrlHttpListener<String> listener, String callType, int tag){
        RequestParams params = new RequestParams();
        // The stored driver version is read from preferences and sent as an empty string when none
        // has been saved; call_type is passed through as given.
        params.addParams("driver_version", PrefManager.getPrefString("pref_key_driver_version", ""));
        params.addParams("call_type", callType);
        HttpContext context = new HttpContext();
        context.setShowMsgNotice(false);
        return context.get("http://ticketing.api.example/driver/get_driver_all", listener, params, AllDriverListParser.class, tag);
    }

    public int getBusListByKeyword(UrlHttpListener<String> listener, String carKeyword, int status, int auditStatus, int pageIndex, int pageSize, String callType, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("car_keyword", carKeyword);
        // status and auditStatus are sent as decimal text alongside the same paging keys as
        // getBusList.
        params.addParams("status", "" + status); // 状态
        params.addParams("audit_status", "" + auditStatus); // 审核状态
        params.addParams("page_index", String.valueOf(pageIndex));
        params.addParams("page_size", String.valueOf(pageSize));
        params.addParams("call_type", callType);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/car/get_car_list", listener, params, BusListParser.class, tag);
    }

    /**
     * Emergency additions of a driver or a car are POSTs whose responses go to AddDriverParser and
     * AddBusParser respectively.
     */
    public int addEmergencyDriver(UrlHttpListener<String> listener, String driverName, String driverCard, String driverMobile, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("name", driverName);
        params.addParams("card", driverCard);
        params.addParams("mobile", driverMobile);
        HttpContext context = new HttpContext();
        return context.post("http://ticketing.api.example/driver/emergency_add_driver", listener, params, AddDriverParser.class, tag);
    }

    public int addEmergencyCar(UrlHttpListener<String> listener, String carNum, String seatNum, int tag) {
        RequestParams params = new RequestParams();
        params.addParams("car_no", carNum);
        params.addParams("seat_num", seatNum);
        HttpContext context = new HttpContext();
        return context.post("http://ticketing.api.example/car/emergency_add_car", listener, params, AddBusParser.class, tag);
    }

    public int checkNewVersion(UrlHttpListener<String> listener, int tag){
        RequestParams params = new RequestParams();
        HttpContext context = new HttpContext();
        // The version check runs with the message notice off and no parameters.
        context.setShowMsgNotice(false);
        return context.get(null, listener, params, CheckNewVersionParser.class, tag);
    }

    /**
     * Downloads go straight to a new HttpContext with no listener tag or return value; progress
     * and results are reported only through the DownlaodListener.
     */
    public void download(String urlPath, String dirPath, boolean autoResume, DownlaodListener l){
        HttpContext context = new HttpContext();
        context.download(urlPath, dirPath, autoResume, l);
    }


    /**
     * 获取包车订单列表
     *
     * @param listener
     * @param type
     * @param status
     * @param isFirstRequest
     * @param pageIndex
     * @param pageSize
     */
    public void getCharteredOrderList(UrlHttpListener<String> listener, int type, int status, boolean isFirstRequest, int pageIndex, int pageSize) {
        // Pagination uses both a page index and a last_id cursor, with status and type as filters.
        RequestParams params = new RequestParams();
        params.addParams("type", "" + type);
        // On the first request last_id is empty; on later pages it is read from a preference keyed
        // by Global.PREF_KEY_LAST_ID followed by the type, so each order type keeps its own
        // cursor, e.g. type 2 reads PREF_KEY_LAST_ID + "2". This class only reads that key.
        params.addParams("last_id",  isFirstRequest ? "" : PrefManager.getPrefString(Global.PREF_KEY_LAST_ID + type, ""));
        params.addParams("page_index", "" + pageIndex);
        params.addParams("page_size", "" + pageSize);
        params.addParams("status", "" + status);

        HttpContext context = new HttpContext();
        // The tag is fixed at -1 and the context's return value is dropped, so callers of this
        // void method cannot tell concurrent list requests apart by tag.
        context.get("http://ticketing.api.example/chartered/get_chartered_order_list", listener, params, CharteredOrderListParser.class, -1);
    }

    /**
     * 获取包车订单详情
     * @param listener
     * @param id
     */
    public void getCharteredOrderDetail(UrlHttpListener<String> listener, String id) {
        RequestParams params = new RequestParams();
        params.addParams("order_id", id);

        HttpContext context = new HttpContext();
        // Like the list call, the detail request uses tag -1 and returns nothing.
        context.get("http://ticketing.api.example/chartered/get_chartered_order_detail", listener, params, CharteredOrderDetailParser.class, -1);
    }

    /**
     * 获取排车筛选条件
     * @param listener
     * @param tag
     * @return
     */
    public int getSearchCondition(UrlHttpListener<String> listener, int tag){
        RequestParams params = new RequestParams();
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/schedule/get_search_condition", listener, params, SearchConditionParser.class, tag);
    }

    /**
     * 获取排车列表
     * @param listener
     * @param pageSize
     * @param pageIndex
     * @param lineName
     * @param timeRange
     * @param status
     * @param tag
     * @return
     */
    public int getLineList(UrlHttpListener<String> listener, String pageSize, String pageIndex, String lineName, String timeRange, String status,int tag){
        // Overload of getLineList with all-string arguments that targets the schedule line list
        // and its own parser; paging values are passed through unconverted.
        RequestParams params = new RequestParams();
        params.addParams("line_name", lineName);
        params.addParams("time_range", timeRange);
        params.addParams("status", status);
        params.addParams("page_size", pageSize);
        params.addParams("page_index", pageIndex);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/schedule/get_line_list", listener, params, ArrangementLineListParser.class, tag);
    }

    /**
     * 获取报价配置
     * @param listener
     * @param orderId
     * @param tag
     * @return
     */
    public int getOfferConfig(UrlHttpListener<String> listener, String orderId, int tag) {
        RequestParams params = new RequestParams();
        // The offer configuration is fetched per order and feeds the amounts later sent by
        // postOffer.
        params.addParams("order_id", orderId);
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/chartered/get_offer_config", listener, params, OfferConfigParser.class, tag);
    }

    /**
     * 报价
     * @param listener
     * @param orderId
     * @param amount
     * @param carPrice
     * @param itemPrice
     * @param tag
     * @return
     */
    public int postOffer(UrlHttpListener<String> listener, String orderId, String amount, String carPrice, String itemPrice, int tag) {
        // The total amount and the car and item prices are sent as the caller formatted them, in
        // one POST for the given order.
        RequestParams params = new RequestParams();
        params.addParams("order_id", orderId);
        params.addParams("amount", amount);
        params.addParams("car_price", carPrice);
        params.addParams("item_price", itemPrice);
        HttpContext context = new HttpContext();
        return context.post("http://ticketing.api.example/chartered/post_offer", listener, params, PostOfferParser.class, tag);
    }

    /**
     * 更新排班
     * @param listener
     * @param orderId
     * @param schedulingId
     * @param driverId
     * @param carNo
     * @param tag
     * @return
     */
    public int updateScheduling(UrlHttpListener<String> listener, String orderId, String schedulingId, String driverId, String carNo, int tag){
        // Assigns a driver and a car number to one scheduling entry of an order, sent as a POST.
        RequestParams params = new RequestParams();
        params.addParams("order_id", orderId);
        params.addParams("scheduling_id", schedulingId);
        params.addParams("driver_id", driverId);
        params.addParams("car_no", carNo);
        HttpContext context = new HttpContext();
        return context.post("http://ticketing.api.example/chartered/update_scheduling", listener, params, UpdateSchedulingParser.class, tag);
    }

    /**
     * 获取包车订单状态配置
     * @param listener
     * @param tag
     * @return
     */
    public int getOrderStatusConfig(UrlHttpListener<String> listener, int tag) {
        RequestParams params = new RequestParams();
        // Takes no parameters, like the statistics request below; only the parser differs.
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/chartered/get_order_status_config", listener, params, OrderStatusConfigParser.class, tag);
    }

    /**
     * 获取订单统计数据
     * @param listener
     * @param tag
     * @return
     */
    public int getCharteredStatisticsData(UrlHttpListener<String> listener, int tag){
        RequestParams params = new RequestParams();
        HttpContext context = new HttpContext();
        return context.get("http://ticketing.api.example/chartered/get_chartered_statistics_data", listener, params, CharteredStatisticsParser.class, tag);
    }
}
