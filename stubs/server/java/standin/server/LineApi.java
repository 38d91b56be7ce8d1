/*
 * Stand-in for the ticketing server (http://ticketing.api.example): routes, lines, the line route,
 * tickets and orders (/line/*, /order/*). A small working replacement, not the real service.
 */
package standin.server;

import standin.server.TicketServer.ApiError;
import standin.server.TicketServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.TicketServer.obj;

class LineApi {

    private final Store store;

    LineApi(Store store) {
        this.store = store;
    }

    /** The company's lines by start time. */
    private List<Store.Line> linesByTime() {
        List<Store.Line> list = new ArrayList<Store.Line>(store.lines);
        Collections.sort(list, new Comparator<Store.Line>() {
            @Override
            public int compare(Store.Line a, Store.Line b) {
                int c = a.start_time.compareTo(b.start_time);
                return c != 0 ? c : a.together_line_id - b.together_line_id;
            }
        });
        return list;
    }

    /** Lines running on the day, of the route when city codes come. */
    private List<Store.Line> running(LocalDate date, String startCity, String endCity) {
        List<Store.Line> list = new ArrayList<Store.Line>();
        for (Store.Line l : linesByTime()) {
            Store.Route r = store.routes.get(l.route);
            if (store.runs(l, date) && (startCity.isEmpty() || startCity.equals(r.start_city_code))
                    && (endCity.isEmpty() || endCity.equals(r.end_city_code))) {
                list.add(l);
            }
        }
        return list;
    }

    Object lineSet(Req req) {
        LocalDate date = req.date("start_date");
        List<Object> set = new ArrayList<Object>();
        for (int i = 0; i < store.routes.size(); i++) {
            for (Store.Line l : store.lines) {
                if (l.route == i && store.runs(l, date)) {
                    Store.Route r = store.routes.get(i);
                    set.add(obj("name", r.name, "start_city_code", r.start_city_code, "start_city_name", r.start_city_name,
                            "end_city_code", r.end_city_code, "end_city_name", r.end_city_name));
                    break;
                }
            }
        }
        return obj("set_list", set);
    }

    Object lineList(Req req) {
        LocalDate date = req.date("start_date");
        String area = req.str("start_area_id");
        List<Store.Line> found = new ArrayList<Store.Line>();
        for (Store.Line l : running(date, req.str("start_city_code"), req.str("end_city_code"))) {
            if (area.isEmpty() || store.firstStop(l, 0, area) != null) found.add(l);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Line l : TicketServer.page(found, req.num("page_index", 1), req.num("page_size", 20))) {
            Store.Stop on = store.firstStop(l, 0, area.isEmpty() ? null : area);
            Store.Stop off = store.lastStop(l, 1);
            int[] plan = store.dayPlan(l, date);
            Store.Car car = plan == null ? null : store.car(plan[1]);
            rows.add(obj("together_line_id", l.together_line_id, "start_date", date.toString(), "name", l.line_name,
                    "line_start_time", l.start_time, "car_no", car == null ? "" : car.plate,
                    "buy_number", store.ticketsOf(l.together_line_id, date).size(), "seat_number", l.seat_number,
                    "on_site_id", String.valueOf(on.site_id), "on_site_name", store.site(on.site_id).name,
                    "off_site_id", String.valueOf(off.site_id), "off_site_name", store.site(off.site_id).name));
        }
        return obj("line_list", rows);
    }

    Object onSiteArea(Req req) {
        LocalDate date = req.date("start_date");
        Map<String, Object> areas = new LinkedHashMap<String, Object>();
        for (Store.Line l : running(date, req.str("start_city_code"), req.str("end_city_code"))) {
            for (Store.Stop s : l.stops) {
                Store.Area a = store.area(store.site(s.site_id).area_id);
                if (s.type == 0 && !areas.containsKey(a.id)) areas.put(a.id, obj("id", a.id, "name", a.name));
            }
        }
        return obj("area_list", new ArrayList<Object>(areas.values()));
    }

    Object lineRoute(Req req) {
        Store.Line l = store.line((int) req.num("tog_line_id"));
        if (l == null) throw new ApiError(8001, "线路不存在");
        List<Object> sites = new ArrayList<Object>();
        List<Object> path = new ArrayList<Object>();
        for (Store.Stop s : l.stops) {
            Store.Site site = store.site(s.site_id);
            String time = store.clock(l, s.minutes);
            sites.add(obj("id", site.id, "type", s.type, "name", site.name, "lat", site.lat, "lng", site.lng,
                    "time", time, "site_time", time, "image_url", site.image_url, "image_detail", site.image_detail));
            if (l.path == null) path.add(obj("id", site.id, "lat", site.lat, "lng", site.lng));
        }
        if (l.path != null) {
            // A point at one of the line's sites carries that site's id (the app takes the first and
            // last point for the boarding and alighting sites); the others are numbered.
            for (double[] p : l.path) {
                long id = path.size() + 1;
                for (Store.Stop s : l.stops) {
                    Store.Site site = store.site(s.site_id);
                    if (site.lat == p[0] && site.lng == p[1]) id = site.id;
                }
                path.add(obj("id", id, "lat", p[0], "lng", p[1]));
            }
        }
        return obj("site_list", sites, "path_list", path);
    }

