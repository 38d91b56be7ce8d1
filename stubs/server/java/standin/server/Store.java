/*
 * Stand-in for the ticketing server (http://ticketing.api.example): its data, held in memory.
 * A small working replacement, not the real service. Loaded from standin/server-data.json;
 * days in the file are offsets from the day of loading, so the data fits whatever day it runs.
 */
package standin.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {

    static class Tab { String name; int selected; }
    static class Operator { long uid; String mobile, password, name; boolean schedule_right; List<Tab> tab_list; }
    static class Route { String name, start_city_code, start_city_name, end_city_code, end_city_name; }
    static class Area { String id, name; }
    static class Site { long id; String name, area_id, image_url, image_detail; double lat, lng; }
    static class Driver { int driver_id; String name, mobile, card; }
    static class Car { int id; String plate, brand; int seats, status, audit_status; }
    static class Stop { long site_id; int type; int minutes; }
    static class Line {
        int together_line_id, route, main_line_type, line_status, seat_number, driver_id, car_id, scheduled_until;
        String line_name, order_code, start_time;
        Integer ticket_start, ticket_end;
        List<Stop> stops;
        List<double[]> path;
    }
    static class Order { int line, day, count, checked; String mobile; long on_site_id, off_site_id; }
    static class Ticket {
        String code, identifier, mobile, checkTime = "";
        int line;
        LocalDate date;
        long onSite, offSite;
        boolean checked;
    }
    static class Fee { String name, label; int flag; }
    static class Charter {
        String id, order_id, passenger_count, user_comments, start_city_code, start_lat, start_lng, start_place_detail,
                end_city_code, end_lat, end_lng, end_place_detail, contact_name, contact_mobile, refund_remark,
                start_clock, end_clock, offer_clock;
        int trip_type, start_day, end_day, create_min, status;
        Integer offer_min, offer_day;
        List<String> fees;
    }
    static class BidCar { int id; String car_no; int driver_id; long price; }
    static class BidItem { String name; long price; }
    static class Bid {
        long uid, amount;
        String order_id, clock;
        int day, status;
        long time;
        List<BidCar> cars;
        List<BidItem> items;
    }
    static class Status { String name, desc; }

    // From the data file.
    String company_name;
    List<Operator> operators;
    List<Route> routes;
    List<Area> areas;
    List<Site> sites;
    List<Driver> drivers;
    int driver_version;
    Map<String, String> car_status_names;
    List<Car> cars;
    List<String> time_ranges;
    List<Line> lines;
    List<Order> orders;
    List<Fee> fees;
    List<Charter> charter_orders;
    List<Bid> bids;
    Map<String, Status> statuses;
    Map<String, String> downloads;

    // Made at loading and while running.
    transient LocalDate today;
    transient long startMillis;
    transient List<Ticket> tickets = new ArrayList<Ticket>();
    transient Map<String, int[]> dayPlans = new HashMap<String, int[]>();
    transient Map<String, Long> sessions = new HashMap<String, Long>();
    transient Random random = new Random(20160801L);
    transient int nextTicket = 100001, nextBidCar = 1;

    static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/standin/server-data.json"),
                StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.init();
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void init() {
        today = LocalDate.now();
        startMillis = System.currentTimeMillis();
        for (Order o : orders) {
            addTickets(o.line, today.plusDays(o.day), o.mobile, o.on_site_id, o.off_site_id, o.count, o.checked);
        }
        for (Bid b : bids) {
            b.time = millis(today.plusDays(b.day).atTime(LocalTime.parse(b.clock)));
            for (BidCar c : b.cars) {
                c.id = nextBidCar++;
            }
        }
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Adds count tickets of one order; the first checked ones are marked checked. */
    List<Ticket> addTickets(int line, LocalDate date, String mobile, long on, long off, int count, int checked) {
        List<Ticket> made = new ArrayList<Ticket>();
        for (int i = 0; i < count; i++) {
            Ticket t = new Ticket();
            t.code = "TK" + (nextTicket++);
            t.identifier = newIdentifier(line, date);
            t.line = line;
            t.date = date;
            t.mobile = mobile;
            t.onSite = on;
            t.offSite = off;
            if (i < checked) {
                t.checked = true;
                t.checkTime = TicketServer.TIME.format(date.atTime(LocalTime.parse(line(line).start_time)));
            }
            tickets.add(t);
            made.add(t);
        }
        return made;
    }

    /** A 4-digit identifier not yet used on this line and day. */
    private String newIdentifier(int line, LocalDate date) {
        while (true) {
            String id = String.valueOf(1000 + random.nextInt(9000));
            boolean used = false;
            for (Ticket t : tickets) {
                if (t.line == line && t.date.equals(date) && t.identifier.equals(id)) {
                    used = true;
                }
            }
            if (!used) {
                return id;
            }
        }
    }

    List<Ticket> ticketsOf(int line, LocalDate date) {
        List<Ticket> list = new ArrayList<Ticket>();
        for (Ticket t : tickets) {
            if (t.line == line && t.date.equals(date)) {
                list.add(t);
            }
        }
        return list;
    }

    Operator operator(long uid) {
        for (Operator o : operators) if (o.uid == uid) return o;
        return null;
    }

    Line line(int id) {
        for (Line l : lines) if (l.together_line_id == id) return l;
        return null;
    }

    Site site(long id) {
        for (Site s : sites) if (s.id == id) return s;
        return null;
    }

    Area area(String id) {
        for (Area a : areas) if (a.id.equals(id)) return a;
        return null;
    }

    Driver driver(int id) {
        for (Driver d : drivers) if (d.driver_id == id) return d;
        return null;
    }

    Car car(int id) {
        for (Car c : cars) if (c.id == id) return c;
        return null;
    }

    Car carByPlate(String plate) {
        for (Car c : cars) if (c.plate.equalsIgnoreCase(plate)) return c;
        return null;
    }

    Charter charter(String orderId) {
        for (Charter c : charter_orders) if (c.order_id.equals(orderId)) return c;
        return null;
    }

    Bid bid(String orderId, long uid) {
        for (Bid b : bids) if (b.order_id.equals(orderId) && b.uid == uid) return b;
        return null;
    }

    // Lines: ticket dates, running days, day plans.

    LocalDate ticketStart(Line l) {
        return l.ticket_start == null ? null : today.plusDays(l.ticket_start);
    }

    LocalDate ticketEnd(Line l) {
        return l.ticket_end == null ? null : today.plusDays(l.ticket_end);
    }

    boolean inTicketDates(Line l, LocalDate d) {
        return l.ticket_start != null && !d.isBefore(ticketStart(l)) && !d.isAfter(ticketEnd(l));
    }

    /** A line runs (sells and checks tickets) on the days of its ticket dates while it is listed. */
    boolean runs(Line l, LocalDate d) {
        return l.line_status == 1 && inTicketDates(l, d);
    }

    /** {driver_id, car_id} of the line on that day, or null when none is set. */
    int[] dayPlan(Line l, LocalDate d) {
        int[] plan = dayPlans.get(l.together_line_id + "|" + d);
        if (plan == null && inTicketDates(l, d) && !d.isAfter(today.plusDays(l.scheduled_until)) && l.driver_id != 0) {
            plan = new int[]{l.driver_id, l.car_id};
        }
        return plan;
    }

    Stop firstStop(Line l, int type, String areaId) {
        for (Stop s : l.stops) {
            if (s.type == type && (areaId == null || areaId.equals(site(s.site_id).area_id))) return s;
        }
        return null;
    }

    Stop lastStop(Line l, int type) {
        Stop last = null;
        for (Stop s : l.stops) if (s.type == type) last = s;
        return last;
    }

    Stop stop(Line l, long siteId, int type) {
        for (Stop s : l.stops) if (s.site_id == siteId && s.type == type) return s;
        return null;
    }

    String clock(Line l, int minutes) {
        return LocalTime.parse(l.start_time).plusMinutes(minutes).toString();
    }

    // Charter orders.

    long offerDeadlineSeconds(Charter c) {
        if (c.offer_clock != null) {
            return millis(today.plusDays(c.offer_day).atTime(LocalTime.parse(c.offer_clock))) / 1000;
        }
        return startMillis / 1000 + c.offer_min * 60L;
    }

    /** The order's status as this operator sees it. */
    int status(Charter c, long uid) {
        if (c.status != 0) return c.status;
        Bid b = bid(c.order_id, uid);
        if (b != null) return b.status;
        return offerDeadlineSeconds(c) * 1000 > System.currentTimeMillis() ? 1 : 7;
    }
}
