/*
 * Stand-in for the ticketing server (http://ticketing.api.example): scheduling, drivers and cars
 * (/schedule/*, /driver/*, /car/*). A small working replacement, not the real service.
 */
package standin.server;

import standin.server.TicketServer.ApiError;
import standin.server.TicketServer.Req;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static standin.server.TicketServer.obj;

class ScheduleApi {

    private final Store store;

    ScheduleApi(Store store) {
        this.store = store;
    }

    private void needRight(Req req) {
        if (!req.op.schedule_right) throw new ApiError(10800005, "您没有排班权限");
    }

    private Store.Line line(Req req) {
        Store.Line l = store.line((int) req.num("together_line_id"));
        if (l == null) throw new ApiError(10800001, "线路不存在");
        return l;
    }

    private static Object values(Object... labelValue) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < labelValue.length; i += 2) list.add(obj("label", labelValue[i], "value", labelValue[i + 1]));
        return list;
    }

    /** Line names, start time ranges and states; the first value of each means "all". */
    Object searchCondition(Req req) {
        List<Object> names = new ArrayList<Object>();
        names.add(obj("label", "全部线路", "value", "0"));
        Set<String> seen = new LinkedHashSet<String>();
        for (Store.Line l : store.lines) {
            if (seen.add(l.line_name)) names.add(obj("label", l.line_name, "value", l.line_name));
        }
        List<Object> times = new ArrayList<Object>();
        times.add(obj("label", "全部时间", "value", "0"));
        for (String r : store.time_ranges) times.add(obj("label", r, "value", r));
        return obj("condition_list", Arrays.<Object>asList(
                obj("name", "线路名称", "type", "line_name", "values", names),
                obj("name", "发车时间", "type", "time_range", "values", times),
                obj("name", "线路状态", "type", "status", "values", values("全部状态", "-1", "上架", "1", "下架", "0"))));
    }

    Object lineList(Req req) {
        needRight(req);
        String name = req.str("line_name");
        String range = req.str("time_range");
        String status = req.str("status");
        List<Store.Line> found = new ArrayList<Store.Line>();
        int online = 0;
        for (Store.Line l : store.lines) {
            String time = l.start_time.substring(0, 5);
            if (!name.isEmpty() && !"0".equals(name) && !name.equals(l.line_name)) continue;
            if (!range.isEmpty() && !"0".equals(range)) {
                String[] fromTo = range.split("-");
                if (fromTo.length != 2) throw new ApiError(10003, "参数错误：time_range");
                if (time.compareTo(fromTo[0]) < 0 || time.compareTo(fromTo[1]) >= 0) continue;
            }
            if (!status.isEmpty() && !"-1".equals(status) && !status.equals(String.valueOf(l.line_status))) continue;
            found.add(l);
            if (l.line_status == 1) online++;
        }
        int index = req.num("page_index", 1);
        int size = req.num("page_size", 10);
        List<Object> rows = new ArrayList<Object>();
        for (Store.Line l : TicketServer.page(found, index, size)) {
            Store.Stop first = l.stops.get(0);
            Store.Stop last = l.stops.get(l.stops.size() - 1);
            Store.Car car = store.car(l.car_id);
            rows.add(obj("together_line_id", l.together_line_id, "line_status", l.line_status,
                    "start_time", l.start_time.substring(0, 5), "plate", car == null ? "" : car.plate,
                    "start_site_id", first.site_id, "start_site_name", store.site(first.site_id).name,
                    "end_site_id", last.site_id, "end_site_name", store.site(last.site_id).name, "order_code", l.order_code));
        }
        return obj("total", found.size(), "online_total", online, "cur_page_index", index, "cur_page_size", size,
                "company_name", store.company_name, "line_list", rows);
    }

    Object lineInfo(Req req) {
        needRight(req);
        Store.Line l = line(req);
        Store.Stop first = l.stops.get(0);
        Store.Stop last = l.stops.get(l.stops.size() - 1);
        Store.Driver d = store.driver(l.driver_id);
        Store.Car car = store.car(l.car_id);
        return obj("together_line_id", l.together_line_id, "main_line_type", l.main_line_type, "line_status", l.line_status,
                "driver_id", l.driver_id, "driver_name", d == null ? "" : d.name, "driver_mobile", d == null ? "" : d.mobile,
                "plate", car == null ? "" : car.plate, "start_time", l.start_time.substring(0, 5),
                "start_site_id", first.site_id, "start_site_name", store.site(first.site_id).name,
                "end_site_id", last.site_id, "end_site_name", store.site(last.site_id).name,
                "line_name", l.line_name, "order_code", l.order_code,
                "ticket_start_date", l.ticket_start == null ? "" : store.ticketStart(l).toString(),
                "ticket_end_date", l.ticket_end == null ? "" : store.ticketEnd(l).toString());
    }

    /** The line's days of a month ("yyyyMM" or "yyyy-MM") from today on; next_month while ticket dates go on. */
    Object schedulingList(Req req) {
        needRight(req);
        Store.Line l = line(req);
        String month = req.need("month");
        DateTimeFormatter format = DateTimeFormatter.ofPattern(month.contains("-") ? "yyyy-MM" : "yyyyMM");
        YearMonth ym;
        try {
            ym = YearMonth.parse(month, format);
        } catch (java.time.format.DateTimeParseException e) {
            throw new ApiError(10003, "参数错误：month");
        }
        List<Object> days = new ArrayList<Object>();
        String next = "";
        if (l.ticket_start != null) {
            LocalDate from = ym.atDay(1);
            if (from.isBefore(store.today)) from = store.today;
            if (from.isBefore(store.ticketStart(l))) from = store.ticketStart(l);
            for (LocalDate d = from; !d.isAfter(ym.atEndOfMonth()) && !d.isAfter(store.ticketEnd(l)); d = d.plusDays(1)) {
                int[] plan = store.dayPlan(l, d);
                Store.Driver driver = plan == null ? null : store.driver(plan[0]);
                Store.Car car = plan == null ? null : store.car(plan[1]);
                days.add(obj("start_date", d.toString(), "driver_id", driver == null ? 0 : driver.driver_id,
                        "driver_name", driver == null ? "" : driver.name, "driver_mobile", driver == null ? "" : driver.mobile,
                        "car_id", car == null ? 0 : car.id, "car_no", car == null ? "" : car.plate,
                        "seat_number", l.seat_number, "buy_number", store.ticketsOf(l.together_line_id, d).size()));
            }
            if (store.ticketEnd(l).isAfter(ym.atEndOfMonth())) next = ym.plusMonths(1).format(format);
        }
        return obj("next_month", next, "scheduling_list", days);
    }

    /** Sets driver and car on each day from start_date to end_date. */
    Object scheduling(Req req) {
        needRight(req);
        Store.Line l = line(req);
        LocalDate from = req.date("start_date");
        LocalDate to = req.date("end_date");
        if (to.isBefore(from)) throw new ApiError(10003, "结束日期不能早于开始日期");
        if (!store.inTicketDates(l, from) || !store.inTicketDates(l, to)) throw new ApiError(10800006, "排班日期超出售票日期");
        Store.Driver driver = store.driver((int) req.num("driver_id"));
        if (driver == null) throw new ApiError(10800007, "司机不存在");
        Store.Car car = store.car((int) req.num("car_id"));
        if (car == null) throw new ApiError(10800008, "车辆不存在");
        int days = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1), days++) {
            store.dayPlans.put(l.together_line_id + "|" + d, new int[]{driver.driver_id, car.id});
        }
        return obj("day_count", days);
    }

    /** All drivers, or code 100 when the caller's driver_version is current. */
    Object drivers(Req req) {
        String version = "v" + store.driver_version;
        if (version.equals(req.str("driver_version"))) throw new ApiError(100, "司机列表没有更新");
        List<Object> rows = new ArrayList<Object>();
        for (Store.Driver d : store.drivers) rows.add(obj("driver_id", d.driver_id, "name", d.name, "mobile", d.mobile));
        return obj("rows", rows, "driver_version", version);
    }

    Object addDriver(Req req) {
        String name = req.need("name");
        String card = req.need("card");
        String mobile = req.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(10003, "手机号格式不正确");
        int id = 0;
        for (Store.Driver d : store.drivers) {
            if (d.mobile.equals(mobile)) throw new ApiError(10900001, "该手机号的司机已存在");
            id = Math.max(id, d.driver_id);
        }
        Store.Driver d = new Store.Driver();
        d.driver_id = id + 1;
        d.name = name;
        d.card = card;
        d.mobile = mobile;
        store.drivers.add(d);
        store.driver_version++;
        return obj("driver_id", d.driver_id, "name", d.name, "mobile", d.mobile);
    }

    private Object carJson(Store.Car c) {
        return obj("id", c.id, "plate", c.plate, "seats", c.seats, "status", store.car_status_names.get(String.valueOf(c.status)),
                "audit_status", c.audit_status, "brand", c.brand);
    }

    /** Cars whose plate holds car_keyword, of status and audit_status (0 = any), paged. */
    Object cars(Req req) {
        String keyword = req.str("car_keyword").toUpperCase();
        int status = req.num("status", 0);
        int audit = req.num("audit_status", 0);
        List<Store.Car> found = new ArrayList<Store.Car>();
        for (Store.Car c : store.cars) {
            if (c.plate.toUpperCase().contains(keyword) && (status == 0 || c.status == status)
                    && (audit == 0 || c.audit_status == audit)) {
                found.add(c);
            }
        }
        int index = req.num("page_index", 1);
        int size = req.num("page_size", 20);
        List<Object> rows = new ArrayList<Object>();
        for (Store.Car c : TicketServer.page(found, index, size)) rows.add(carJson(c));
        return obj("cur_page_index", index, "cur_page_size", size, "car_list", rows);
    }

    Object addCar(Req req) {
        String plate = req.need("car_no").toUpperCase();
        int seats = (int) req.num("seat_num");
        if (seats < 1 || seats > 99) throw new ApiError(10003, "座位数不正确");
        if (store.carByPlate(plate) != null) throw new ApiError(10900002, "该车辆已存在");
        int id = 0;
        for (Store.Car c : store.cars) id = Math.max(id, c.id);
        Store.Car c = new Store.Car();
        c.id = id + 1;
        c.plate = plate;
        c.seats = seats;
        c.brand = "";
        c.status = 1;
        c.audit_status = 1;
        store.cars.add(c);
        return carJson(c);
    }
}
