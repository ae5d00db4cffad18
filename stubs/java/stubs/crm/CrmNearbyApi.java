/*
 * Stand-in for the CRM server's nearby endpoints (channelaround: nearby search, Baidu-POI search
 * over a POI data file, categories and hot words, trade areas, bind/browse history) and its
 * customer-service endpoints (csc: customer detail, follow records, problem types).
 */
package stubs.crm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.crm.CrmApi.ApiException;
import stubs.crm.CrmServer.Req;
import stubs.crm.CrmStore.Opp;
import stubs.crm.CrmStore.User;

import static stubs.crm.CrmApi.need;
import static stubs.crm.CrmApi.obj;
import static stubs.crm.CrmApi.ok;
import static stubs.crm.CrmStore.LIB_PUBLIC;
import static stubs.crm.CrmStore.fmt;

final class CrmNearbyApi {

    static final int MAX_CATEGORIES = 10;
    /** The role of records this app saves: customer service (the other tabs are the sales roles'). */
    static final String CSC_ROLE_SERVICE = "150100";

    private final CrmApi api;
    private final CrmStore store;

    CrmNearbyApi(CrmApi api) {
        this.api = api;
        this.store = api.store;
    }

    void register() {
        api.on("/channel/searchNearOpportunity", true, r -> {
            double lat = number(need(r, "localDimension")), lng = number(need(r, "localLongitude"));
            double radius = r.p("raidus").isEmpty() ? 5000 : number(r.p("raidus"));
            Set<Integer> libs = new HashSet<Integer>();
            for (String c : split(r.p("protectionTypeList").isEmpty() ? "40010,40020,40040" : r.p("protectionTypeList"))) {
                libs.add(CrmStore.libOf(c));
            }
            Set<String> cats = new HashSet<String>(split(r.p("categoryList")));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Opp o : store.opps.values()) {
                if (o.lat == null || o.lng == null || !libs.contains(o.lib)
                        || (o.lib != LIB_PUBLIC && !r.user.bspId.equals(o.ownerId))
                        || (!cats.isEmpty() && !cats.contains(o.catId))) {
                    continue;
                }
                double d = CrmStore.distance(lat, lng, o.lat, o.lng);
                if (d <= radius) {
                    items.add(nearbyItem(o, d));
                }
            }
            return nearbyPage(items, r.pi("pageNo", 1), r.pi("pageSize", 10));
        });
        api.on("/channelaround/getNearbyOppFromOP", true, r -> {
            String[] loc = need(r, "location").split(",");
            if (loc.length != 2) {
                throw new ApiException("-1008003", "location格式错误");
            }
            double lat = number(loc[0]), lng = number(loc[1]);
            double radius = r.p("radius").isEmpty() ? 5000 : number(r.p("radius"));
            String query = r.p("query").trim(), city = r.p("city").trim();
            Set<String> cats = new HashSet<String>(split(r.p("categoryList")));
            if (!query.isEmpty()) {
                Integer n = store.queryCounts.get(query);
                store.queryCounts.put(query, n == null ? 1 : n + 1);
            }
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject p : store.pois) {
                String text = p.getString("name") + " " + p.getString("tags") + " " + store.categoryName(p.getString("catId"));
                if ((!city.isEmpty() && !p.getString("addr").contains(city))
                        || (!query.isEmpty() && !text.contains(query))
                        || (!cats.isEmpty() && !cats.contains(p.getString("catId")))) {
                    continue;
                }
                double d = CrmStore.distance(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                if (d <= radius) {
                    items.add(poiItem(p, d));
                }
            }
            return nearbyPage(items, r.pi("pageIndex", 1), r.pi("pageSize", 10));
        });
        api.on("/channelaround/getDetailInfoForOP", true, r -> {
            String id = need(r, "businessId");
            for (JSONObject p : store.pois) {
                if (p.getString("uid").equals(id)) {
                    record(store.browseHistory, r.user, id, "", p.getString("name"), r.p("hitword"), "1");
                    return ok(poiItem(p, null));
                }
            }
            Opp o = api.visible(r.user, id);
            return ok(nearbyItem(o, null));
        });
        api.on("/channelaround/getOpportunityDetailInfo", true, r -> {
            Opp o = api.visible(r.user, need(r, "opportunityId"));
            o.hitTimes++;
            o.viewCount++;
            record(store.browseHistory, r.user, o.id, o.ownerId, o.name, "", "2");
            JSONArray a = new JSONArray();
            a.add(api.baseInfo(o, r.user));
            return ok(a);
        });
        api.on("/channelaround/getOppBasic", true, r -> ok(api.baseInfo(api.opp(need(r, "opportunityId")), r.user)));
        api.on("/channelaround/bindOpportunity", true, r -> {
            Opp o = api.opp(need(r, "opportunityId"));
            String msg = api.bind(r.user, o, CrmStore.libOf(r.p("protectType")));
            record(store.bindHistory, r.user, o.id, o.ownerId, o.name, r.p("hitword"), "2");
            return ok(msg, msg);
        });
        api.on("/channelaround/getOppStatusForOP", true, r -> {
            String name = r.p("custName").trim(), phone = r.p("phoneNo").trim();
            for (Opp o : store.opps.values()) {
                if ((!name.isEmpty() && o.name.equalsIgnoreCase(name)) || (!phone.isEmpty() && o.telephone.equals(phone))) {
                    User owner = store.userByBsp(o.ownerId);
                    String hasBind = r.user.bspId.equals(o.ownerId) ? "1" : owner != null ? "2"
                            : o.lib == LIB_PUBLIC ? "3" : "4";
                    return ok(obj("hasBind", hasBind, "realName", owner == null ? "" : owner.realName,
                            "oaName", owner == null ? "" : owner.userName, "conPhoneNo", o.telephone,
                            "conRealName", o.contactName, "oppName", o.name, "oppId", o.id, "oppOwnerId", o.ownerId));
                }
            }
            return ok(obj("hasBind", "5", "oppName", name, "conPhoneNo", phone));
        });
        api.on("/channelaround/queryCategory", true, r -> ok(store.dict.getJSONObject("categories")));
        api.on("/channelaround/topQueryAround", true, r -> {
            List<String> words = new ArrayList<String>();
            for (Object w : store.dict.getJSONArray("hotWords")) {
                words.add((String) w);
            }
            for (String q : store.queryCounts.keySet()) {
                if (!words.contains(q)) {
                    words.add(q);
                }
            }
            final List<String> seeded = new ArrayList<String>(words);
            words.sort(Comparator.comparingInt((String w) -> -count(w)).thenComparingInt(seeded::indexOf));
            int top = r.pi("top", r.pi("pageSize", 5));
            JSONArray data = new JSONArray();
            for (int i = 0; i < Math.min(top, words.size()); i++) {
                data.add(obj("id", String.valueOf(seeded.indexOf(words.get(i)) + 1), "word", words.get(i)));
            }
            return ok(data);
        });
        api.on("/channelaround/getOppCategoryList", true, r -> {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String> e : r.user.categories.entrySet()) {
                data.add(obj("catId", e.getKey(), "catName", e.getValue()));
            }
            return ok(data);
        });
        api.on("/channelaround/addOppCategory", true, r -> {
            String name = need(r, "catName");
            if (r.user.categories.containsValue(name)) {
                throw new ApiException("-1008106", "该分类已存在");
            }
            if (r.user.categories.size() >= MAX_CATEGORIES) {
                throw new ApiException("-1008105", "最多添加" + MAX_CATEGORIES + "个分类");
            }
            String catId = null;
            for (Map.Entry<String, Object> e : store.dict.getJSONObject("categories").entrySet()) {
                if (name.equals(e.getValue())) {
                    catId = e.getKey();
                }
            }
            if (catId == null) {
                catId = "u" + store.nextSeq();
            }
            r.user.categories.put(catId, name);
            return ok("添加成功", obj("catId", catId));
        });
        api.on("/channelaround/delOppCategory", true, r -> {
            if (r.user.categories.remove(need(r, "catId")) == null) {
                throw new ApiException("-1008002", "分类不存在");
            }
            return ok("删除成功", null);
        });
        api.on("/channelaround/createChannelPlate", true, r -> {
            String name = need(r, "tradeAreaName");
            for (JSONObject a : store.tradeAreas) {
                if (a.getString("owner").equals(r.user.bspId) && a.getString("tradeAreaName").equals(name)) {
                    throw new ApiException("-1008106", "商圈名称已存在");
                }
            }
            JSONObject a = obj("id", "ta" + store.nextSeq(), "tradeAreaName", name,
                    "catName", r.p("catName"), "lat", String.valueOf(number(need(r, "latitude"))),
                    "lon", String.valueOf(number(need(r, "longitude"))),
                    "radius", String.valueOf((int) (r.p("radius").isEmpty() ? 3000 : number(r.p("radius")))),
                    "addr", r.p("addr"), "source", "1".equals(r.p("source")) ? 1 : 0,
                    "updateTime", fmt(System.currentTimeMillis()), "owner", r.user.bspId, "excluded", new JSONArray());
            store.tradeAreas.add(a);
            return ok("创建成功", obj("id", a.getString("id")));
        });
        api.on("/channelaround/countTradeArea", true, r -> {
            JSONArray data = new JSONArray();
            for (JSONObject a : store.tradeAreas) {
                if (a.getString("owner").equals(r.user.bspId)) {
                    JSONObject b = bean(a);
                    b.put("count", String.valueOf(areaItems(a).size()));
                    data.add(b);
                }
            }
            return ok(data);
        });
        api.on("/channelaround/getOppListByTradeAreaId", true, r -> {
            List<JSONObject> items = areaItems(area(r, need(r, "tradeAreaId")));
            return ok(CrmApi.slice(items, r.pi("pageIndex", 1), r.pi("pageSize", 10)));
        });
        api.on("/channelaround/getOppChannelListByPlateId", true, r -> {
            List<JSONObject> items = areaItems(area(r, need(r, "tradeAreaId")));
            return ok(obj("data", obj("total", items.size(), "opportunityListItems",
                    CrmApi.slice(items, r.pi("pageIndex", 1), r.pi("pageSize", 10)))));
        });
        api.on("/channelaround/delOppInTradeArea", true, r -> {
            JSONObject a = area(r, need(r, "areaId"));
            a.getJSONArray("excluded").add(need(r, "businessId"));
            a.put("updateTime", fmt(System.currentTimeMillis()));
            return ok("删除成功", null);
        });
        api.on("/channelaround/delTradeArea", true, r -> {
            store.tradeAreas.remove(area(r, need(r, "taId")));
            return ok("删除成功", null);
        });
        api.on("/channelaround/getBindHistoryPage", true, r -> grouped(store.bindHistory, r.user, "bindTime"));
        api.on("/channelaround/getBrowingHistoryPage", true, r -> grouped(store.browseHistory, r.user, "browingTime"));

        // customer service (csc)
        api.on("/cscSign/getNearbyConsumer", true, r -> {
            double lat = number(need(r, "latitude")), lng = number(need(r, "longitude"));
            double radius = r.p("radius").isEmpty() ? 5000 : number(r.p("radius"));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject c : store.cscCustomers) {
                double d = CrmStore.distance(lat, lng, c.getDoubleValue("latitude"), c.getDoubleValue("longitude"));
                if (d <= radius) {
                    JSONObject item = new JSONObject(true);
                    for (String k : Arrays.asList("custId", "custName", "compName", "compAddress", "contantPhone",
                            "latitude", "longitude", "serviceLife", "serviceEnd")) {
                        item.put(k, c.getString(k));
                    }
                    item.put("distance", String.valueOf(Math.round(d)));
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                throw new ApiException("-1008002", "附近没有客户");
            }
            items.sort(Comparator.comparingDouble(j -> Double.parseDouble(j.getString("distance"))));
            return ok(items);
        });
        api.on("/csc/getCustomerDetailInfo", true, r -> {
            JSONObject c = store.cscCustomer(r.p("userId"));
            if (c == null) {
                return ok(obj("msg", "客户不存在"));
            }
            JSONObject info = obj("custId", c.getString("custId"), "custName", c.getString("custName"),
                    "compName", c.getString("compName"), "compAddress", c.getString("compAddress"),
                    "contantPhone", c.getString("contantPhone"), "latitude", c.getString("latitude"),
                    "longitude", c.getString("longitude"), "distance", "", "serviceLife", c.getString("serviceLife"),
                    "serviceEnd", c.getString("serviceEnd"));
            JSONObject balance = new JSONObject(true);
            balance.putAll(c.getJSONObject("balance"));
            double block = 0, free = 0;
            for (Map.Entry<String, Object> e : c.getJSONObject("balance").entrySet()) {
                double v = Double.parseDouble(String.valueOf(e.getValue()));
                if (e.getKey().contains("Block")) {
                    block += v;
                } else {
                    free += v;
                }
            }
            balance.put("allBlockMoney", String.format("%.2f", block));
            balance.put("allFreeMoney", String.format("%.2f", free));
            JSONArray data = new JSONArray();
            data.add(obj("customerInfo", info, "balanceInfo", balance, "contacts", c.getJSONArray("contacts")));
            return ok(data);
        });
        api.on("/csc/getFollowRecordsList", true, r -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject f : store.cscRecords) {
                // roleId: the tab asked for (customer service, recruit sales, yellow-page sales)
                if (f.getString("userId").equals(r.p("userId"))
                        && (r.p("roleId").isEmpty() || r.p("roleId").equals(f.getString("roleId")))) {
                    list.add(f);
                }
            }
            list.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            return ok(CrmApi.slice(list, r.pi("pageNo", 1), r.pi("pageSize", 20)));
        });
        api.on("/csc/getFollowRecordInfo", true, r -> {
            for (JSONObject f : store.cscRecords) {
                if (f.getString("id").equals(r.p("id"))) {
                    JSONArray data = new JSONArray();
                    data.add(f);
                    return ok(data);
                }
            }
            return ok(obj("msg", "跟进记录不存在"));
        });
        api.on("/csc/getProblemTypeTree", true, r -> {
            JSONArray data = new JSONArray();
            for (Object o : store.problemTypes) {
                data.add(problemNode((JSONObject) o, null));
            }
            return ok(data);
        });
        api.on("/csc/saveOrUpdateFollowRecord", true, r -> {
            JSONObject c = store.cscCustomer(need(r, "custId"));
            if (c == null) {
                throw new ApiException("-1008002", "客户不存在");
            }
            String status = need(r, "processStatus");
            if (!store.processStatus.containsKey(status)) {
                throw new ApiException("-1008003", "处理状态错误");
            }
            JSONObject f = null;
            if (!r.p("id").isEmpty()) {
                for (JSONObject x : store.cscRecords) {
                    if (x.getString("id").equals(r.p("id"))) {
                        f = x;
                    }
                }
                if (f == null) {
                    throw new ApiException("-1008002", "跟进记录不存在");
                }
            } else {
                f = obj("id", "f" + store.nextSeq(), "userId", c.getString("custId"),
                        "creatorName", r.p("creatorName").isEmpty() ? r.user.userName : r.p("creatorName"),
                        "createTime", r.p("createTime").isEmpty() ? fmt(System.currentTimeMillis()) : r.p("createTime"),
                        "roleId", CSC_ROLE_SERVICE);
                store.cscRecords.add(f);
            }
            f.put("userName", c.getString("custName"));
            f.put("processStatus", status);
            f.put("processStatusStr", store.processStatus.getString(status));
            f.put("problemType", r.p("problemType"));
            f.put("problemTypeStr", r.p("problemTypeStr").isEmpty() ? store.problemTypeName(r.p("problemType")) : r.p("problemTypeStr"));
            f.put("problemContent", r.p("problemContent"));
            f.put("nextTrackTime", r.p("nextTrackTime"));
            return ok("保存成功", obj("id", f.getString("id")));
        });
    }

    private int count(String word) {
        Integer n = store.queryCounts.get(word);
        return n == null ? 0 : n;
    }

    private JSONObject problemNode(JSONObject src, JSONObject parent) {
        String code = src.getString("code");
        JSONObject n = obj("code", code, "name", src.getString("name"),
                "codePath", parent == null ? code : parent.getString("codePath") + "/" + code,
                "deep", parent == null ? "1" : "2", "parent", parent == null ? "" : parent.getString("code"));
        JSONArray children = new JSONArray();
        if (src.containsKey("children")) {
            for (Object c : src.getJSONArray("children")) {
                children.add(problemNode((JSONObject) c, n));
            }
        }
        n.put("children", children);
        return n;
    }

    /** -1008002 when nothing is found, else the page with its total. */
    private static JSONObject nearbyPage(List<JSONObject> items, int pageNo, int pageSize) throws ApiException {
        if (items.isEmpty()) {
            throw new ApiException("-1008002", "附近没有找到商机");
        }
        items.sort(Comparator.comparingDouble(j -> Double.parseDouble(j.getString("distance"))));
        return CrmApi.page(items, pageNo, pageSize);
    }

    private JSONObject area(Req r, String id) throws ApiException {
        for (JSONObject a : store.tradeAreas) {
            if (a.getString("id").equals(id) && a.getString("owner").equals(r.user.bspId)) {
                return a;
            }
        }
        throw new ApiException("-1008002", "商圈不存在");
    }

    private static JSONObject bean(JSONObject a) {
        return obj("id", a.getString("id"), "tradeAreaName", a.getString("tradeAreaName"),
                "catName", a.getString("catName"), "updateTime", a.getString("updateTime"), "addr", a.getString("addr"),
                "lon", a.getString("lon"), "lat", a.getString("lat"), "radius", a.getString("radius"),
                "source", a.getIntValue("source"));
    }

    /** A system (source 1) area lists public-pool opportunities; a Baidu (0) one lists POIs. */
    private List<JSONObject> areaItems(JSONObject a) {
        double lat = a.getDoubleValue("lat"), lng = a.getDoubleValue("lon"), radius = a.getDoubleValue("radius");
        String cat = a.getString("catName");
        boolean anyCat = cat == null || cat.isEmpty() || "公海".equals(cat);
        JSONArray excluded = a.getJSONArray("excluded");
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (a.getIntValue("source") == 1) {
            for (Opp o : store.opps.values()) {
                if (o.lib == LIB_PUBLIC && o.lat != null && !excluded.contains(o.id)
                        && (anyCat || cat.equals(store.categoryName(o.catId)))) {
                    double d = CrmStore.distance(lat, lng, o.lat, o.lng);
                    if (d <= radius) {
                        items.add(nearbyItem(o, d));
                    }
                }
            }
        } else {
            for (JSONObject p : store.pois) {
                String text = p.getString("name") + " " + p.getString("tags") + " " + store.categoryName(p.getString("catId"));
                if (!excluded.contains(p.getString("uid")) && (anyCat || text.contains(cat))) {
                    double d = CrmStore.distance(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                    if (d <= radius) {
                        items.add(poiItem(p, d));
                    }
                }
            }
        }
        items.sort(Comparator.comparingDouble(j -> Double.parseDouble(j.getString("distance"))));
        return items;
    }

    JSONObject nearbyItem(Opp o, Double distance) {
        String lib = CrmStore.libName(o.lib), stage = CrmStore.stageName(o);
        return obj("uid", o.id, "id", o.id, "oppName", o.name, "name", o.name, "customerName", o.name,
                "oppAddr", o.address, "address", o.address, "latitude", CrmApi.str(o.lat),
                "longitude", CrmApi.str(o.lng), "distance", distance == null ? "0" : String.valueOf(Math.round(distance)),
                "ownerId", o.ownerId, "userId", o.ownerId, "custId", o.customerId, "phoneNo", o.telephone,
                "tel", o.telephone, "oppType", o.catId, "industry", store.categoryName(o.catId),
                "oppSource", o.dataSource, "source", 2, "libraryType", lib, "libraryTypeName", lib,
                "opportunityStage", stage, "stageName", stage, "cityId", o.cityId, "productLineId", o.productLineId,
                "refreshTime", fmt(o.refreshTime), "viewCount", o.viewCount,
                "realReleaseTime", fmt(o.protectUntil), "lastReleasedTime", fmt(o.lastReleasedTime),
                "businessTime", o.businessTime, "bindTime", fmt(o.bindTime), "bindingTime", fmt(o.bindTime));
    }

    JSONObject poiItem(JSONObject p, Double distance) {
        String cityId = "";
        for (Map.Entry<String, Object> c : store.dict.getJSONObject("cities").entrySet()) {
            if (p.getString("addr").startsWith(String.valueOf(c.getValue()))) {
                cityId = c.getKey();
            }
        }
        int views = 0;
        for (JSONObject h : store.browseHistory) {
            if (p.getString("uid").equals(h.getString("oppId"))) {
                views++;
            }
        }
        return obj("uid", p.getString("uid"), "id", p.getString("uid"), "oppName", p.getString("name"),
                "name", p.getString("name"), "customerName", p.getString("name"), "oppAddr", p.getString("addr"),
                "address", p.getString("addr"), "latitude", p.getString("lat"), "longitude", p.getString("lng"),
                "distance", distance == null ? "0" : String.valueOf(Math.round(distance)), "ownerId", "",
                "phoneNo", p.getString("tel"), "tel", p.getString("tel"), "oppType", p.getString("catId"),
                "industry", store.categoryName(p.getString("catId")), "source", 1, "libraryType", "",
                "libraryTypeName", "", "cityId", cityId, "viewCount", views);
    }

    private static void record(List<JSONObject> history, User u, String oppId, String ownerId, String name,
                               String hitword, String source) {
        history.add(obj("user", u.bspId, "ms", System.currentTimeMillis(), "oppId", oppId, "ownerId", ownerId,
                "hitword", hitword, "oppName", name, "source", source));
    }

    /** The user's history, newest first, as [{month, data:[{day, data:[entries]}]}] plus extData.total. */
    private static JSONObject grouped(List<JSONObject> history, User u, String timeKey) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject h : history) {
            if (u.bspId.equals(h.getString("user"))) {
                mine.add(h);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("ms"), a.getLongValue("ms")));
        LinkedHashMap<String, LinkedHashMap<String, JSONArray>> months = new LinkedHashMap<String, LinkedHashMap<String, JSONArray>>();
        for (JSONObject h : mine) {
            long ms = h.getLongValue("ms");
            // the screen shows the month key with 月 after it, and the day key beside the entries
            String month = fmt(ms, "yyyy年M"), day = fmt(ms, "M月d日");
            LinkedHashMap<String, JSONArray> days = months.get(month);
            if (days == null) {
                months.put(month, days = new LinkedHashMap<String, JSONArray>());
            }
            JSONArray entries = days.get(day);
            if (entries == null) {
                days.put(day, entries = new JSONArray());
            }
            JSONObject e = new JSONObject(true);
            for (String k : Arrays.asList("oppId", "ownerId", "hitword", "oppName", "source")) {
                e.put(k, h.getString(k));
            }
            e.put(timeKey, fmt(ms));
            entries.add(e);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, LinkedHashMap<String, JSONArray>> m : months.entrySet()) {
            JSONArray days = new JSONArray();
            for (Map.Entry<String, JSONArray> d : m.getValue().entrySet()) {
                days.add(obj("day", d.getKey(), "data", d.getValue()));
            }
            data.add(obj("month", m.getKey(), "data", days));
        }
        JSONObject j = ok(data);
        j.put("extData", obj("total", String.valueOf(mine.size())));
        return j;
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<String>();
        for (String v : s.split(",")) {
            if (!v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    private static double number(String s) throws ApiException {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("-1008003", "参数格式错误: " + s);
        }
    }
}
