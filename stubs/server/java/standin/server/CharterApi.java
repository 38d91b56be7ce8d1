/*
 * Stand-in for the ticketing server (http://ticketing.api.example): charter orders and bids
 * (/chartered/*). A small working replacement, not the real service. Bid deadlines are Unix
 * seconds; amounts and prices are in fen.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import standin.server.TicketServer.ApiError;
import standin.server.TicketServer.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.TicketServer.obj;

class CharterApi {

    private final Store store;

    CharterApi(Store store) {
        this.store = store;
    }

    private Store.Charter order(Req req) {
        Store.Charter c = store.charter(req.need("order_id"));
        if (c == null) throw new ApiError(20001, "订单不存在");
        return c;
    }

    private String dayTime(int day, String clock) {
        return TicketServer.TIME.format(store.today.plusDays(day).atTime(LocalTime.parse(clock)));
    }

    private Map<String, Object> orderJson(Store.Charter c, long uid) {
        int status = store.status(c, uid);
        Store.Bid bid = store.bid(c.order_id, uid);
        Store.Driver driver = bid == null ? null : store.driver(bid.cars.get(0).driver_id);
        Store.Status s = store.statuses.get(String.valueOf(status));
        LocalDateTime created = LocalDateTime.ofInstant(Instant.ofEpochMilli(store.startMillis + c.create_min * 60000L),
                ZoneId.systemDefault());
        return obj("id", c.id, "order_id", c.order_id, "trip_type", c.trip_type,
                "start_city_code", c.start_city_code, "start_lat", c.start_lat, "start_lng", c.start_lng,
                "start_place_detail", c.start_place_detail, "end_city_code", c.end_city_code, "end_lat", c.end_lat,
                "end_lng", c.end_lng, "end_place_detail", c.end_place_detail, "passenger_count", c.passenger_count,
                "user_comments", c.user_comments, "create_time", TicketServer.TIME.format(created),
                "contact_mobile", c.contact_mobile, "contact_name", c.contact_name,
                "driver_mobile", driver == null ? "" : driver.mobile, "driver_name", driver == null ? "" : driver.name,
                "start_time", dayTime(c.start_day, c.start_clock), "end_time", dayTime(c.end_day, c.end_clock),
                "status_name", s.name, "status", status, "status_desc", s.desc,
                "amount", String.valueOf(bid == null ? 0 : bid.amount), "end_offer_time", store.offerDeadlineSeconds(c));
    }

    /** Type 1: open for bids and not bid by this operator; type 2: the others, of status (0 = all). */
    Object orderList(Req req) {
        int type = (int) req.num("type");
        int wanted = req.num("status", 0);
        List<Store.Charter> found = new ArrayList<Store.Charter>();
        for (Store.Charter c : store.charter_orders) {
            int status = store.status(c, req.op.uid);
            if (type == 1 ? status == 1 : status != 1 && (wanted == 0 || status == wanted)) found.add(c);
        }
        int index = req.num("page_index", 1);
        int size = req.num("page_size", 10);
        // A last_id (the last order the client holds) pages on from that order of this list.
        List<Store.Charter> page = TicketServer.page(found, index, size);
        String lastId = req.str("last_id");
        if (!lastId.isEmpty()) {
            int at = -1;
            for (int i = 0; i < found.size(); i++) if (found.get(i).id.equals(lastId)) at = i;
            if (at < 0) throw new ApiError(10003, "参数错误：last_id");
            page = found.subList(at + 1, Math.min(found.size(), at + 1 + size));
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Charter c : page) rows.add(orderJson(c, req.op.uid));
        return obj("cur_page_index", index, "cur_page_size", size, "order_list", rows);
    }

    Object orderDetail(Req req) {
        Store.Charter c = order(req);
        Map<String, Object> info = orderJson(c, req.op.uid);
        Store.Bid bid = store.bid(c.order_id, req.op.uid);
        List<Object> scheduling = new ArrayList<Object>();
        if (bid != null) {
            for (Store.BidCar bc : bid.cars) {
                Store.Driver d = store.driver(bc.driver_id);
                Store.Car car = store.carByPlate(bc.car_no);
                scheduling.add(obj("id", bc.id, "driver_id", String.valueOf(bc.driver_id), "driver_name", d.name,
                        "driver_mobile", d.mobile, "car_no", car.plate, "car_label", car.seats + "座",
                        "brand", car.brand, "seats", car.seats));
            }
        }
        info.put("refund_remark", c.refund_remark == null ? "" : c.refund_remark);
        info.put("offer_status", bid == null ? "" : "已报价 " + yuan(bid.amount) + "元");
        info.put("scheduling_list", scheduling);
        return obj("order_info", info);
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    Object offerConfig(Req req) {
        Store.Charter c = order(req);
        List<Object> rows = new ArrayList<Object>();
        for (Store.Fee f : store.fees) {
            if (c.fees.contains(f.name)) rows.add(obj("label", f.label, "name", f.name, "price", "", "flag", f.flag));
        }
        return obj("extra_config_list", rows);
    }

    /** car_price: [{car_no, driver_id, price}], item_price: [{name, price}], as JSON arrays. */
    Object postOffer(Req req) {
        Store.Charter c = order(req);
        long uid = req.op.uid;
        if (store.bid(c.order_id, uid) != null) throw new ApiError(20003, "您已对该订单报过价");
        if (c.status != 0) throw new ApiError(20007, "该订单" + store.statuses.get(String.valueOf(c.status)).name + "，不能报价");
        if (store.status(c, uid) != 1) throw new ApiError(20002, "报价时间已过，不能报价");
        long amount = req.num("amount");
        if (amount <= 0) throw new ApiError(10003, "报价金额不正确");
        List<Store.BidCar> cars;
        List<Store.BidItem> items;
        try {
            cars = new Gson().fromJson(req.need("car_price"), new TypeToken<List<Store.BidCar>>() {}.getType());
            String itemJson = req.str("item_price");
            items = itemJson.isEmpty() ? new ArrayList<Store.BidItem>()
                    : new Gson().<List<Store.BidItem>>fromJson(itemJson, new TypeToken<List<Store.BidItem>>() {}.getType());
        } catch (JsonParseException e) {
            throw new ApiError(10003, "参数错误：car_price/item_price");
        }
        if (cars == null || cars.isEmpty()) throw new ApiError(10003, "请添加车辆");
        for (Store.BidCar bc : cars) {
            if (store.driver(bc.driver_id) == null) throw new ApiError(20004, "司机不存在");
            if (bc.car_no == null || store.carByPlate(bc.car_no) == null) throw new ApiError(20005, "车辆不存在：" + bc.car_no);
        }
        for (Store.BidItem item : items) {
            if (!c.fees.contains(item.name)) throw new ApiError(10003, "费用项不存在：" + item.name);
        }
        Store.Bid bid = new Store.Bid();
        bid.uid = uid;
        bid.order_id = c.order_id;
        bid.amount = amount;
        bid.status = 2;
        bid.time = System.currentTimeMillis();
        bid.cars = cars;
        bid.items = items;
        for (Store.BidCar bc : cars) bc.id = store.nextBidCar++;
        store.bids.add(bid);
        return obj("offer_tip", "报价成功！您的报价为" + yuan(amount) + "元，乘客确认后将通知您");
    }

    /** Changes one scheduled car's driver (driver_id) or plate (car_no) of this operator's bid. */
    Object updateScheduling(Req req) {
        Store.Charter c = order(req);
        Store.Bid bid = store.bid(c.order_id, req.op.uid);
        long id = req.num("scheduling_id");
        Store.BidCar target = null;
        if (bid != null) {
            for (Store.BidCar bc : bid.cars) if (bc.id == id) target = bc;
        }
        if (target == null) throw new ApiError(20006, "排班不存在");
        String driverId = req.str("driver_id");
        String carNo = req.str("car_no");
        if (driverId.isEmpty() && carNo.isEmpty()) throw new ApiError(10003, "请选择司机或车辆");
        if (!driverId.isEmpty() && store.driver((int) req.num("driver_id")) == null) throw new ApiError(20004, "司机不存在");
        if (!carNo.isEmpty() && store.carByPlate(carNo) == null) throw new ApiError(20005, "车辆不存在：" + carNo);
        if (!driverId.isEmpty()) target.driver_id = (int) req.num("driver_id");
        if (!carNo.isEmpty()) target.car_no = store.carByPlate(carNo).plate;
        return obj("scheduling_id", target.id);
    }

    /** Yesterday's and today's bids, deals among them, and orders missed (deadline passed, no bid). */
    Object statistics(Req req) {
        long uid = req.op.uid;
        int[] offer = new int[2], deal = new int[2], miss = new int[2];
        for (Store.Bid b : store.bids) {
            int day = dayIndex(b.time);
            if (b.uid != uid || day < 0) continue;
            offer[day]++;
            if (b.status >= 4 && b.status <= 6) deal[day]++;
        }
        for (Store.Charter c : store.charter_orders) {
            int day = dayIndex(store.offerDeadlineSeconds(c) * 1000);
            if (day >= 0 && store.status(c, uid) == 7) miss[day]++;
        }
        return obj("yd_offer_count", offer[0], "yd_deal_count", deal[0], "yd_miss_count", miss[0],
                "td_offer_count", offer[1], "td_deal_count", deal[1], "td_miss_count", miss[1]);
    }

    /** 0 for yesterday, 1 for today (the server's clock), else -1. */
    private static int dayIndex(long millis) {
        LocalDate d = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        return d.equals(today) ? 1 : d.equals(today.minusDays(1)) ? 0 : -1;
    }

    /** "全部" (0) first, then every status an order leaves the open list with. */
    Object statusConfig() {
        List<Object> rows = new ArrayList<Object>();
        rows.add(obj("label", "全部", "value", 0));
        for (Map.Entry<String, Store.Status> e : store.statuses.entrySet()) {
            if (!"1".equals(e.getKey())) rows.add(obj("label", e.getValue().name, "value", Integer.parseInt(e.getKey())));
        }
        return obj("order_status_list", rows);
    }
}
