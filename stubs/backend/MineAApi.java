/*
 * Part of the backend stand-in (see BackendServer): the endpoints of "mine" part one (about/feedback, my
 * collection list, delivery addresses, my exchange orders, message center) and of friends, computed from the
 * server's in-memory state.
 *
 * Records kept in the state (top-level keys of seed.json):
 * - exchangeOrders: {OrderCode, UserCode (buyer), OrgCode, ProductCode, ProductName, ProductSpec, PicUrl, UnitPrice,
 *   Qty, TotalPrice, Status (101 to pay, 201 paid / to exchange, 501 exchanged, 504 cancelled), OrderTime, PayTime,
 *   ExchangeTime, CloseTime (when cancelled), CancelCode, CancelReason, Comment, AddrCode (pick-up point where it was
 *   exchanged, 0 before), ExchangeType (1 scanned, 2 code typed in), Operator (who confirmed it), BuyerDeleted,
 *   OrgDeleted}. Times are "yyyy-MM-ddTHH:mm:ss"; in seed.json they may be written "now-3h" (m/h/d), set when the
 *   server starts. An order is made with Status 101 (EnterpriseApi's SUBMIT_ORDER); paying (MineBApi's PAY_ORDERS)
 *   takes TotalPrice from the buyer's BarterCode and sets Status 201 and PayTime; an order left unpaid 24 hours
 *   closes by itself; cancelling a paid order gives TotalPrice back. All exchange-order paths are here, the buyer's
 *   and the merchant's: EXCHANGE_ORDER_COUNT / _LIST / _DETAIL / _CONFIRM are shared by both, the merchant's screens
 *   send other parameters (OrgCode / AddrCode / OrderCode / ExchangeType), so both readings are answered.
 * - pickupPoints: {AddrCode, Address, Tel, ExchangeDate "1,2,..7", ExchangeTime, LocationType, Lat, Lng}, the
 *   pick-up details of the merchants' Addresses of the same AddrCode; pickupPoints(s, orgCode) gives a merchant's
 *   points as ExchangeAddrBeans (also for a product's ExchAddrs).
 * - collections: {UserCode, Type (8 product, 13 service product, 10 shop), Code (ProductCode / OrgCode),
 *   CollectTime}, added and removed by EnterpriseApi's COLLECT_SINGLE / COLLECT_ITEMS; a product no longer in
 *   products (or with OffShelf true) lists as expired.
 * - addresses: {AddrCode, UserCode, ContactName, ContactTel, Province, City, District, Address, IsPrimary}, a user's
 *   delivery addresses, at most one primary.
 * - messages: {MsgId, UserCode, Type (summary type), Title, Content, Time, IsRead[, ShowType, Link, RelatedDataInfo]};
 *   ShowType is the type a list row shows when it differs (901/902 on the consultation list).
 * - friends: {UserCode, FriendCode, CreateTime (ms)}, one record each way. Users with a shop (OrgInfo.OrgCode, or a
 *   merchant's OwnerCode) can be friends; the IM user name of a friend is its UserCode as text.
 * - friendInvites: {InviteId, FromUserCode, ToUserCode, InviteMessage, Comment, InviteStatus (0 pending, 1 accepted),
 *   Time}. friendMessages: chat history {MsgId, SenderAccount, ReceiverAccount, SendTime, MsgType, MsgContent,
 *   ExtraData, Path, PathEx}. userSettings: {UserCode, Key, Value}. orgSpells: OrgCode -> pinyin (contact letters).
 * - feedbacks: {UserCode, Message, Time}.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Handler;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class MineAApi {

	private static final long HOUR = 3600 * 1000L;
	/** Unpaid orders close after this; paid ones may be exchanged within EXCHANGE_DAYS */
	private static final long PAY_LIMIT = 24 * HOUR;
	private static final int EXCHANGE_DAYS = 30;
	private static final int FEEDBACK_MAX = 400;

	private static final int[] USER_TYPES = { 101, 102, 111, 311, 131 };
	private static final int[] ORG_TYPES = { 211, 213, 222, 223, 241, 251, 252, 261 };
	private static final int[] ACCOUNT_TYPES = { 301 };

	static void register(final BackendServer s) {
		relativeTimes(s.list("exchangeOrders"));

		// ---- about ----
		s.route("api/App/Feedback", new Handler() {
			public Object handle(Req r) {
				String text = r.need("Message");
				if (text.length() > FEEDBACK_MAX) {
					throw new Fail(2101, "反馈内容不能超过" + FEEDBACK_MAX + "字");
				}
				JsonObject user = s.currentUser(r);
				JsonObject f = new JsonObject();
				f.addProperty("UserCode", user == null ? 0 : code(user));
				f.addProperty("Message", text);
				f.addProperty("Time", time(new Date()));
				s.list("feedbacks").add(f);
				return null;
			}
		});

		// ---- my collection ----
		s.route("api/Collect/List", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				int type = r.integer("Type", 0);
				if (type != 8 && type != 10) {
					throw new Fail(2201, "收藏类型应为8或10");
				}
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject c : BackendServer.objects(s.list("collections"))) {
					int t = c.get("Type").getAsInt();
					if (c.get("UserCode").getAsLong() == user && (type == 10 ? t == 10 : t == 8 || t == 13)) {
						items.add(collectItem(s, c));
					}
				}
				sortDesc(items, "CollectTime");
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});

		// ---- delivery addresses ----
		s.route("api/Address/List", new Handler() {
			public Object handle(Req r) {
				List<JsonObject> items = addresses(s, code(r.user()));
				JsonArray page = BackendServer.page(items, r.pageIndex(), r.pageSize(), null).getAsJsonArray("PageData");
				for (JsonElement e : page) {
					e.getAsJsonObject().remove("UserCode");
				}
				return page;
			}
		});
		s.route("api/Address/Add", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				long addrCode = (long) r.number("AddrCode", 0);
				JsonObject a;
				if (addrCode == 0) {
					a = new JsonObject();
					a.addProperty("AddrCode", nextCode(s.list("addresses"), "AddrCode", 60001));
					a.addProperty("UserCode", user);
				} else {
					a = address(s, user, addrCode);
				}
				String tel = r.need("ContactTel");
				if (!tel.matches("\\d{11}")) {
					throw new Fail(2302, "收货人电话应为11位数字");
				}
				for (String f : new String[] { "Province", "City", "Address", "ContactName" }) {
					a.addProperty(f, r.need(f));
				}
				a.addProperty("District", r.str("District") == null ? "" : r.str("District").trim());
				a.addProperty("ContactTel", tel);
				if (addrCode == 0) {
					s.list("addresses").add(a);
				}
				// the first address of a user, or one sent as primary, becomes the default; the default stays so
				if (r.bool("IsPrimary") || bool(a, "IsPrimary") || addresses(s, user).size() == 1) {
					setPrimary(s, user, a);
				} else {
					a.addProperty("IsPrimary", false);
				}
				JsonObject d = new JsonObject();
				d.add("AddrCode", a.get("AddrCode"));
				return d;
			}
		});
		s.route("api/Address/Delete", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				JsonObject a = address(s, user, (long) r.number("AddrCode", 0));
				s.list("addresses").remove(a);
				List<JsonObject> rest = addresses(s, user);
				if (a.get("IsPrimary").getAsBoolean() && !rest.isEmpty()) {
					setPrimary(s, user, rest.get(0));
				}
				return null;
			}
		});
		s.route("api/Address/SetDefault", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				setPrimary(s, user, address(s, user, (long) r.number("AddrCode", 0)));
				return null;
			}
		});

		// ---- my exchange orders (and the merchant's readings of the shared paths) ----
		s.route("api/ExchangeOrder/Count", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				closeUnpaid(s);
				// The merchant's redemption home asks for its pick-up points (OrgCode sent only by an assistant); the
				// buyer's "my exchange orders" asks for its counts with no parameter: without OrgCode a shop owner
				// gets the points of the own shop.
				long org = r.str("OrgCode") != null ? (long) r.number("OrgCode", 0) : orgOf(s, user);
				if (org != 0) {
					JsonArray points = new JsonArray();
					for (JsonObject p : pickupPoints(s, org)) {
						if (servesAt(s, user, org, p.get("AddrCode").getAsLong())) {
							points.add(p);
						}
					}
					if (points.size() == 0) {
						throw new Fail(2401, "您不是该商家的店员");
					}
					return points;
				}
				int[] counts = new int[4];
				for (JsonObject o : BackendServer.objects(s.list("exchangeOrders"))) {
					if (o.get("UserCode").getAsLong() == code(user) && !bool(o, "BuyerDeleted")) {
						counts[statusType(o.get("Status").getAsInt()) - 1]++;
					}
				}
				return counts(counts);
			}
		});
		s.route("api/ExchangeOrder/MyList", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				int type = r.integer("SearchType", 0);
				if (type < 1 || type > 4) {
					throw new Fail(2402, "订单类型应为1-4");
				}
				closeUnpaid(s);
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject o : BackendServer.objects(s.list("exchangeOrders"))) {
					if (o.get("UserCode").getAsLong() == user && !bool(o, "BuyerDeleted")
							&& statusType(o.get("Status").getAsInt()) == type) {
						JsonObject b = new JsonObject();
						for (String f : new String[] { "ProductCode", "OrderCode", "OrgCode", "ProductName", "ProductSpec",
								"ExchangeTime", "CloseTime", "PicUrl", "TotalPrice", "UnitPrice", "Qty", "Status", "OrderTime" }) {
							b.add(f, o.get(f));
						}
						JsonObject m = merchant(s, o.get("OrgCode").getAsLong());
						b.addProperty("OrgName", m == null ? "" : m.get("OrgName").getAsString());
						b.addProperty("RemainingTime", remaining(o));
						items.add(b);
					}
				}
				sortDesc(items, "OrderTime");
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});
		Handler info = new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				closeUnpaid(s);
				if (r.str("OrderCode") == null) {
					return orgCounts(s, r, user);
				}
				JsonObject o = order(s, r);
				if (o.get("UserCode").getAsLong() != code(user)) {
					throw new Fail(2403, "订单不存在");
				}
				JsonObject d = new JsonObject();
				for (String f : new String[] { "ProductCode", "OrderCode", "OrderTime", "ProductName", "ProductSpec",
						"ExchangeTime", "CancelReason", "UnitPrice", "Qty", "Status", "ExchangeType" }) {
					d.add(f, o.get(f));
				}
				d.add("CancelTime", o.get("CloseTime"));
				d.addProperty("RemainingTime", remaining(o));
				JsonObject owner = owner(s, o.get("OrgCode").getAsLong());
				long addr = o.has("AddrCode") ? o.get("AddrCode").getAsLong() : 0;
				for (JsonObject p : pickupPoints(s, o.get("OrgCode").getAsLong())) {
					if (p.get("AddrCode").getAsLong() == addr) {
						d.add("AddressName", p.get("AddrName"));
						d.add("DetailAddress", p.get("Address"));
						d.add("OrgTel", p.get("Tel"));
						d.add("LocationType", p.get("LocationType"));
						d.add("Lat", p.get("Lat"));
						d.add("Lng", p.get("Lng"));
					}
				}
				if (!d.has("OrgTel") && owner != null) {
					d.add("OrgTel", owner.get("UserAccount"));
				}
				return d;
			}
		};
		s.route("api/ExchangeOrder/Info", info);
		s.route("api/ExchangeOrder/OrgInfo", info);
		// the merchant's lists of a pick-up point (OrgList with the assistant's OrgCode)
		Handler orgList = new Handler() {
			public Object handle(Req r) {
				int type = r.integer("SearchType", 0);
				if (type < 1 || type > 4) {
					throw new Fail(2402, "订单类型应为1-4");
				}
				closeUnpaid(s);
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject o : orgOrders(s, r, r.user())) {
					if (statusType(o.get("Status").getAsInt()) == type) {
						JsonObject buyer = BackendServer.find(s.list("users"), "UserCode", o.get("UserCode").getAsLong());
						JsonObject b = new JsonObject();
						for (String f : new String[] { "OrderCode", "PicUrl", "ProductName", "ProductSpec", "OrderTime",
								"ExchangeTime", "CloseTime", "Operator", "UnitPrice", "TotalPrice", "Qty" }) {
							b.add(f, o.get(f));
						}
						b.add("UserName", buyer == null ? null : buyer.get("UserName"));
						b.add("UserTel", buyer == null ? null : buyer.get("UserAccount"));
						b.addProperty("RemainingTime", remaining(o));
						items.add(b);
					}
				}
				sortDesc(items, "OrderTime");
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		};
		s.route("api/ExchangeOrder/List", orgList);
		s.route("api/ExchangeOrder/OrgList", orgList);
		s.route("api/ExchangeOrder/Delete", new Handler() {
			public Object handle(Req r) {
				JsonObject o = order(s, r);
				if (bool(o, "OrgDeleted") || !servesAt(s, r.user(), o.get("OrgCode").getAsLong(), 0)) {
					throw new Fail(2403, "订单不存在");
				}
				if (statusType(o.get("Status").getAsInt()) < 3) {
					throw new Fail(2409, "只能删除已完成或已取消的订单");
				}
				o.addProperty("OrgDeleted", true);
				return null;
			}
		});
		s.route("api/ExchangeOrder/Detail", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				if (r.str("ProductCode") != null) {
					JsonObject p = BackendServer.find(s.list("products"), "ProductCode", r.need("ProductCode"));
					if (p == null) {
						throw new Fail(2404, "商品不存在");
					}
					JsonArray points = new JsonArray();
					for (JsonObject e : pickupPoints(s, p.get("OrgCode").getAsLong())) {
						points.add(e);
					}
					return points;
				}
				// merchant's scan / code lookup and detail
				closeUnpaid(s);
				JsonObject o = order(s, r);
				if (!servesAt(s, user, o.get("OrgCode").getAsLong(), 0)) {
					throw new Fail(2403, "订单不存在");
				}
				JsonObject buyer = BackendServer.find(s.list("users"), "UserCode", o.get("UserCode").getAsLong());
				JsonObject d = new JsonObject();
				for (String f : new String[] { "ProductName", "ProductSpec", "OrderTime", "CancelReason", "ExchangeTime",
						"Operator", "UnitPrice", "Qty", "Status" }) {
					d.add(f, o.get(f));
				}
				d.add("CancelTime", o.get("CloseTime"));
				d.add("UserName", buyer == null ? null : buyer.get("UserName"));
				d.add("UserTel", buyer == null ? null : buyer.get("UserAccount"));
				for (JsonObject p : pickupPoints(s, o.get("OrgCode").getAsLong())) {
					if (o.has("AddrCode") && p.get("AddrCode").getAsLong() == o.get("AddrCode").getAsLong()) {
						d.add("AddressName", p.get("AddrName"));
					}
				}
				return d;
			}
		});
		s.route("api/ExchangeOrder/Cancel", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				closeUnpaid(s);
				JsonObject o = order(s, r);
				if (o.get("UserCode").getAsLong() != code(user)) {
					throw new Fail(2403, "订单不存在");
				}
				int status = o.get("Status").getAsInt();
				if (status != 101 && status != 201) {
					throw new Fail(2405, "该订单不能取消");
				}
				String reason = r.need("CancelReason");
				if (status == 201) {
					double balance = user.has("BarterCode") ? user.get("BarterCode").getAsDouble() : 0;
					user.addProperty("BarterCode", balance + o.get("TotalPrice").getAsDouble());
				}
				o.addProperty("Status", 504);
				o.addProperty("CloseTime", time(new Date()));
				o.addProperty("CancelCode", r.integer("CancelCode", 0));
				o.addProperty("CancelReason", reason);
				o.addProperty("Comment", r.str("Comment") == null ? "" : r.str("Comment"));
				return null;
			}
		});
		s.route("api/ExchangeOrder/Confirm", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				closeUnpaid(s);
				JsonObject o = order(s, r);
				int status = o.get("Status").getAsInt();
				if (r.str("AddrCode") != null || r.str("ExchangeType") != null) {
					// the merchant confirms the exchange at one of its pick-up points
					long addr = (long) r.number("AddrCode", 0);
					if (addr == 0 || !servesAt(s, user, o.get("OrgCode").getAsLong(), addr)) {
						throw new Fail(2406, "您不能在该兑换点确认此订单");
					}
					if (status != 201) {
						throw new Fail(2407, status == 101 ? "该订单尚未付款" : "该订单已兑换或已取消");
					}
					int way = r.integer("ExchangeType", 0);
					if (way != 1 && way != 2) {
						throw new Fail(2408, "兑换方式应为1或2");
					}
					o.addProperty("Status", 501);
					o.addProperty("ExchangeTime", time(new Date()));
					o.addProperty("AddrCode", addr);
					o.addProperty("ExchangeType", way);
					o.add("Operator", user.get("UserName"));
					return null;
				}
				// the buyer removes a finished or cancelled order from the list
				if (o.get("UserCode").getAsLong() != code(user)) {
					throw new Fail(2403, "订单不存在");
				}
				if (status != 501 && status != 504) {
					throw new Fail(2409, "只能删除已完成或已取消的订单");
				}
				o.addProperty("BuyerDeleted", true);
				return null;
			}
		});

		// ---- message center ----
		s.route("api/Message/Summary", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				JsonObject d = new JsonObject();
				d.add("UserMsgs", summary(s, user, USER_TYPES));
				d.add("OrgMsgs", summary(s, user, ORG_TYPES));
				d.add("AccountMsgs", summary(s, user, ACCOUNT_TYPES));
				return d;
			}
		});
		s.route("api/Message/MarkTypesRead", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				JsonArray types = array(r, "TypeList");
				for (JsonObject m : BackendServer.objects(s.list("messages"))) {
					if (m.get("UserCode").getAsLong() == user && types.contains(m.get("Type"))) {
						m.addProperty("IsRead", true);
					}
				}
				return null;
			}
		});
		s.route("api/Message/TypeMessages", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				JsonArray ids = array(r, "MsgIds");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement id : ids) {
					JsonObject m = BackendServer.find(s.list("messages"), "MsgId", id.getAsString());
					if (m == null || m.get("UserCode").getAsLong() != user) {
						throw new Fail(2501, "消息不存在");
					}
					found.add(m);
				}
				for (JsonObject m : found) {
					s.list("messages").remove(m);
				}
				return null;
			}
		});
		String[][] lists = { { "List101", "101,102" }, { "List311", "311" }, { "List131", "131" }, { "List222", "222,223" },
				{ "List241", "241" }, { "List301", "301" }, { "List251", "251,252" }, { "List261", "261" },
				{ "ListByType", "" } };
		for (final String[] l : lists) {
			s.route("api/Message/" + l[0], new Handler() {
				public Object handle(Req r) {
					long user = code(r.user());
					String types = l[1];
					if (types.isEmpty()) {
						int t = r.integer("Type", 0);
						if (t != 111 && t != 211 && t != 213) {
							throw new Fail(2502, "消息类型应为111、211或213");
						}
						types = String.valueOf(t);
					}
					List<JsonObject> items = new ArrayList<JsonObject>();
					for (JsonObject m : BackendServer.objects(s.list("messages"))) {
						if (m.get("UserCode").getAsLong() == user && ("," + types + ",").contains("," + m.get("Type").getAsString() + ",")) {
							items.add(m);
						}
					}
					sortDesc(items, "Time");
					JsonObject page = BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
					JsonArray shown = new JsonArray();
					for (JsonElement e : page.getAsJsonArray("PageData")) {
						JsonObject m = e.getAsJsonObject();
						m.addProperty("IsRead", true);
						JsonObject b = new JsonObject();
						for (String f : new String[] { "MsgId", "Title", "Content", "Link", "RelatedDataInfo" }) {
							b.add(f, m.get(f));
						}
						b.add("MsgDate", m.get("Time"));
						b.add("Type", m.has("ShowType") ? m.get("ShowType") : m.get("Type"));
						shown.add(b);
					}
					page.add("PageData", shown);
					return page;
				}
			});
		}

		// ---- friends ----
		s.route("api/Friend/List", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject f : BackendServer.objects(s.list("friends"))) {
					if (f.get("UserCode").getAsLong() == user) {
						JsonObject u = BackendServer.find(s.list("users"), "UserCode", f.get("FriendCode").getAsLong());
						JsonObject m = merchant(s, orgOf(s, u));
						JsonObject b = new JsonObject();
						b.add("UserCode", u.get("UserCode"));
						b.add("NickName", m.get("OrgName"));
						b.addProperty("FirstChar", firstChar(s, m));
						b.add("OrgCode", m.get("OrgCode"));
						b.add("OrgTitle", m.get("OrgTitle"));
						b.add("Logo", m.get("Logo"));
						b.add("OrgTel", u.get("UserAccount"));
						b.add("CreateTime", f.get("CreateTime"));
						items.add(b);
					}
				}
				Collections.sort(items, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						int c = a.get("FirstChar").getAsString().compareTo(b.get("FirstChar").getAsString());
						return c != 0 ? c : a.get("NickName").getAsString().compareTo(b.get("NickName").getAsString());
					}
				});
				JsonArray d = new JsonArray();
				for (JsonObject b : items) {
					d.add(b);
				}
				return d;
			}
		});
		s.route("api/Friend/Search", new Handler() {
			public Object handle(Req r) {
				JsonObject self = r.user();
				String key = r.str("KeyWord") == null ? "" : r.str("KeyWord").trim().toLowerCase();
				int industry = r.integer("IndustryCode", 0);
				long[] area = { (long) r.number("ProvinceCode", 0), (long) r.number("CityCode", 0), (long) r.number("DistrictCode", 0) };
				String[] areaFields = { "ProvinceCode", "CityCode", "DistrictCode" };
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject u : BackendServer.objects(s.list("users"))) {
					JsonObject m = merchant(s, orgOf(s, u));
					if (m == null || code(u) == code(self)) {
						continue;
					}
					String text = (m.get("OrgName").getAsString() + "|" + u.get("UserName").getAsString() + "|"
							+ u.get("UserAccount").getAsString()).toLowerCase();
					boolean match = key.isEmpty() || text.contains(key);
					if (industry != 0 && !inIndustry(s, m.get("IndustryCode").getAsInt(), industry)) {
						match = false;
					}
					for (int i = 0; i < 3; i++) {
						if (area[i] != 0 && (!u.has(areaFields[i]) || u.get(areaFields[i]).getAsLong() != area[i])) {
							match = false;
						}
					}
					if (match) {
						JsonObject b = new JsonObject();
						b.add("UserCode", u.get("UserCode"));
						b.add("OrgCode", m.get("OrgCode"));
						b.add("OrgName", m.get("OrgName"));
						b.add("OrgTel", u.get("UserAccount"));
						b.add("OrgTitle", m.get("OrgTitle"));
						b.add("Logo", m.get("Logo"));
						b.addProperty("IsFriend", isFriend(s, code(self), code(u)));
						items.add(b);
					}
				}
				JsonObject page = BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
				page.addProperty("ExtraData", items.size());
				return page;
			}
		});
		s.route("api/Friend/InviteList", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject i : BackendServer.objects(s.list("friendInvites"))) {
					if (i.get("ToUserCode").getAsLong() == user && i.get("InviteStatus").getAsInt() == 0) {
						JsonObject from = BackendServer.find(s.list("users"), "UserCode", i.get("FromUserCode").getAsLong());
						JsonObject m = merchant(s, orgOf(s, from));
						JsonObject b = new JsonObject();
						b.add("UserCode", from.get("UserCode"));
						b.add("OrgCode", m.get("OrgCode"));
						b.add("OrgName", m.get("OrgName"));
						b.add("OrgTitle", m.get("OrgTitle"));
						b.add("Logo", m.get("Logo"));
						b.add("InviteId", i.get("InviteId"));
						b.add("InviteMessage", i.get("InviteMessage"));
						b.add("InviteStatus", i.get("InviteStatus"));
						b.add("Time", i.get("Time"));
						items.add(b);
					}
				}
				sortDesc(items, "Time");
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});
		s.route("api/Friend/Invite", new Handler() {
			public Object handle(Req r) {
				JsonObject self = r.user();
				JsonObject to = BackendServer.find(s.list("users"), "UserCode", r.need("UserCode"));
				JsonObject mine = merchant(s, orgOf(s, self));
				JsonObject theirs = to == null ? null : merchant(s, orgOf(s, to));
				if (mine == null || mine.get("OrgTitle").getAsInt() == 0) {
					throw new Fail(2601, "认证商家才能添加好友");
				}
				if (theirs == null || code(to) == code(self)) {
					throw new Fail(2602, "该用户不能添加为好友");
				}
				if (isFriend(s, code(self), code(to))) {
					throw new Fail(2603, "你们已经是好友了");
				}
				if (!pofAllows(s, mine.get("OrgTitle").getAsInt(), theirs.get("OrgTitle").getAsInt())) {
					throw new Fail(2604, "您的商家等级不能邀请该商家");
				}
				checkLimit(s, code(self));
				JsonObject invite = null;
				for (JsonObject i : BackendServer.objects(s.list("friendInvites"))) {
					if (i.get("FromUserCode").getAsLong() == code(self) && i.get("ToUserCode").getAsLong() == code(to)
							&& i.get("InviteStatus").getAsInt() == 0) {
						invite = i;
					}
				}
				if (invite == null) {
					long seq = nextCode(s.list("friendInvites"), "Seq", 1);
					invite = new JsonObject();
					invite.addProperty("InviteId", "i" + seq);
					invite.addProperty("Seq", seq);
					invite.addProperty("FromUserCode", code(self));
					invite.addProperty("ToUserCode", code(to));
					invite.addProperty("InviteStatus", 0);
					s.list("friendInvites").add(invite);
				}
				invite.addProperty("InviteMessage", r.str("InviteMessage") == null ? "" : r.str("InviteMessage"));
				invite.addProperty("Time", time(new Date()));
				friendMessage(s, code(to), 1, mine, code(self), "新的好友邀请", mine.get("OrgName").getAsString() + "请求添加您为好友");
				return null;
			}
		});
		Handler accept = new Handler() {
			public Object handle(Req r) {
				JsonObject self = r.user();
				JsonObject invite = BackendServer.find(s.list("friendInvites"), "InviteId", r.need("InviteId"));
				if (invite == null || invite.get("ToUserCode").getAsLong() != code(self)
						|| invite.get("FromUserCode").getAsLong() != (long) r.number("UserCode", 0)) {
					throw new Fail(2605, "邀请不存在");
				}
				if (invite.get("InviteStatus").getAsInt() != 0) {
					throw new Fail(2606, "该邀请已处理");
				}
				long from = invite.get("FromUserCode").getAsLong();
				if (!isFriend(s, code(self), from)) {
					checkLimit(s, code(self));
					long now = System.currentTimeMillis();
					for (long[] pair : new long[][] { { code(self), from }, { from, code(self) } }) {
						JsonObject f = new JsonObject();
						f.addProperty("UserCode", pair[0]);
						f.addProperty("FriendCode", pair[1]);
						f.addProperty("CreateTime", now);
						s.list("friends").add(f);
					}
				}
				invite.addProperty("InviteStatus", 1);
				if (r.str("Comment") != null) {
					invite.addProperty("Comment", r.str("Comment"));
				}
				JsonObject mine = merchant(s, orgOf(s, self));
				friendMessage(s, from, 2, mine, code(self), "好友邀请已通过",
						mine.get("OrgName").getAsString() + "已同意您的好友邀请" + (r.str("Comment") == null ? "" : "：" + r.str("Comment")));
				return null;
			}
		};
		s.route("api/Friend/Accept", accept);
		s.route("api/Friend/InviteReply", accept);
		s.route("api/Friend/Delete", new Handler() {
			public Object handle(Req r) {
				long self = code(r.user());
				long other = (long) r.number("UserCode", 0);
				if (!isFriend(s, self, other)) {
					throw new Fail(2607, "对方不是您的好友");
				}
				for (Iterator<JsonElement> it = s.list("friends").iterator(); it.hasNext();) {
					JsonObject f = it.next().getAsJsonObject();
					long a = f.get("UserCode").getAsLong();
					long b = f.get("FriendCode").getAsLong();
					if (a == self && b == other || a == other && b == self) {
						it.remove();
					}
				}
				return null;
			}
		});
		s.route("api/User/Settings", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				JsonArray d = new JsonArray();
				for (JsonObject o : BackendServer.objects(s.list("userSettings"))) {
					if (o.get("UserCode").getAsLong() == user) {
						JsonObject b = new JsonObject();
						b.add("Key", o.get("Key"));
						b.add("Value", o.get("Value"));
						d.add(b);
					}
				}
				return d;
			}
		});
		s.route("api/User/SaveSetting", new Handler() {
			public Object handle(Req r) {
				long user = code(r.user());
				String key = r.need("Key");
				String value = r.str("Value") == null ? "" : r.str("Value");
				JsonObject found = null;
				for (JsonObject o : BackendServer.objects(s.list("userSettings"))) {
					if (o.get("UserCode").getAsLong() == user && o.get("Key").getAsString().equals(key)) {
						found = o;
					}
				}
				if (found == null) {
					found = new JsonObject();
					found.addProperty("UserCode", user);
					found.addProperty("Key", key);
					s.list("userSettings").add(found);
				}
				found.addProperty("Value", value);
				return null;
			}
		});
		s.route("api/Friend/Messages", new Handler() {
			public Object handle(Req r) {
				String self = String.valueOf(code(r.user()));
				String peer = r.need("UserCode");
				int size = r.pageSize();
				// PageIndex counts from 1 here; older history is reached by moving EndTime back
				int index = Math.max(0, r.integer("PageIndex", 1) - 1);
				long end = r.str("EndTime") == null ? Long.MAX_VALUE : millis(r.str("EndTime"));
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject m : BackendServer.objects(s.list("friendMessages"))) {
					String from = m.get("SenderAccount").getAsString();
					String to = m.get("ReceiverAccount").getAsString();
					if ((from.equals(self) && to.equals(peer) || from.equals(peer) && to.equals(self))
							&& millis(m.get("SendTime").getAsString()) < end) {
						items.add(m);
					}
				}
				sortDesc(items, "SendTime");
				return BackendServer.page(items, index, size, null).getAsJsonArray("PageData");
			}
		});
	}

	// ---- collection ----

	private static JsonObject collectItem(BackendServer s, JsonObject c) {
		int type = c.get("Type").getAsInt();
		JsonObject b = new JsonObject();
		b.add("Code", c.get("Code"));
		b.add("Type", c.get("Type"));
		b.add("CollectTime", c.get("CollectTime"));
		if (type == 10) {
			JsonObject m = merchant(s, c.get("Code").getAsLong());
			b.add("Name", m == null ? null : m.get("OrgName"));
			b.add("PicUrl", m == null ? null : m.get("Logo"));
			b.add("OrgTitle", m == null ? null : m.get("OrgTitle"));
			b.addProperty("IsExpired", m == null);
		} else {
			JsonObject p = BackendServer.find(s.list("products"), "ProductCode", c.get("Code").getAsLong());
			b.add("Name", p == null ? c.get("Name") : p.get("ProductName"));
			b.add("PicUrl", p == null ? c.get("PicUrl") : p.get("PicUrl"));
			b.add("Price", p == null ? c.get("Price") : p.get("UnitPrice"));
			b.addProperty("IsExpired", p == null || bool(p, "OffShelf"));
		}
		return b;
	}

	// ---- addresses ----

	/** The user's addresses, the primary one first, then the newest */
	private static List<JsonObject> addresses(BackendServer s, long user) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject a : BackendServer.objects(s.list("addresses"))) {
			if (a.get("UserCode").getAsLong() == user) {
				items.add(a.deepCopy());
			}
		}
		Collections.sort(items, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				if (bool(a, "IsPrimary") != bool(b, "IsPrimary")) {
					return bool(a, "IsPrimary") ? -1 : 1;
				}
				return Long.compare(b.get("AddrCode").getAsLong(), a.get("AddrCode").getAsLong());
			}
		});
		return items;
	}

	private static JsonObject address(BackendServer s, long user, long addrCode) {
		for (JsonObject a : BackendServer.objects(s.list("addresses"))) {
			if (a.get("AddrCode").getAsLong() == addrCode && a.get("UserCode").getAsLong() == user) {
				return a;
			}
		}
		throw new Fail(2301, "收货地址不存在");
	}

	/** Makes the address the user's only primary one */
	private static void setPrimary(BackendServer s, long user, JsonObject primary) {
		for (JsonObject a : BackendServer.objects(s.list("addresses"))) {
			if (a.get("UserCode").getAsLong() == user) {
				a.addProperty("IsPrimary", a.get("AddrCode").getAsLong() == primary.get("AddrCode").getAsLong());
			}
		}
	}

	// ---- exchange orders ----

	/** A merchant's pick-up points as ExchangeAddrBeans: its Addresses joined with their pickupPoints details */
	static List<JsonObject> pickupPoints(BackendServer s, long orgCode) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject m = merchant(s, orgCode);
		if (m == null) {
			return out;
		}
		for (JsonObject a : BackendServer.objects(m.getAsJsonArray("Addresses"))) {
			JsonObject p = new JsonObject();
			p.add("AddrCode", a.get("AddrCode"));
			p.add("AddrName", a.get("AddrName"));
			JsonObject detail = BackendServer.find(s.list("pickupPoints"), "AddrCode", a.get("AddrCode").getAsLong());
			if (detail != null) {
				for (String f : new String[] { "Address", "Tel", "ExchangeDate", "ExchangeTime", "LocationType", "Lat", "Lng" }) {
					p.add(f, detail.get(f));
				}
			}
			out.add(p);
		}
		return out;
	}

	/** Whether the user owns the merchant, or serves at its pick-up point addrCode (0: at any of them) */
	private static boolean servesAt(BackendServer s, JsonObject user, long orgCode, long addrCode) {
		if (orgOf(s, user) == orgCode) {
			return true;
		}
		JsonObject m = merchant(s, orgCode);
		if (m == null) {
			return false;
		}
		for (JsonObject a : BackendServer.objects(m.getAsJsonArray("Addresses"))) {
			if (addrCode == 0 || a.get("AddrCode").getAsLong() == addrCode) {
				for (JsonElement w : a.has("Assistants") ? a.getAsJsonArray("Assistants") : new JsonArray()) {
					if (w.getAsLong() == code(user)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The merchant's redemption counts at the pick-up point AddrCode */
	private static JsonObject orgCounts(BackendServer s, Req r, JsonObject user) {
		int[] counts = new int[4];
		for (JsonObject o : orgOrders(s, r, user)) {
			counts[statusType(o.get("Status").getAsInt()) - 1]++;
		}
		return counts(counts);
	}

	/**
	 * The orders a pick-up point (AddrCode) of the shop (OrgCode, else the user's own) sees, the merchant's deleted
	 * ones left out: open orders of the shop, done ones where they were exchanged.
	 */
	private static List<JsonObject> orgOrders(BackendServer s, Req r, JsonObject user) {
		long addr = (long) r.number("AddrCode", 0);
		long org = r.str("OrgCode") != null ? (long) r.number("OrgCode", 0) : orgOf(s, user);
		if (org == 0 || !servesAt(s, user, org, addr)) {
			throw new Fail(2401, "您不是该商家的店员");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : BackendServer.objects(s.list("exchangeOrders"))) {
			if (o.get("OrgCode").getAsLong() == org && !bool(o, "OrgDeleted")) {
				int type = statusType(o.get("Status").getAsInt());
				if (type != 3 || addr == 0 || o.has("AddrCode") && o.get("AddrCode").getAsLong() == addr) {
					out.add(o);
				}
			}
		}
		return out;
	}

	private static JsonObject counts(int[] counts) {
		JsonObject d = new JsonObject();
		d.addProperty("PendingPayCount", counts[0]);
		d.addProperty("PendingExchangeCount", counts[1]);
		d.addProperty("ExchangeSucceedCount", counts[2]);
		d.addProperty("ExchangeCancelledCount", counts[3]);
		return d;
	}

	private static JsonObject order(BackendServer s, Req r) {
		JsonObject o = BackendServer.find(s.list("exchangeOrders"), "OrderCode", (long) r.number("OrderCode", 0));
		if (o == null) {
			throw new Fail(2403, "订单不存在");
		}
		return o;
	}

	/** Tab 1..4 of a status: 101 to pay, 201 to exchange, 501 done, 504 cancelled */
	private static int statusType(int status) {
		return status == 101 ? 1 : status == 201 ? 2 : status == 501 ? 3 : 4;
	}

	/** Closes the orders left unpaid past the limit */
	private static void closeUnpaid(BackendServer s) {
		long now = System.currentTimeMillis();
		for (JsonObject o : BackendServer.objects(s.list("exchangeOrders"))) {
			if (o.get("Status").getAsInt() == 101 && millis(o.get("OrderTime").getAsString()) + PAY_LIMIT <= now) {
				o.addProperty("Status", 504);
				o.addProperty("CloseTime", time(new Date(millis(o.get("OrderTime").getAsString()) + PAY_LIMIT)));
				o.addProperty("CancelCode", 0);
				o.addProperty("CancelReason", "超时未付款，订单已关闭");
			}
		}
	}

	/** Time left to pay (101) or to exchange (201), e.g. "23小时5分"; "" for the other states */
	private static String remaining(JsonObject o) {
		int status = o.get("Status").getAsInt();
		long left;
		if (status == 101) {
			left = millis(o.get("OrderTime").getAsString()) + PAY_LIMIT - System.currentTimeMillis();
		} else if (status == 201) {
			String paid = o.has("PayTime") ? o.get("PayTime").getAsString() : o.get("OrderTime").getAsString();
			left = millis(paid) + EXCHANGE_DAYS * 24 * HOUR - System.currentTimeMillis();
		} else {
			return "";
		}
		if (left <= 0) {
			return "已过期";
		}
		long minutes = left / 60000;
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		return days > 0 ? days + "天" + hours + "小时" : hours + "小时" + minutes % 60 + "分";
	}

	// ---- messages ----

	private static JsonArray summary(BackendServer s, long user, int[] types) {
		String[] names = { "101", "咨询回复", "102", "咨询提问", "111", "邮寄订单", "311", "交易币", "131", "收藏提醒", "211", "商家邮寄订单",
				"213", "兑换订单", "222", "商品审核", "223", "商品审核", "241", "商品提醒", "251", "定向交易", "252", "定向交易", "261", "好友消息",
				"301", "账户通知" };
		JsonArray out = new JsonArray();
		for (int type : types) {
			int count = 0;
			boolean exists = false;
			for (JsonObject m : BackendServer.objects(s.list("messages"))) {
				if (m.get("UserCode").getAsLong() == user && m.get("Type").getAsInt() == type) {
					exists = true;
					if (!m.get("IsRead").getAsBoolean()) {
						count++;
					}
				}
			}
			JsonObject e = new JsonObject();
			e.addProperty("Type", type);
			for (int i = 0; i < names.length; i += 2) {
				if (names[i].equals(String.valueOf(type))) {
					e.addProperty("Name", names[i + 1]);
				}
			}
			e.addProperty("Count", count);
			e.addProperty("IsExist", exists);
			out.add(e);
		}
		return out;
	}

	/** A friends message (type 261) to the user: MsgType 1 invitation, 2 accepted */
	private static void friendMessage(BackendServer s, long to, int msgType, JsonObject fromOrg, long fromUser, String title,
			String content) {
		JsonObject info = new JsonObject();
		info.add("Name", fromOrg.get("OrgName"));
		info.add("PictureUrl", fromOrg.get("Logo"));
		info.addProperty("UserCode", fromUser);
		info.add("OrgCode", fromOrg.get("OrgCode"));
		info.addProperty("MsgType", msgType);
		JsonObject m = new JsonObject();
		m.addProperty("MsgId", nextCode(s.list("messages"), "MsgId", 1));
		m.addProperty("UserCode", to);
		m.addProperty("Type", 261);
		m.addProperty("Title", title);
		m.addProperty("Content", content);
		m.addProperty("Time", time(new Date()));
		m.addProperty("IsRead", false);
		m.add("RelatedDataInfo", info);
		s.list("messages").add(m);
	}

	// ---- friends ----

	private static boolean isFriend(BackendServer s, long a, long b) {
		for (JsonObject f : BackendServer.objects(s.list("friends"))) {
			if (f.get("UserCode").getAsLong() == a && f.get("FriendCode").getAsLong() == b) {
				return true;
			}
		}
		return false;
	}

	/** The friend limit of the "BarterFriend" dictionary */
	private static void checkLimit(BackendServer s, long user) {
		int count = 0;
		for (JsonObject f : BackendServer.objects(s.list("friends"))) {
			if (f.get("UserCode").getAsLong() == user) {
				count++;
			}
		}
		if (count >= Integer.parseInt(dictionary(s, "FriendUpperLimit"))) {
			throw new Fail(2608, "好友数量已达上限");
		}
	}

	/** Whether the "BarterFriend" dictionary lets a shop of title own invite one of title other */
	private static boolean pofAllows(BackendServer s, int own, int other) {
		for (JsonElement e : JsonParser.parseString(dictionary(s, "PrivilegeOfFriend")).getAsJsonArray()) {
			JsonArray pair = e.getAsJsonObject().getAsJsonArray("Pof");
			if (pair.get(0).getAsInt() == own && pair.get(1).getAsInt() == other) {
				return true;
			}
		}
		return false;
	}

	private static String dictionary(BackendServer s, String item) {
		JsonObject o = BackendServer.find(s.obj("dictionaries").getAsJsonArray("BarterFriend"), "ItemCode", item);
		return o.get("Value").getAsString();
	}

	private static boolean inIndustry(BackendServer s, int code, int wanted) {
		while (code != 0) {
			if (code == wanted) {
				return true;
			}
			JsonObject i = BackendServer.find(s.list("industries"), "Code", code);
			code = i == null ? 0 : i.get("ParentCode").getAsInt();
		}
		return false;
	}

	/** The contact list letter: the first letter of the shop name's pinyin, "#" when unknown */
	private static String firstChar(BackendServer s, JsonObject m) {
		JsonElement spell = s.obj("orgSpells").get(m.get("OrgCode").getAsString());
		String text = spell != null ? spell.getAsString() : m.get("OrgName").getAsString();
		char c = text.isEmpty() ? '#' : Character.toUpperCase(text.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	// ---- users and merchants ----

	private static long code(JsonObject user) {
		return user.get("UserCode").getAsLong();
	}

	/** The shop the user owns (OrgInfo, or a merchant's OwnerCode), 0 when none */
	private static long orgOf(BackendServer s, JsonObject user) {
		if (user == null) {
			return 0;
		}
		JsonObject org = user.getAsJsonObject("OrgInfo");
		if (org != null && org.has("OrgCode")) {
			return org.get("OrgCode").getAsLong();
		}
		JsonObject m = BackendServer.find(s.list("merchants"), "OwnerCode", code(user));
		return m == null ? 0 : m.get("OrgCode").getAsLong();
	}

	private static JsonObject owner(BackendServer s, long orgCode) {
		for (JsonObject u : BackendServer.objects(s.list("users"))) {
			if (orgOf(s, u) == orgCode) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject merchant(BackendServer s, long orgCode) {
		return orgCode == 0 ? null : BackendServer.find(s.list("merchants"), "OrgCode", orgCode);
	}

	// ---- small helpers ----

	private static boolean bool(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
	}

	/** A JSON array parameter, sent as an array or as its text */
	private static JsonArray array(Req r, String name) {
		JsonElement e = r.json(name);
		try {
			if (e != null && e.isJsonPrimitive()) {
				e = JsonParser.parseString(e.getAsString());
			}
		} catch (RuntimeException ex) {
			e = null;
		}
		if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
			throw new Fail(400, "缺少参数 " + name);
		}
		return e.getAsJsonArray();
	}

	private static long nextCode(JsonArray list, String field, long first) {
		long next = first;
		for (JsonObject o : BackendServer.objects(list)) {
			if (o.has(field)) {
				next = Math.max(next, o.get(field).getAsLong() + 1);
			}
		}
		return next;
	}

	private static String time(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(date);
	}

	private static long millis(String time) {
		String t = time.trim().replace('T', ' ').replace('/', '-');
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(t).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new Fail(400, "时间格式不正确: " + time);
	}

	/** Seed times written "now-90m" / "now-3h" / "now-2d" become times before the server's start */
	private static void relativeTimes(JsonArray records) {
		long now = System.currentTimeMillis();
		for (JsonObject o : BackendServer.objects(records)) {
			for (String f : new String[] { "OrderTime", "PayTime", "ExchangeTime", "CloseTime" }) {
				String v = o.has(f) && o.get(f).isJsonPrimitive() ? o.get(f).getAsString() : "";
				if (v.matches("now-\\d+[mhd]")) {
					long n = Long.parseLong(v.substring(4, v.length() - 1));
					char unit = v.charAt(v.length() - 1);
					o.addProperty(f, time(new Date(now - n * (unit == 'm' ? 60000L : unit == 'h' ? HOUR : 24 * HOUR))));
				}
			}
		}
	}

	private static void sortDesc(List<JsonObject> items, final String field) {
		Collections.sort(items, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(millis(b.get(field).getAsString()), millis(a.get(field).getAsString()));
			}
		});
	}
}
