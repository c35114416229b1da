/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the shops, products, consultations, buying
 * and the merchant's back office (goods, mail orders to ship), computed from the server's state.
 *
 * State this class keeps (top-level keys of the state; other Api classes read the order arrays):
 *  - "mailOrders": one record per mail order, created by SUBMIT_ORDER (ExchangeType 0), also MineBApi's (the buyer's
 *    screens and PAY_ORDERS):
 *      {OrderCode, UserCode, UserName, UserTel, Address, AddrCode, OrgCode, OrgName, ProductCode, ProductName,
 *       ProductSpec, PicUrl, UnitPrice, Qty, TotalPrice, Postage, Status, OrderTime, PayTime, ShipTime,
 *       ShippingCode, ShippingName, ShippingNo, CancelCode, CancelReason, Comment, Deadline, RemainingTime,
 *       Appeals:[{UserCode (author), Content, Time, Pictures:[{PicId,PicUrl}]}]}
 *    Status: 101-103 to pay, 201-205 to ship, 301-304 shipped, 401-405 returns, 501-508 closed (first digit = tab).
 *  - "exchangeOrders" (MineAApi keeps them and answers their paths): SUBMIT_ORDER (ExchangeType 1) adds one in
 *    MineAApi's shape with Status 101 and AddrCode 0 (MineBApi's PAY_ORDERS pays both kinds).
 *  - Times are "yyyy-MM-dd'T'HH:mm:ss"; a mail order's Deadline (when present) is when the current step times out, and
 *    RemainingTime is the text of what is left of it (remaining(order) recomputes it).
 *  - "productInfo" {ProductCode: {Status 1 on sale / 2 waiting / 3 in audit / 4 refused / 5 off shelf, Specs,
 *    Pictures, IntroPics, Intro, Feature, Protocol, Clause, Type, OnlineTime, OfflineTime, OfflineReason,
 *    OfflineType, AuditMessage}} (made from the product when missing), "merchantProducts" (goods not on sale,
 *    shaped like "products"), "orgInfo" {OrgCode: shop page data}, "consults", "hotLines", "logisticsCompanies";
 *    MineAApi's "pickupPoints" (read through MineAApi.pickupPoints) and "collections" {UserCode, Type (8, 13
 *    product, 10 shop), Code, CollectTime}; users' "PayPwd".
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
import java.util.List;

class EnterpriseApi {

	private static final long HOUR = 3600 * 1000L;
	private static final long DAY = 24 * HOUR;