    /** The line of a ticket request: 8001 when unknown or over, 8002 when it does not run that day. */
    private Store.Line ticketLine(Req req, LocalDate date) {
        Store.Line l = store.line((int) req.num("together_line_id"));
        if (l == null) throw new ApiError(8001, "线路不存在");
        if (date.isBefore(store.today.minusDays(1))) throw new ApiError(8001, "该班次已结束");
        if (!store.runs(l, date)) throw new ApiError(8002, "该线路当天未运营");
        return l;
    }

    Object ticketList(Req req) {
        LocalDate date = req.date("start_date");
        Store.Line l = ticketLine(req, date);
        List<Store.Ticket> tickets = store.ticketsOf(l.together_line_id, date);
        List<Object> ticketRows = new ArrayList<Object>();
        // Passengers: one per mobile and boarding site, checked when all their tickets are.
        Map<String, Map<String, Object>> passengers = new LinkedHashMap<String, Map<String, Object>>();
        for (Store.Ticket t : tickets) {
            String site = store.site(t.onSite).name;
            ticketRows.add(obj("ticket_code", t.code, "ticket_identifier", t.identifier, "user_mobile", t.mobile,
                    "on_site_id", t.onSite, "on_site_name", site, "is_check", t.checked ? 1 : 2, "check_time", t.checkTime));
            String key = t.mobile + "|" + t.onSite;
            Map<String, Object> p = passengers.get(key);
            if (p == null) {
                int atSite = 0;
                for (Store.Ticket o : tickets) if (o.onSite == t.onSite) atSite++;
                p = obj("user_mobile", t.mobile, "on_site_id", t.onSite, "on_site_name", site, "user_buy_count", 0,
                        "site_buy_number", atSite, "is_check", 1);
                passengers.put(key, p);
            }
            p.put("user_buy_count", (Integer) p.get("user_buy_count") + 1);
            if (!t.checked) p.put("is_check", 2);
        }
        return obj("together_line_id", l.together_line_id, "start_date", date.toString(), "buy_number", tickets.size(),
                "ticket_list", ticketRows, "passenger_list", new ArrayList<Object>(passengers.values()));
    }

    Object uploadTickets(Req req) {
        LocalDate date = req.date("start_date");
        Store.Line l = ticketLine(req, date);
        List<Store.Ticket> tickets = store.ticketsOf(l.together_line_id, date);
        List<Store.Ticket> marked = new ArrayList<Store.Ticket>();
        for (String code : req.need("ticket_code_list").split(",")) {
            if (code.trim().isEmpty()) continue;
            Store.Ticket found = null;
            for (Store.Ticket t : tickets) if (t.code.equals(code.trim())) found = t;
            if (found == null) throw new ApiError(8003, "票码不存在：" + code.trim());
            marked.add(found);
        }
        String now = TicketServer.TIME.format(LocalDateTime.now());
        for (Store.Ticket t : marked) {
            if (!t.checked) {
                t.checked = true;
                t.checkTime = now;
            }
        }
        return obj("check_count", marked.size());
    }

    Object submitOrder(Req req) {
        String mobile = req.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(10003, "手机号格式不正确");
        LocalDate date = req.date("start_date");
        int count = (int) req.num("buy_number");
        if (count < 1) throw new ApiError(10003, "购票数量不正确");
        Store.Line l = store.line((int) req.num("together_line_id"));
        if (l == null) throw new ApiError(8001, "线路不存在");
        if (!store.runs(l, date)) throw new ApiError(8002, "该线路当天未运营");
        long on = req.num("on_site_id");
        long off = req.num("off_site_id");
        if (store.stop(l, on, 0) == null || store.stop(l, off, 1) == null) {
            throw new ApiError(8004, "上下车站点不属于该线路");
        }
        int free = l.seat_number - store.ticketsOf(l.together_line_id, date).size();
        if (count > free) throw new ApiError(8005, "余票不足，剩余" + Math.max(0, free) + "张");
        List<String> codes = new ArrayList<String>();
        for (Store.Ticket t : store.addTickets(l.together_line_id, date, mobile, on, off, count, 0)) codes.add(t.code);
        return obj("buy_number", count, "ticket_code_list", codes);
    }
}