	static void register(final BackendServer s) {
		// ---- shop ----
		s.route("api/Org/Info", new Handler() {
			public Object handle(Req r) {
				JsonObject m = merchant(s, r.need("OrgCode"));
				JsonObject info = s.obj("orgInfo").getAsJsonObject(m.get("OrgCode").getAsString());
				if (info == null) {
					throw new Fail(10001, "该商家暂无信息");
				}
				JsonObject d = new JsonObject();
				for (String f : new String[] { "OrgCode", "OrgName", "Logo", "OrgTitle" }) {
					d.add(f, m.get(f));
				}
				for (String f : new String[] { "Address", "Intro", "Tel", "Csd", "Cif" }) {
					d.add(f, info.get(f));
				}
				d.addProperty("UserCode", owner(s, m));
				d.addProperty("IsFriend", isFriend(s, r, m));
				JsonArray certs = info.getAsJsonArray("Certs");
				if (certs != null && certs.size() > 0) {
					int count = 0;
					for (JsonObject c : BackendServer.objects(certs)) {
						count += c.get("ResourceType").getAsInt() != 1106 ? 1 : 0;
					}
					JsonObject cert = new JsonObject();
					cert.add("PicUrl", certs.get(0).getAsJsonObject().get("PicUrl"));
					cert.addProperty("Count", count);
					d.add("OrgCert", cert);
				}
				return d;
			}
		});
		s.route("api/Org/BusinessRes", new Handler() {
			public Object handle(Req r) {
				JsonObject m = merchant(s, r.need("OrgCode"));
				List<String> types = new ArrayList<String>();
				for (String key : r.params.keySet()) {
					if (key.startsWith("BusinessResTypes")) {
						JsonElement v = r.params.get(key);
						for (JsonElement e : v.isJsonArray() ? v.getAsJsonArray() : single(v)) {
							if (!e.getAsString().trim().isEmpty()) {
								types.add(e.getAsString().trim());
							}
						}
					}
				}
				JsonObject info = s.obj("orgInfo").getAsJsonObject(m.get("OrgCode").getAsString());
				JsonArray d = new JsonArray();
				for (JsonObject c : BackendServer.objects(info == null || !info.has("Certs") ? new JsonArray()
						: info.getAsJsonArray("Certs"))) {
					if (types.isEmpty() || types.contains(c.get("ResourceType").getAsString())) {
						d.add(c);
					}
				}
				return d;
			}
		});
		s.route("api/Product/OrgList", new Handler() {
			public Object handle(Req r) {
				JsonObject m = merchant(s, r.need("OrgCode"));
				int category = r.integer("ProductCategory", 0);
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject p : BackendServer.objects(s.list("products"))) {
					if (p.get("OrgCode").getAsLong() == m.get("OrgCode").getAsLong() && onSale(s, p)
							&& (category == 0 || p.get("ProductCategory").getAsInt() == category)) {
						items.add(listItem(s, p));
					}
				}
				sort(items, r.integer("OrderType", 0));
				JsonObject info = s.obj("orgInfo").getAsJsonObject(m.get("OrgCode").getAsString());
				JsonObject extra = new JsonObject();
				extra.addProperty("IsFriend", isFriend(s, r, m));
				extra.addProperty("UserCode", owner(s, m));
				extra.add("OrgTitle", m.get("OrgTitle"));
				extra.addProperty("Cif", info != null && info.get("Cif").getAsBoolean());
				extra.addProperty("Csd", info != null && info.get("Csd").getAsBoolean());
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), extra);
			}
		});
		s.route("api/Product/CategoryList", new Handler() {
			public Object handle(Req r) {
				int category = r.integer("CategoryCode", 0);
				int productCategory = r.integer("ProductCategory", 0);
				double min = r.number("MinPrice", -1);
				double max = r.number("MaxPrice", -1);
				if (min >= 0 && max >= 0 && min > max) {
					throw new Fail(2004, "最低价不能高于最高价");
				}
				boolean byArea = r.integer("FilterType", 0) == 1;
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject p : BackendServer.objects(s.list("products"))) {
					JsonObject info = s.obj("orgInfo").getAsJsonObject(p.get("OrgCode").getAsString());
					double price = p.get("MinPrice").getAsDouble();
					if (!onSale(s, p) || category != 0 && !inIndustry(s, p.get("IndustryCode").getAsInt(), category)
							|| productCategory != 0 && p.get("ProductCategory").getAsInt() != productCategory
							|| min >= 0 && price < min || max >= 0 && price > max
							|| byArea && !(inArea(info, "ProvinceCode", r) && inArea(info, "CityCode", r)
									&& inArea(info, "DistrictCode", r))) {
						continue;
					}
					JsonObject b = listItem(s, p);
					b.add("TransAmount", p.get("TransAmount"));
					items.add(b);
				}
				sort(items, r.integer("OrderType", 0));
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});

		// ---- consultation ----
		s.route("api/Consult/SnapInfo", new Handler() {
			public Object handle(Req r) {
				JsonObject m = consultOrg(s, r.need("OrgCode"), r.integer("Type", 1));
				JsonObject info = s.obj("orgInfo").getAsJsonObject(m.get("OrgCode").getAsString());
				JsonObject d = new JsonObject();
				d.add("OrgName", m.get("OrgName"));
				d.addProperty("OrgTel", info == null ? "" : info.get("Tel").getAsString());
				return d;
			}
		});
		s.route("api/Org/HotLines", new Handler() {
			public Object handle(Req r) {
				JsonObject d = new JsonObject();
				d.add("HotLines", s.list("hotLines"));
				return d;
			}
		});
		s.route("api/Org/UpdateContent", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				int type = r.integer("Type", 0);
				if (type != 1 && type != 2) {
					throw new Fail(2401, "咨询类型应为1或2");
				}
				JsonObject m = consultOrg(s, r.need("Code"), type);
				String content = r.need("Content");
				if (content.length() > 500) {
					throw new Fail(2402, "留言不能超过500字");
				}
				JsonObject c = new JsonObject();
				c.addProperty("CounselCode", nextCode(s.list("consults"), "CounselCode", 60001));
				c.add("OrgCode", m.get("OrgCode"));
				c.add("UserCode", user.get("UserCode"));
				c.addProperty("ProductCode", type == 2 ? Long.parseLong(r.need("Code")) : 0);
				c.addProperty("Type", type);
				c.addProperty("IsUnread", true);
				JsonArray items = new JsonArray();
				items.add(item(content, 0));
				c.add("Items", items);
				s.list("consults").add(c);
				throw ok("留言成功，商家会尽快回复您");
			}
		});
		s.route("api/Consult/List", new Handler() {
			public Object handle(Req r) {
				JsonObject m = ownOrg(s, r.user());
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject c : BackendServer.objects(s.list("consults"))) {
					if (c.get("OrgCode").getAsLong() == m.get("OrgCode").getAsLong()) {
						JsonArray thread = c.getAsJsonArray("Items");
						JsonObject last = thread.get(thread.size() - 1).getAsJsonObject();
						JsonObject b = new JsonObject();
						b.add("CounselCode", c.get("CounselCode"));
						b.addProperty("UserAccount", asker(s, c).get("UserAccount").getAsString());
						b.add("Time", last.get("Time"));
						b.add("Content", thread.get(0).getAsJsonObject().get("Content"));
						b.add("IsUnread", c.get("IsUnread"));
						items.add(b);
					}
				}
				sortDesc(items, "Time");
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});
		s.route("api/Consult/Detail", new Handler() {
			public Object handle(Req r) {
				JsonObject c = consult(s, r);
				c.addProperty("IsUnread", false);
				JsonObject asker = asker(s, c);
				JsonObject d = new JsonObject();
				d.add("CounselCode", c.get("CounselCode"));
				d.add("ProductCode", c.get("ProductCode"));
				d.add("UserAccount", asker.get("UserAccount"));
				d.add("PhotoUrl", asker.get("PhotoUrl"));
				JsonObject p = c.get("ProductCode").getAsLong() > 0 ? product(s, c.get("ProductCode").getAsString()) : null;
				d.addProperty("RelatedTitle", p == null ? "" : p.get("ProductName").getAsString());
				d.add("ContentItems", c.getAsJsonArray("Items"));
				return d;
			}
		});
		s.route("api/Consult/Reply", new Handler() {
			public Object handle(Req r) {
				JsonObject c = consult(s, r);
				String content = r.need("Content");
				if (content.length() > 500) {
					throw new Fail(2402, "回复不能超过500字");
				}
				c.getAsJsonArray("Items").add(item(content, 1));
				throw ok("回复成功");
			}
		});
		s.route("api/Consult/Delete", new Handler() {
			public Object handle(Req r) {
				s.list("consults").remove(consult(s, r));
				throw ok("删除成功");
			}
		});
		s.route("api/Consult/UnreadNum", new Handler() {
			public Object handle(Req r) {
				JsonObject m = ownOrgOrNull(s, r.user());
				int unread = 0;
				for (JsonObject c : BackendServer.objects(s.list("consults"))) {
					if (m != null && c.get("OrgCode").getAsLong() == m.get("OrgCode").getAsLong()
							&& c.get("IsUnread").getAsBoolean()) {
						unread++;
					}
				}
				JsonObject d = new JsonObject();
				d.addProperty("UnreadCount", unread);
				return d;
			}
		});

		// ---- product page, collections, buying ----
		s.route("api/Product/Detail", new Handler() {
			public Object handle(Req r) {
				JsonObject p = product(s, r.need("ProductCode"));
				JsonObject info = info(s, p);
				if (r.str("Comefrom") != null && !onSale(s, p)) {
					throw new Fail(10002, "该商品已下架");
				}
				JsonObject m = merchant(s, p.get("OrgCode").getAsString());
				JsonObject orgInfo = s.obj("orgInfo").getAsJsonObject(m.get("OrgCode").getAsString());
				JsonObject d = new JsonObject();
				for (String f : new String[] { "ProductCode", "ProductName", "MinPrice", "MaxPrice", "LocaleFlag",
						"PostFlag", "TransQty", "ProductCategory" }) {
					d.add(f, p.get(f));
				}
				for (String f : new String[] { "Pictures", "Specs", "IntroPics", "Intro", "Feature", "Protocol",
						"Type", "Clause", "OfflineType", "AuditMessage" }) {
					d.add(f, info.get(f));
				}
				JsonObject org = new JsonObject();
				for (String f : new String[] { "OrgCode", "OrgName", "Logo", "OrgTitle" }) {
					org.add(f, m.get(f));
				}
				org.addProperty("OrgTel", orgInfo == null ? "" : orgInfo.get("Tel").getAsString());
				d.add("Org", org);
				d.add("ExchAddrs", BackendServer.GSON.toJsonTree(MineAApi.pickupPoints(s, m.get("OrgCode").getAsLong())));
				JsonObject user = s.currentUser(r);
				d.addProperty("IsCollect", user != null && collect(s, user, p.get("ProductCode").getAsLong(),
						p.get("ProductCategory").getAsInt() == 2 ? 13 : 8) != null);
				// the management reader's names for the same things
				d.add("Name", p.get("ProductName"));
				d.add("Description", info.get("Intro"));
				d.addProperty("OnhandQty", onhand(info));
				d.add("Prices", prices(info));
				return d;
			}
		});
		s.route("api/Collect/Single", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				int type = r.integer("Type", 0);
				long code = Long.parseLong(r.need("Code"));
				if (type == 10) {
					merchant(s, String.valueOf(code));
				} else if (type == 8 || type == 13) {
					product(s, String.valueOf(code));
				} else {
					throw new Fail(2025, "不支持的收藏类型");
				}
				if (collect(s, user, code, type) != null) {
					throw new Fail(2020, type == 10 ? "您已收藏过该商家" : "您已收藏过该商品");
				}
				int count = 0;
				for (JsonObject c : BackendServer.objects(s.list("collections"))) {
					count += c.get("UserCode").getAsLong() == user.get("UserCode").getAsLong() ? 1 : 0;
				}
				if (count >= 100) {
					throw new Fail(2021, "收藏已满100个，请先整理收藏");
				}
				JsonObject c = new JsonObject();
				c.add("UserCode", user.get("UserCode"));
				c.addProperty("Type", type);
				c.addProperty("Code", code);
				c.addProperty("CollectTime", format(System.currentTimeMillis()));
				s.list("collections").add(c);
				throw ok("收藏成功");
			}
		});
		s.route("api/Collect/Items", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonArray items = array(r, "Items");
				if (items.size() == 0) {
					throw new Fail(400, "缺少参数 Items");
				}
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement e : items) {
					JsonObject c = collect(s, user, e.getAsJsonObject().get("Code").getAsLong(),
							e.getAsJsonObject().get("Type").getAsInt());
					if (c == null) {
						throw new Fail(2026, "收藏不存在");
					}
					found.add(c);
				}
				for (JsonObject c : found) {
					s.list("collections").remove(c);
				}
				throw ok("已取消收藏");
			}
		});
		s.route("api/Order/Submit", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonObject p = product(s, r.need("ProductCode"));
				if (!onSale(s, p)) {
					throw new Fail(10002, "该商品已下架");
				}
				int exchangeType = r.integer("ExchangeType", -1);
				if (exchangeType != 0 && exchangeType != 1) {
					throw new Fail(2501, "兑换方式应为0（邮寄）或1（到店）");
				}
				if (p.get(exchangeType == 0 ? "PostFlag" : "LocaleFlag").getAsInt() != 1) {
					throw new Fail(2502, exchangeType == 0 ? "该商品不支持邮寄" : "该商品不支持到店兑换");
				}
				JsonObject spec = BackendServer.find(info(s, p).getAsJsonArray("Specs"), "ProductSpec", r.need("ProductSpec"));
				if (spec == null) {
					throw new Fail(2503, "商品规格不存在");
				}
				int qty = r.integer("Qty", 0);
				if (qty <= 0) {
					throw new Fail(2504, "购买数量应大于0");
				}
				if (qty > spec.get("OnhandQty").getAsInt()) {
					throw new Fail(2505, "库存不足");
				}
				double unit = spec.get("UnitPrice").getAsDouble();
				if (Math.abs(r.number("UnitPrice", -1) - unit) > 0.005
						|| Math.abs(r.number("TotalPrice", -1) - unit * qty) > 0.005) {
					throw new Fail(2506, "商品价格已变动，请重新下单");
				}
				JsonObject m = merchant(s, p.get("OrgCode").getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("OrderCode", Math.max(nextCode(s.list("mailOrders"), "OrderCode", 80001),
						nextCode(s.list("exchangeOrders"), "OrderCode", 90001)));
				o.add("UserCode", user.get("UserCode"));
				o.add("OrgCode", m.get("OrgCode"));
				for (String f : new String[] { "ProductCode", "ProductName", "PicUrl" }) {
					o.add(f, p.get(f));
				}
				o.add("ProductSpec", spec.get("ProductSpec"));
				o.addProperty("UnitPrice", unit);
				o.addProperty("Qty", qty);
				o.addProperty("TotalPrice", Math.round(unit * qty * 100) / 100.0);
				o.addProperty("OrderTime", format(System.currentTimeMillis()));
				if (exchangeType == 0) {
					JsonObject addr = BackendServer.find(s.list("addresses"), "AddrCode", r.need("AddrCode"));
					if (addr == null || addr.get("UserCode").getAsLong() != user.get("UserCode").getAsLong()) {
						throw new Fail(2507, "收货地址不存在");
					}
					o.add("AddrCode", addr.get("AddrCode"));
					o.add("UserName", addr.get("ContactName"));
					o.add("UserTel", addr.get("ContactTel"));
					o.addProperty("Address", text(addr, "Province") + text(addr, "City") + text(addr, "District")
							+ text(addr, "Address"));
					o.add("OrgName", m.get("OrgName"));
					o.addProperty("Postage", 0);
					o.add("Appeals", new JsonArray());
					s.list("mailOrders").add(o);
					setStatus(o, 101);
				} else {
					// an exchange order as MineAApi keeps it: the pick-up point is set when it is exchanged
					o.addProperty("Status", 101);
					o.addProperty("AddrCode", 0);
					s.list("exchangeOrders").add(o);
				}
				spec.addProperty("OnhandQty", spec.get("OnhandQty").getAsInt() - qty);
				JsonObject d = new JsonObject();
				d.add("OrderCode", o.get("OrderCode"));
				return d;
			}
		});
		// ---- merchant home, goods ----
		s.route("api/Commodity/Summary", new Handler() {
			public Object handle(Req r) {
				JsonObject m = managedOrg(s, r);
				int[] counts = new int[6];
				for (JsonObject p : orgProducts(s, m)) {
					counts[info(s, p).get("Status").getAsInt()]++;
				}
				JsonArray d = new JsonArray();
				for (int status = 1; status <= 5; status++) {
					JsonObject c = new JsonObject();
					c.addProperty("Status", status);
					c.addProperty("Count", counts[status]);
					d.add(c);
				}
				return d;
			}
		});
		Handler goods = new Handler() {
			public Object handle(Req r) {
				JsonObject m = managedOrg(s, r);
				int status = r.integer("Status", 1);
				String name = r.str("Name") == null ? "" : r.str("Name").trim().toLowerCase();
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject p : orgProducts(s, m)) {
					JsonObject info = info(s, p);
					if (info.get("Status").getAsInt() == status && p.get("ProductName").getAsString().toLowerCase().contains(name)) {
						JsonObject b = new JsonObject();
						for (String f : new String[] { "ProductCode", "PicUrl", "ProductName", "MinPrice", "MaxPrice", "TransQty" }) {
							b.add(f, p.get(f));
						}
						b.addProperty("OnhandQty", onhand(info));
						for (String f : new String[] { "OnlineTime", "OfflineTime", "OfflineReason" }) {
							b.add(f, info.get(f));
						}
						items.add(b);
					}
				}
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		};
		s.route("api/Commodity/List", goods);
		s.route("api/Commodity/OrgList", goods);
		s.route("api/Product/DirectionalList", goods);
		s.route("api/Commodity/Detail", new Handler() {
			public Object handle(Req r) {
				JsonObject p = product(s, r.need("ProductCode"));
				manage(s, r.user(), merchant(s, p.get("OrgCode").getAsString()));
				JsonObject info = info(s, p);
				JsonObject d = new JsonObject();
				d.add("Name", p.get("ProductName"));
				d.add("Description", info.get("Intro"));
				for (String f : new String[] { "Type", "Feature", "Clause", "OfflineType", "Pictures", "AuditMessage" }) {
					d.add(f, info.get(f));
				}
				d.add("PostFlag", p.get("PostFlag"));
				d.add("LocaleFlag", p.get("LocaleFlag"));
				d.addProperty("OnhandQty", onhand(info));
				d.add("Prices", prices(info));
				return d;
			}
		});

		// ---- mail orders the merchant ships (api/PostOrder/* for the owner, api/OrgPostOrder/* with OrgCode) ----
		for (String base : new String[] { "api/PostOrder/", "api/OrgPostOrder/" }) {
			s.route(base + "Count", new Handler() {
				public Object handle(Req r) {
					int[] tabs = new int[6];
					int received = 0;
					for (JsonObject o : orgOrders(s, "mailOrders", managedOrg(s, r))) {
						tabs[o.get("Status").getAsInt() / 100]++;
						received += o.get("Status").getAsInt() == 501 ? 1 : 0;
					}
					JsonObject d = new JsonObject();
					d.addProperty("PendingPayCount", tabs[1]);
					d.addProperty("PendingDeliverCount", tabs[2]);
					d.addProperty("DeliverdCount", tabs[3]);
					d.addProperty("ReceivedCount", received);
					d.addProperty("ReturningCount", tabs[4]);
					d.addProperty("TransCloseCount", tabs[5]);
					return d;
				}
			});
			s.route(base + "Summary", new Handler() {
				public Object handle(Req r) {
					int tab = r.integer("SearchType", 0);
					int[] last = { 0, 103, 205, 304, 405, 508 };
					if (tab < 1 || tab > 5) {
						throw new Fail(2301, "SearchType应为1-5");
					}
					List<JsonObject> orders = orgOrders(s, "mailOrders", managedOrg(s, r));
					JsonArray d = new JsonArray();
					for (int status = tab * 100 + 1; status <= last[tab]; status++) {
						int count = 0;
						for (JsonObject o : orders) {
							count += o.get("Status").getAsInt() == status ? 1 : 0;
						}
						JsonObject c = new JsonObject();
						c.addProperty("Status", status);
						c.addProperty("Count", count);
						d.add(c);
					}
					return d;
				}
			});
			s.route(base + "List", new Handler() {
				public Object handle(Req r) {
					int status = r.integer("Status", 0);
					List<JsonObject> items = new ArrayList<JsonObject>();
					for (JsonObject o : orgOrders(s, "mailOrders", managedOrg(s, r))) {
						if (status <= 0 || o.get("Status").getAsInt() == status) {
							items.add(view(o, "OrderCode", "Status", "OrgCode", "OrgName", "ProductCode", "ProductName",
									"ProductSpec", "PicUrl", "UserName", "UserTel", "UnitPrice", "Qty", "TotalPrice", "Postage"));
						}
					}
					sortDesc(items, "OrderCode");
					return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
				}
			});
			s.route(base + "Detail", new Handler() {
				public Object handle(Req r) {
					return view(mailOrder(s, r), "OrderCode", "Status", "OrgCode", "OrgName", "ProductCode", "ProductName",
							"ProductSpec", "PicUrl", "UserCode", "UserName", "UserTel", "Address", "UnitPrice", "Postage",
							"ShippingName", "ShippingNo", "Qty");
				}
			});
			s.route(base + "LogisticsCompanies", new Handler() {
				public Object handle(Req r) {
					r.user();
					return s.list("logisticsCompanies");
				}
			});
			s.route(base + "LogisticsInfo", new Handler() {
				public Object handle(Req r) {
					JsonObject o = mailOrder(s, r, 201, 202, 203);
					JsonObject company = BackendServer.find(s.list("logisticsCompanies"), "Code", r.need("ShippingCode"));
					if (company == null) {
						throw new Fail(2302, "物流公司不存在");
					}
					o.add("ShippingCode", company.get("Code"));
					o.add("ShippingName", company.get("Name"));
					o.addProperty("ShippingNo", r.need("ShippingNo"));
					o.addProperty("ShipTime", format(System.currentTimeMillis()));
					setStatus(o, 301);
					throw ok("发货成功");
				}
			});
			s.route(base + "Invoice", new Handler() {
				public Object handle(Req r) {
					JsonObject o = mailOrder(s, r, 201, 202);
					o.addProperty("CancelCode", r.integer("CancelCode", 0));
					o.addProperty("CancelReason", r.need("CancelReason"));
					o.addProperty("Comment", r.str("Comment") == null ? "" : r.str("Comment"));
					setStatus(o, 503);
					throw ok("订单已取消");
				}
			});
			s.route(base + "Modify", new Handler() {
				public Object handle(Req r) {
					JsonObject o = mailOrder(s, r, 401);
					appeal(s, r, o, r.need("Comment"), new JsonArray());
					setStatus(o, 403);
					throw ok("已拒绝退货");
				}
			});
			s.route(base + "Delete", new Handler() {
				public Object handle(Req r) {
					JsonObject o = mailOrder(s, r, 404);
					JsonArray pictures = new JsonArray();
					for (JsonElement id : array(r, "PicIds")) {
						JsonObject pic = BackendServer.find(s.list("pictures"), "PicId", id.getAsString());
						JsonObject b = new JsonObject();
						b.add("PicId", id);
						b.addProperty("PicUrl", pic != null ? pic.get("PicUrl").getAsString() : s.baseUrl() + "img/" + id.getAsString() + ".png");
						pictures.add(b);
					}
					appeal(s, r, o, r.need("Comment"), pictures);
					setStatus(o, 405);
					throw ok("申诉已提交");
				}
			});
			s.route(base + "Cancel", new Handler() {
				public Object handle(Req r) {
					setStatus(mailOrder(s, r, 203), 506);
					throw ok("订单已取消");
				}
			});
			s.route(base + "Shipment", new Handler() {
				public Object handle(Req r) {
					setStatus(mailOrder(s, r, 303, 304), 501);
					throw ok("已确认送达");
				}
			});
			s.route(base + "Return", new Handler() {
				public Object handle(Req r) {
					setStatus(mailOrder(s, r, 401), 402);
					throw ok("已同意退货");
				}
			});
			s.route(base + "Refund", new Handler() {
				public Object handle(Req r) {
					setStatus(mailOrder(s, r, 404), 507);
					throw ok("退款成功");
				}
			});
			s.route(base + "Evaluation", new Handler() {
				public Object handle(Req r) {
					JsonObject o = mailOrder(s, r, 501, 502, 503, 504, 505, 506, 507, 508);
					for (JsonObject a : BackendServer.objects(o.getAsJsonArray("Appeals"))) {
						if (a.get("UserCode").getAsLong() == r.user().get("UserCode").getAsLong()) {
							throw new Fail(2303, "该订单已发起过申诉");
						}
					}
					appeal(s, r, o, "商家发起申诉", new JsonArray());
					throw ok("申诉已提交");
				}
			});
		}
	}

	// ---- helpers ----

	/** A success whose Desc the app shows: thrown, it answers Code 100 with this Desc and no Data */
	private static Fail ok(String desc) {
		return new Fail(BackendServer.OK, desc);
	}

	private static JsonObject merchant(BackendServer s, String orgCode) {
		JsonObject m = BackendServer.find(s.list("merchants"), "OrgCode", orgCode);
		if (m == null) {
			throw new Fail(2201, "商家不存在");
		}
		return m;
	}

	/** A product on sale ("products") or one of the merchants' other goods ("merchantProducts") */
	private static JsonObject product(BackendServer s, String code) {
		JsonObject p = BackendServer.find(s.list("products"), "ProductCode", code);
		if (p == null) {
			p = BackendServer.find(s.list("merchantProducts"), "ProductCode", code);
		}
		if (p == null) {
			throw new Fail(10003, "商品不存在");
		}
		return p;
	}

	/** The product's stored page and management data; made from the product the first time it is needed */
	private static JsonObject info(BackendServer s, JsonObject p) {
		String code = p.get("ProductCode").getAsString();
		JsonObject info = s.obj("productInfo").getAsJsonObject(code);
		if (info == null) {
			info = new JsonObject();
			s.obj("productInfo").add(code, info);
		}
		JsonObject industry = BackendServer.find(s.list("industries"), "Code", p.get("IndustryCode").getAsString());
		JsonObject d = new JsonObject();
		d.addProperty("Status", 1);
		d.addProperty("Type", industry == null ? "" : industry.get("Name").getAsString());
		d.addProperty("Intro", p.get("ProductName").getAsString());
		d.addProperty("Feature", "");
		d.addProperty("Protocol", "");
		d.addProperty("Clause", "");
		d.addProperty("OnlineTime", p.has("OnShelfTime") ? p.get("OnShelfTime").getAsString() : "");
		d.addProperty("OfflineTime", "");
		d.addProperty("OfflineReason", 0);
		d.addProperty("OfflineType", 1);
		JsonArray pictures = new JsonArray();
		JsonObject picture = new JsonObject();
		picture.addProperty("PicId", "p" + code);
		picture.add("PicUrl", p.get("PicUrl"));
		pictures.add(picture);
		d.add("Pictures", pictures);
		d.add("IntroPics", new JsonArray());
		JsonArray specs = new JsonArray();
		double min = p.get("MinPrice").getAsDouble();
		double max = p.get("MaxPrice").getAsDouble();
		int sold = p.get("TransQty").getAsInt();
		for (double price : min == max ? new double[] { min } : new double[] { min, max }) {
			JsonObject spec = new JsonObject();
			spec.addProperty("ProductSpec", price == min ? "标准装" : "精选装");
			spec.addProperty("UnitPrice", price);
			spec.addProperty("OnhandQty", 100);
			spec.addProperty("TransQty", min == max ? sold : price == min ? sold - sold / 2 : sold / 2);
			specs.add(spec);
		}
		d.add("Specs", specs);
		for (String f : d.keySet()) {
			if (!info.has(f)) {
				info.add(f, d.get(f));
			}
		}
		return info;
	}

	private static boolean onSale(BackendServer s, JsonObject p) {
		return info(s, p).get("Status").getAsInt() == 1;
	}

	/** The specs with their prices, as the management reader takes them */
	private static JsonArray prices(JsonObject info) {
		JsonArray prices = new JsonArray();
		for (JsonObject spec : BackendServer.objects(info.getAsJsonArray("Specs"))) {
			JsonObject price = new JsonObject();
			price.add("ProductSpec", spec.get("ProductSpec"));
			price.add("UnitPrice", spec.get("UnitPrice"));
			prices.add(price);
		}
		return prices;
	}

	private static int onhand(JsonObject info) {
		int n = 0;
		for (JsonObject spec : BackendServer.objects(info.getAsJsonArray("Specs"))) {
			n += spec.get("OnhandQty").getAsInt();
		}
		return n;
	}

	/** A row of the shop and category lists */
	private static JsonObject listItem(BackendServer s, JsonObject p) {
		JsonObject b = new JsonObject();
		for (String f : new String[] { "PicUrl", "ProductName", "ProductCode", "TransQty", "MinPrice", "MaxPrice",
				"PostFlag", "LocaleFlag", "ProductCategory", "OnShelfTime" }) {
			b.add(f, p.get(f));
		}
		return b;
	}

	/** OrderType: 0 newest, 1 best selling, 2 price low to high, 3 price high to low */
	private static void sort(List<JsonObject> items, int orderType) {
		if (orderType < 0 || orderType > 3) {
			throw new Fail(2005, "OrderType应为0-3");
		}
		sortDesc(items, orderType == 0 ? "OnShelfTime" : orderType == 1 ? "TransQty" : "MinPrice");
		if (orderType == 2) {
			Collections.reverse(items);
		}
	}

	private static void sortDesc(List<JsonObject> items, final String field) {
		Collections.sort(items, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				JsonElement x = a.get(field);
				JsonElement y = b.get(field);
				if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
					return Double.compare(y.getAsDouble(), x.getAsDouble());
				}
				return y.getAsString().compareTo(x.getAsString());
			}
		});
	}

	private static boolean inIndustry(BackendServer s, int industry, int category) {
		while (industry != 0) {
			if (industry == category) {
				return true;
			}
			JsonObject i = BackendServer.find(s.list("industries"), "Code", industry);
			industry = i == null ? 0 : i.get("ParentCode").getAsInt();
		}
		return false;
	}

	/** An area code of the filter (0 = any) matches the shop's */
	private static boolean inArea(JsonObject orgInfo, String field, Req r) {
		int code = r.integer(field, 0);
		return code <= 0 || orgInfo != null && orgInfo.get(field).getAsInt() == code;
	}

	private static long owner(BackendServer s, JsonObject m) {
		return m.has("OwnerCode") ? m.get("OwnerCode").getAsLong() : 0;
	}

	/** Whether the caller and the shop's owner are friends (a "friends" record {UserCode, FriendCode}, either way) */
	private static boolean isFriend(BackendServer s, Req r, JsonObject m) {
		JsonObject user = s.currentUser(r);
		if (user == null) {
			return false;
		}
		long a = user.get("UserCode").getAsLong();
		long b = owner(s, m);
		for (JsonObject f : BackendServer.objects(s.list("friends"))) {
			long x = f.get("UserCode").getAsLong();
			long y = f.get("FriendCode").getAsLong();
			if (x == a && y == b || x == b && y == a) {
				return true;
			}
		}
		return false;
	}

	/** The shop a consultation goes to: Type 1 names the shop, Type 2 a product of it */
	private static JsonObject consultOrg(BackendServer s, String code, int type) {
		return merchant(s, type == 2 ? product(s, code).get("OrgCode").getAsString() : code);
	}

	private static JsonObject item(String content, int type) {
		JsonObject i = new JsonObject();
		i.addProperty("Time", format(System.currentTimeMillis()));
		i.addProperty("Content", content);
		i.addProperty("Type", type);
		return i;
	}

	private static JsonObject asker(BackendServer s, JsonObject consult) {
		JsonObject u = BackendServer.find(s.list("users"), "UserCode", consult.get("UserCode").getAsLong());
		return u != null ? u : new JsonObject();
	}

	/** The caller's shop's consultation named by CounselCode */
	private static JsonObject consult(BackendServer s, Req r) {
		JsonObject m = ownOrg(s, r.user());
		JsonObject c = BackendServer.find(s.list("consults"), "CounselCode", r.need("CounselCode"));
		if (c == null || c.get("OrgCode").getAsLong() != m.get("OrgCode").getAsLong()) {
			throw new Fail(2403, "咨询不存在");
		}
		return c;
	}

	private static JsonObject ownOrgOrNull(BackendServer s, JsonObject user) {
		return BackendServer.find(s.list("merchants"), "OwnerCode", user.get("UserCode").getAsLong());
	}

	private static JsonObject ownOrg(BackendServer s, JsonObject user) {
		JsonObject m = ownOrgOrNull(s, user);
		if (m == null) {
			throw new Fail(2202, "您还不是商家");
		}
		return m;
	}

	/** The shop of the back-office request: OrgCode (an assistant's shop) or the caller's own */
	private static JsonObject managedOrg(BackendServer s, Req r) {
		JsonObject user = r.user();
		if (r.str("OrgCode") == null || r.integer("OrgCode", 0) <= 0) {
			return ownOrg(s, user);
		}
		JsonObject m = merchant(s, r.str("OrgCode"));
		manage(s, user, m);
		return m;
	}

	/** The owner and the shop's assistants may manage it */
	private static void manage(BackendServer s, JsonObject user, JsonObject m) {
		long code = user.get("UserCode").getAsLong();
		if (owner(s, m) == code) {
			return;
		}
		for (JsonObject a : BackendServer.objects(m.getAsJsonArray("Addresses"))) {
			for (JsonElement assistant : a.has("Assistants") ? a.getAsJsonArray("Assistants") : new JsonArray()) {
				if (assistant.getAsLong() == code) {
					return;
				}
			}
		}
		throw new Fail(2203, "无权管理该商家");
	}

	private static List<JsonObject> orgProducts(BackendServer s, JsonObject m) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String key : new String[] { "products", "merchantProducts" }) {
			for (JsonObject p : BackendServer.objects(s.list(key))) {
				if (p.get("OrgCode").getAsLong() == m.get("OrgCode").getAsLong()) {
					list.add(p);
				}
			}
		}
		return list;
	}

	/** The user's collect record of the code and type (8 and 13 are both products), or null */
	private static JsonObject collect(BackendServer s, JsonObject user, long code, int type) {
		for (JsonObject c : BackendServer.objects(s.list("collections"))) {
			if (c.get("UserCode").getAsLong() != user.get("UserCode").getAsLong()) {
				continue;
			}
			int t = c.get("Type").getAsInt();
			if (c.get("Code").getAsLong() == code && (type == 10 ? t == 10 : t != 10)) {
				return c;
			}
		}
		return null;
	}

	/** The mail order named by OrderCode of a shop the caller manages, in one of the statuses given (any when none) */
	private static JsonObject mailOrder(BackendServer s, Req r, int... statuses) {
		JsonObject o = BackendServer.find(s.list("mailOrders"), "OrderCode", r.need("OrderCode"));
		if (o == null) {
			throw new Fail(2304, "订单不存在");
		}
		manage(s, r.user(), merchant(s, o.get("OrgCode").getAsString()));
		if (statuses.length > 0) {
			for (int status : statuses) {
				if (o.get("Status").getAsInt() == status) {
					return o;
				}
			}
			throw new Fail(2305, "订单状态已变化，请刷新后再试");
		}
		return o;
	}

	private static List<JsonObject> orgOrders(BackendServer s, String key, JsonObject m) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : BackendServer.objects(s.list(key))) {
			if (o.get("OrgCode").getAsLong() == m.get("OrgCode").getAsLong() && !flag(o, "OrgDeleted")) {
				list.add(o);
			}
		}
		return list;
	}

	private static void appeal(BackendServer s, Req r, JsonObject order, String content, JsonArray pictures) {
		JsonObject a = new JsonObject();
		a.add("UserCode", r.user().get("UserCode"));
		a.addProperty("Content", content);
		a.addProperty("Time", format(System.currentTimeMillis()));
		a.add("Pictures", pictures);
		if (!order.has("Appeals")) {
			order.add("Appeals", new JsonArray());
		}
		order.getAsJsonArray("Appeals").add(a);
	}

	private static boolean flag(JsonObject o, String field) {
		return o.has(field) && o.get(field).getAsBoolean();
	}

	/** Moves a mail order to a status; the steps that wait on someone get a deadline */
	static void setStatus(JsonObject order, int status) {
		long now = System.currentTimeMillis();
		long limit = status == 101 ? DAY : status == 201 ? 3 * DAY
				: status == 301 ? 10 * DAY : status == 401 || status == 404 ? 3 * DAY : 0;
		order.addProperty("Status", status);
		if (limit > 0) {
			order.addProperty("Deadline", format(now + limit));
		} else {
			order.remove("Deadline");
			order.addProperty("RemainingTime", "");
		}
		if (status / 100 == 5) {
			order.addProperty("CloseTime", format(now));
		}
		order.addProperty("RemainingTime", remaining(order));
	}

	/** What is left of the order's deadline, as the lists show it ("" when none) */
	static String remaining(JsonObject order) {
		if (!order.has("Deadline")) {
			return order.has("RemainingTime") ? order.get("RemainingTime").getAsString() : "";
		}
		long left;
		try {
			left = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(order.get("Deadline").getAsString()).getTime()
					- System.currentTimeMillis();
		} catch (ParseException e) {
			return "";
		}
		if (left <= 0) {
			return "已超时";
		}
		long days = left / DAY;
		long hours = left % DAY / HOUR;
		return days > 0 ? "剩余" + days + "天" + hours + "小时" : "剩余" + hours + "小时" + (left % HOUR / 60000) + "分";
	}

	/** A copy of the order with the fields the reader parses, RemainingTime brought up to date */
	private static JsonObject view(JsonObject order, String... fields) {
		JsonObject d = new JsonObject();
		for (String f : fields) {
			if (f.equals("RemainingTime")) {
				d.addProperty(f, remaining(order));
			} else if (order.has(f)) {
				d.add(f, order.get(f));
			}
		}
		return d;
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
	}

	private static long nextCode(JsonArray list, String field, long first) {
		long next = first;
		for (JsonObject o : BackendServer.objects(list)) {
			next = Math.max(next, o.get(field).getAsLong() + 1);
		}
		return next;
	}

	private static String text(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	/** A parameter sent as a JSON array, or as the text of one */
	private static JsonArray array(Req r, String name) {
		JsonElement e = r.json(name);
		if (e == null || e.isJsonNull()) {
			return new JsonArray();
		}
		if (e.isJsonPrimitive()) {
			try {
				e = JsonParser.parseString(e.getAsString());
			} catch (RuntimeException ex) {
				throw new Fail(400, "参数 " + name + " 应为数组");
			}
		}
		if (!e.isJsonArray()) {
			throw new Fail(400, "参数 " + name + " 应为数组");
		}
		return e.getAsJsonArray();
	}

	private static JsonArray single(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}
}
