/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the start, login, registration, home,
 * category, search, rank and "mine" jobs, computed from the server's in-memory state.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Handler;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

class MainApi {

	private static final Random RANDOM = new Random();

	static void register(final BackendServer s) {
		// ---- start ----
		s.route("api/App/CheckUpdate", new Handler() {
			public Object handle(Req r) {
				JsonObject u = s.obj("update");
				String client = r.header("m-cv");
				int status = 1;
				if (isVersion(client) && compareVersion(client, u.get("Version").getAsString()) < 0) {
					status = compareVersion(client, u.get("MinVersion").getAsString()) < 0 ? 3 : 2;
				}
				JsonObject d = new JsonObject();
				d.addProperty("Status", status);
				d.addProperty("Content", u.get("Content").getAsString());
				d.addProperty("Downurl", s.baseUrl() + u.get("File").getAsString());
				d.addProperty("clearCache", u.get("clearCache").getAsBoolean());
				return d;
			}
		});
		s.route("api/Home/Splash", new Handler() {
			public Object handle(Req r) {
				return s.obj("splash");
			}
		});
		s.route("api/App/CrashUpload", new Handler() {
			public Object handle(Req r) {
				JsonObject report = new JsonObject();
				report.addProperty("platform", r.str("platform"));
				report.addProperty("fileName", r.need("fileName"));
				report.addProperty("phone", r.str("phone"));
				String content = multipartFile(r);
				if (content.isEmpty()) {
					throw new Fail(1002, "上传的文件为空");
				}
				report.addProperty("content", content);
				s.list("crashReports").add(report);
				return null;
			}
		});
		s.route("api/Push/Read", new Handler() {
			public Object handle(Req r) {
				JsonObject msg = BackendServer.find(s.list("pushMessages"), "MsgId", r.need("PushMsgId"));
				if (msg == null) {
					throw new Fail(1301, "推送消息不存在");
				}
				msg.addProperty("IsRead", true);
				return msg;
			}
		});

		// ---- login, registration ----
		s.route("api/User/Login", new Handler() {
			public Object handle(Req r) {
				JsonObject user = BackendServer.find(s.list("users"), "UserAccount", r.need("UserAccount"));
				if (user == null || !user.get("Password").getAsString().equals(r.str("Password"))) {
					throw new Fail(1001, "账号或密码错误");
				}
				s.login(r, user.get("UserCode").getAsLong());
				return loginBean(user);
			}
		});
		s.route("api/User/Logout", new Handler() {
			public Object handle(Req r) {
				r.user();
				s.logout(r);
				return null;
			}
		});
		s.route("api/User/CheckPhone", new Handler() {
			public Object handle(Req r) {
				String phone = phone(r.str("phone"));
				if (BackendServer.find(s.list("users"), "UserAccount", phone) != null) {
					throw new Fail(1501, "该手机号已注册，请直接登录");
				}
				return share(s, "regist");
			}
		});
		s.route("api/Captcha/Image", new Handler() {
			public Object handle(Req r) {
				String code = String.valueOf(1000 + RANDOM.nextInt(9000));
				String id = Long.toHexString(RANDOM.nextLong());
				s.obj("captchas").addProperty(id, code);
				s.obj("captchas").addProperty("last", code);
				r.ex.getResponseHeaders().add("Set-Cookie", "cid=" + id + "; Path=/");
				return BackendServer.png(captcha(code));
			}
		});
		s.route("api/Sms/SendCode", new Handler() {
			public Object handle(Req r) {
				// a logged-in user's code goes to the own phone when none is named; the captcha is checked when
				// one is sent, and always before login
				JsonObject user = s.currentUser(r);
				String phone = phone(user != null && r.str("Phone") == null ? user.get("UserAccount").getAsString()
						: r.str("Phone"));
				String cid = r.cookie("cid");
				JsonElement expected = s.obj("captchas").get(cid != null && s.obj("captchas").has(cid) ? cid : "last");
				if ((user == null || r.str("CaptchaCode") != null)
						&& (expected == null || !expected.getAsString().equalsIgnoreCase(r.need("CaptchaCode")))) {
					throw new Fail(1601, "图形验证码错误");
				}
				if (r.integer("Type", 0) == 12 && BackendServer.find(s.list("users"), "UserAccount", phone) != null) {
					throw new Fail(1501, "该手机号已注册，请直接登录");
				}
				int model = r.integer("SendModel", 1);
				if (model != 1 && model != 2) {
					throw new Fail(1604, "不支持的发送方式");
				}
				s.obj("smsCodes").addProperty(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
				return null;
			}
		});
		s.route("api/User/Register", new Handler() {
			public Object handle(Req r) {
				String phone = phone(r.str("UserAccount"));
				if (BackendServer.find(s.list("users"), "UserAccount", phone) != null) {
					throw new Fail(1501, "该手机号已注册，请直接登录");
				}
				JsonElement code = s.obj("smsCodes").get(phone);
				if (code == null || !code.getAsString().equals(r.need("ValidateCode"))) {
					throw new Fail(1602, "短信验证码错误");
				}
				String pwd = r.need("Password");
				if (pwd.length() < 6 || pwd.length() > 16) {
					throw new Fail(1603, "密码应为6-16位");
				}
				s.obj("smsCodes").remove(phone);
				long userCode = 10001;
				for (JsonObject u : BackendServer.objects(s.list("users"))) {
					userCode = Math.max(userCode, u.get("UserCode").getAsLong() + 1);
				}
				JsonObject user = new JsonObject();
				user.addProperty("UserCode", userCode);
				user.addProperty("UserAccount", phone);
				user.addProperty("Password", pwd);
				user.addProperty("UserName", phone);
				user.addProperty("IsPhoneVerified", true);
				user.addProperty("BarterCode", 0);
				s.list("users").add(user);
				s.login(r, userCode);
				return loginBean(user);
			}
		});
		s.route("api/User/YearIncome", new Handler() {
			public Object handle(Req r) {
				return s.list("yearIncomes");
			}
		});
		s.route("api/User/SubmitInfo", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String name = r.need("UserName");
				String birthday = r.need("Birthday");
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
					f.setLenient(false);
					if (f.parse(birthday).after(new Date())) {
						throw new Fail(1702, "生日不能晚于今天");
					}
				} catch (ParseException e) {
					throw new Fail(1701, "生日格式应为yyyy-M-d");
				}
				int gender = r.integer("Gender", 0);
				if (r.str("Gender") != null && gender != 1 && gender != 2) {
					throw new Fail(1703, "性别只能是1或2");
				}
				int income = r.integer("YearlyIncome", 0);
				if (r.str("YearlyIncome") != null && BackendServer.find(s.list("yearIncomes"), "Value", income) == null) {
					throw new Fail(1704, "年收入选项不存在");
				}
				user.addProperty("TrueName", name);
				user.addProperty("Birthday", birthday);
				if (gender != 0) {
					user.addProperty("Gender", gender);
				}
				if (income != 0) {
					user.addProperty("YearlyIncome", income);
				}
				return null;
			}
		});
		s.route("api/Dictionary/Get", new Handler() {
			public Object handle(Req r) {
				JsonElement items = s.obj("dictionaries").get(r.need("DictionaryCode"));
				if (items == null) {
					throw new Fail(1401, "字典不存在");
				}
				return items;
			}
		});

		// ---- mine ----
		s.route("api/User/MineInfo", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				long code = user.get("UserCode").getAsLong();
				JsonObject d = new JsonObject();
				for (String f : new String[] { "UserName", "UserCode", "UserAccount", "BarterCode", "PhotoUrl",
						"IsPhoneVerified", "SetPayPwdStatus", "OrgTitle" }) {
					if (user.has(f)) {
						d.add(f, user.get(f));
					}
				}
				int collects = 0;
				for (JsonObject c : BackendServer.objects(s.list("collections"))) {
					if (c.get("UserCode").getAsLong() == code) {
						collects++;
					}
				}
				d.addProperty("CollectCount", collects);
				d.addProperty("IsAssistant", !waiterShops(s, code).isEmpty());
				JsonObject org = user.getAsJsonObject("OrgInfo");
				if (org != null) {
					JsonObject m = BackendServer.find(s.list("merchants"), "OrgCode", org.get("OrgCode").getAsLong());
					if (m != null) {
						d.add("Logo", m.get("Logo"));
					}
				}
				return d;
			}
		});
		s.route("api/Message/Count", new Handler() {
			public Object handle(Req r) {
				long code = r.user().get("UserCode").getAsLong();
				int unread = 0;
				for (JsonObject m : BackendServer.objects(s.list("messages"))) {
					if (m.get("UserCode").getAsLong() == code && !m.get("IsRead").getAsBoolean()) {
						unread++;
					}
				}
				JsonObject d = new JsonObject();
				d.addProperty("TotalCount", unread);
				return d;
			}
		});
		s.route("api/Org/WaiterList", new Handler() {
			public Object handle(Req r) {
				long code = r.user().get("UserCode").getAsLong();
				return BackendServer.page(waiterShops(s, code), r.pageIndex(), r.pageSize(), null);
			}
		});

		// ---- home, category ----
		s.route("api/Home/Modules", new Handler() {
			public Object handle(Req r) {
				JsonObject home = s.obj("home");
				String fv = home.get("Fv").getAsString();
				JsonObject d = new JsonObject();
				d.addProperty("Fv", fv);
				boolean sameFrames = fv.equals(r.str("Fv"));
				JsonArray known = sameFrames && r.json("Dv") != null && r.json("Dv").isJsonArray()
						? r.json("Dv").getAsJsonArray() : new JsonArray();
				if (!sameFrames) {
					d.add("ModuleFrames", home.get("frames"));
				}
				JsonArray data = new JsonArray();
				for (JsonObject frame : BackendServer.objects(home.getAsJsonArray("frames"))) {
					JsonObject m = moduleData(s, r, frame, 0, 6);
					JsonObject old = BackendServer.find(known, "Id", m.get("Id").getAsString());
					if (old == null || !m.get("Ver").getAsString().equals(String.valueOf(old.has("Ver") ? old.get("Ver").getAsString() : null))) {
						data.add(m);
					}
				}
				d.add("ModuleData", data);
				return d;
			}
		});
		s.route("api/Home/ModuleData", new Handler() {
			public Object handle(Req r) {
				JsonObject frame = BackendServer.find(s.obj("home").getAsJsonArray("frames"), "Id", r.need("Id"));
				if (frame == null) {
					throw new Fail(1801, "模块不存在");
				}
				return moduleData(s, r, frame, r.pageIndex(), r.pageSize());
			}
		});
		s.route("api/Content/CategoryByCode", new Handler() {
			public Object handle(Req r) {
				JsonElement items = s.obj("categories").get(r.need("CategoryCode"));
				if (items == null) {
					throw new Fail(1802, "类别不存在");
				}
				return items;
			}
		});
		s.route("api/Industry/List", new Handler() {
			public Object handle(Req r) {
				int parent = r.integer("ParentCode", 0);
				JsonArray d = new JsonArray();
				for (JsonObject i : BackendServer.objects(s.list("industries"))) {
					if (i.get("ParentCode").getAsInt() == parent) {
						d.add(i);
					}
				}
				return d;
			}
		});
		s.route("api/Share/Data", new Handler() {
			public Object handle(Req r) {
				String productCode = r.str("product_code") != null ? r.str("product_code") : r.str("product_id");
				if (productCode != null) {
					JsonObject p = BackendServer.find(s.list("products"), "ProductCode", productCode);
					if (p == null) {
						throw new Fail(1902, "商品不存在");
					}
					JsonObject d = share(s, r.need("key"));
					d.add("Title", p.get("ProductName"));
					d.add("PictureUrl", p.get("PicUrl"));
					d.addProperty("ClickUrl", s.baseUrl() + "share/product/" + productCode);
					d.addProperty("RefCode", productCode);
					d.addProperty("RefType", 2);
					return d;
				}
				return share(s, r.need("key"));
			}
		});
		s.route("api/Area/List", new Handler() {
			public Object handle(Req r) {
				return s.list("areas");
			}
		});
		s.route("api/Area/Code", new Handler() {
			public Object handle(Req r) {
				int parent = 0;
				int code = 0;
				for (String part : new String[] { r.str("Province"), r.str("City"), r.str("District") }) {
					if (part == null || part.trim().isEmpty()) {
						continue;
					}
					JsonObject found = null;
					for (JsonObject a : BackendServer.objects(s.list("areas"))) {
						if (a.get("ParentId").getAsInt() == parent && a.get("Name").getAsString().equals(part.trim())) {
							found = a;
						}
					}
					if (found == null) {
						throw new Fail(1201, "未找到地区: " + part);
					}
					code = parent = found.get("RegionId").getAsInt();
				}
				if (code == 0) {
					throw new Fail(400, "缺少地区名称");
				}
				JsonObject d = new JsonObject();
				d.addProperty("Code", code);
				return d;
			}
		});

		// ---- lists and searches ----
		s.route("api/Product/SalesRank", new Handler() {
			public Object handle(Req r) {
				final int type = r.integer("RankType", 0);
				if (type < 1 || type > 4) {
					throw new Fail(2001, "排行类型应为1-4");
				}
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject p : BackendServer.objects(s.list("products"))) {
					if (type < 3 || p.get("ProductCategory").getAsInt() == type - 2) {
						JsonObject b = new JsonObject();
						b.add("PictureUrl", p.get("PicUrl"));
						b.add("TransAmount", p.get("TransAmount"));
						b.add("TransQty", p.get("TransQty"));
						b.add("ProductName", p.get("ProductName"));
						b.add("ProductCode", p.get("ProductCode"));
						items.add(b);
					}
				}
				sortDesc(items, type == 2 ? "TransAmount" : "TransQty");
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});
		s.route("api/Org/List", new Handler() {
			public Object handle(Req r) {
				int type = r.integer("SearchType", 1);
				if (type != 1) {
					throw new Fail(2002, "不支持的商家类型");
				}
				return BackendServer.page(nearby(merchantItems(s, r, "")), r.pageIndex(), r.pageSize(), null);
			}
		});
		s.route("api/Org/Search", new Handler() {
			public Object handle(Req r) {
				String keyword = r.need("Keyword");
				int related = r.integer("SearchRelatedType", 0);
				List<JsonObject> items = merchantItems(s, r, keyword);
				if (items.isEmpty() && related == 0 || related == 1) {
					related = 1;
					items = relatedItems(merchantItems(s, r, ""), "OrgName", keyword);
				}
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), searchExtra(items.size(), related));
			}
		});
		s.route("api/Product/List", new Handler() {
			public Object handle(Req r) {
				int type = r.integer("SearchType", 1);
				int category = r.integer("ProductCategory", 0);
				if (type < 1 || type > 3) {
					throw new Fail(2003, "商品类型应为1-3");
				}
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject p : productItems(s, r, "")) {
					if (category == 0 || p.get("ProductCategory").getAsInt() == category) {
						items.add(p);
					}
				}
				if (type == 1) {
					items = nearby(items);
				} else {
					sortDesc(items, type == 2 ? "TransQty" : "OnShelfTime");
				}
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});
		s.route("api/Product/Search", new Handler() {
			public Object handle(Req r) {
				String keyword = r.need("Keyword");
				int related = r.integer("SearchRelatedType", 0);
				List<JsonObject> items = filterProducts(r, productItems(s, r, keyword));
				if (related == 0 && items.isEmpty() || related == 1) {
					related = 1;
					items = filterProducts(r, relatedItems(productItems(s, r, ""), "ProductName", keyword));
				}
				if (r.bool("SortBySales")) {
					sortDesc(items, "TransQty");
				}
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), searchExtra(items.size(), related));
			}
		});
		s.route("api/Org/Titles", new Handler() {
			public Object handle(Req r) {
				return s.list("orgTitles");
			}
		});
	}

	// ---- helpers ----

	private static JsonObject loginBean(JsonObject user) {
		JsonObject bean = user.deepCopy();
		bean.remove("Password");
		bean.remove("PayPwd");
		bean.remove("SecAnswer");
		return bean;
	}

	private static String phone(String phone) {
		if (phone == null || !phone.trim().matches("1\\d{10}")) {
			throw new Fail(1502, "手机号格式不正确");
		}
		return phone.trim();
	}

	private static JsonObject share(BackendServer s, String key) {
		JsonObject share = s.obj("shares").getAsJsonObject(key);
		if (share == null) {
			throw new Fail(1901, "分享内容不存在");
		}
		return share.deepCopy();
	}

	/** The shops (merchant addresses) where the user serves as an assistant, as WaiterBeans */
	private static List<JsonObject> waiterShops(BackendServer s, long userCode) {
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonObject m : BackendServer.objects(s.list("merchants"))) {
			for (JsonObject a : BackendServer.objects(m.getAsJsonArray("Addresses"))) {
				for (JsonElement assistant : a.has("Assistants") ? a.getAsJsonArray("Assistants") : new JsonArray()) {
					if (assistant.getAsLong() == userCode) {
						JsonObject w = new JsonObject();
						w.add("OrgCode", m.get("OrgCode"));
						w.add("OrgName", m.get("OrgName"));
						w.add("AddrCode", a.get("AddrCode"));
						w.add("AddrName", a.get("AddrName"));
						w.add("PicUrl", m.get("PicUrl"));
						shops.add(w);
					}
				}
			}
		}
		return shops;
	}

	/**
	 * A home module's data: its stored items, a category's items, or one page of products / merchants (Source) chosen by
	 * the frame's SearchType (1 same city, 2 hot, 3 new), with a version that follows the content.
	 */
	private static JsonObject moduleData(BackendServer s, Req r, JsonObject frame, int pageIndex, int pageSize) {
		String id = frame.get("Id").getAsString();
		JsonObject stored = s.obj("home").getAsJsonObject("modules").getAsJsonObject(id);
		JsonArray items = new JsonArray();
		String source = stored.has("Source") ? stored.get("Source").getAsString() : "";
		if (stored.has("Category")) {
			items = s.obj("categories").getAsJsonArray(stored.get("Category").getAsString());
		} else if (source.isEmpty()) {
			items = stored.getAsJsonArray("Data");
		} else {
			boolean products = "products".equals(source);
			List<JsonObject> all = products ? productItems(s, r, "") : merchantItems(s, r, "");
			int type = frame.get("SearchType").getAsInt();
			if (type == 1) {
				all = nearby(all);
			} else if (products) {
				sortDesc(all, type == 2 ? "TransQty" : "OnShelfTime");
			}
			int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
			// "swap" asks for the next page each time: past the last page it starts again
			for (JsonObject o : BackendServer.objects(
					BackendServer.page(all, pageIndex % pages, pageSize, null).getAsJsonArray("PageData"))) {
				JsonObject c = new JsonObject();
				JsonObject params = new JsonObject();
				c.addProperty("Type", products ? 1 : 2);
				c.add("Image", o.get(products ? "PicUrl" : "Logo"));
				c.add("Name", o.get(products ? "ProductName" : "OrgName"));
				if (products) {
					c.add("Price", o.get("UnitPrice"));
					c.add("MaxPrice", o.get("MaxPrice"));
				}
				params.add("Id", o.get(products ? "ProductCode" : "OrgCode"));
				params.addProperty("Type", products ? 1 : 2);
				c.add("Params", params);
				items.add(c);
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("Id", id);
		m.addProperty("Ver", Integer.toHexString(items.toString().hashCode()));
		m.add("UpdateTime", stored.get("UpdateTime"));
		m.add("Data", items);
		return m;
	}

	/** Merchants whose name holds the keyword, as MerchantItemBeans with the distance from the caller */
	private static List<JsonObject> merchantItems(BackendServer s, Req r, String keyword) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject m : BackendServer.objects(s.list("merchants"))) {
			if (m.get("OrgName").getAsString().toLowerCase().contains(keyword.toLowerCase())) {
				JsonObject b = new JsonObject();
				for (String f : new String[] { "OrgName", "Logo", "OrgCode", "OrgTitle", "PicUrl" }) {
					b.add(f, m.get(f));
				}
				distance(r, m, b);
				items.add(b);
			}
		}
		return items;
	}

	/** Products whose name holds the keyword, as ProductItemBeans with the shop's distance and title */
	private static List<JsonObject> productItems(BackendServer s, Req r, String keyword) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject p : BackendServer.objects(s.list("products"))) {
			if (p.get("ProductName").getAsString().toLowerCase().contains(keyword.toLowerCase())) {
				JsonObject b = p.deepCopy();
				JsonObject m = BackendServer.find(s.list("merchants"), "OrgCode", p.get("OrgCode").getAsLong());
				b.add("OrgTitle", m.get("OrgTitle"));
				distance(r, m, b);
				items.add(b);
			}
		}
		return items;
	}

	/** Price and merchant-title filters of the product search */
	private static List<JsonObject> filterProducts(Req r, List<JsonObject> items) {
		boolean byPrice = r.bool("FilteByPrice");
		double min = r.number("MinPrice", -1);
		double max = r.number("MaxPrice", -1);
		if (byPrice && min >= 0 && max >= 0 && min > max) {
			throw new Fail(2004, "最低价不能高于最高价");
		}
		int title = r.integer("OrgTitle", 0);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : items) {
			double price = p.get("UnitPrice").getAsDouble();
			if (byPrice && (min >= 0 && price < min || max >= 0 && price > max)) {
				continue;
			}
			if (title > 0 && p.get("OrgTitle").getAsInt() != title) {
				continue;
			}
			out.add(p);
		}
		return out;
	}

	/** With no direct match: the items sharing any character with the keyword */
	private static List<JsonObject> relatedItems(List<JsonObject> all, String field, String keyword) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : all) {
			String name = o.get(field).getAsString().toLowerCase();
			for (char c : keyword.toLowerCase().toCharArray()) {
				if (!Character.isWhitespace(c) && name.indexOf(c) >= 0) {
					out.add(o);
					break;
				}
			}
		}
		return out;
	}

	private static JsonObject searchExtra(int count, int related) {
		JsonObject extra = new JsonObject();
		extra.addProperty("Count", count);
		extra.addProperty("RelatedType", related);
		return extra;
	}

	/** Fills Distance ("800m", "2.5km") from the caller's m-lat/m-lng headers; empty when unknown */
	private static void distance(Req r, JsonObject shop, JsonObject item) {
		double lat = parse(r.header("m-lat"));
		double lng = parse(r.header("m-lng"));
		if (lat == 0 && lng == 0) {
			item.addProperty("Distance", "");
			return;
		}
		double dLat = Math.toRadians(shop.get("Lat").getAsDouble() - lat);
		double dLng = Math.toRadians(shop.get("Lng").getAsDouble() - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(shop.get("Lat").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		item.addProperty("Meters", meters);
		item.addProperty("Distance", meters < 1000 ? Math.round(meters) + "m"
				: String.format("%.1fkm", meters / 1000));
	}

	/** Same city: within 50 km of the caller, nearest first; everything when the caller's place is unknown */
	private static List<JsonObject> nearby(List<JsonObject> items) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : items) {
			if (!o.has("Meters") || o.get("Meters").getAsDouble() <= 50000) {
				out.add(o);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(meters(a), meters(b));
			}
		});
		return out;
	}

	private static double meters(JsonObject o) {
		return o.has("Meters") ? o.get("Meters").getAsDouble() : 0;
	}

	private static double parse(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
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

	private static boolean isVersion(String v) {
		return v != null && v.trim().matches("\\d+(\\.\\d+)*");
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The file part of a multipart body (or the whole body when it is not multipart), as text */
	private static String multipartFile(Req r) {
		String type = String.valueOf(r.header("Content-Type"));
		String body = new String(r.body, java.nio.charset.StandardCharsets.ISO_8859_1);
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/") || b < 0) {
			return new String(r.body, java.nio.charset.StandardCharsets.UTF_8);
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head >= 0 && part.substring(0, head).contains("filename=")) {
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				return new String(content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
						java.nio.charset.StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/** Digits 0-9 as 3x5 bitmaps, one row of 3 bits each */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 },
			{ 7, 5, 7, 1, 7 } };

	/** The captcha picture: the code's digits drawn 4x on a light ground with a few noise dots */
	private static BufferedImage captcha(String code) {
		int scale = 4;
		BufferedImage img = new BufferedImage(code.length() * 4 * scale + scale * 2, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, RANDOM.nextInt(12) == 0 ? 0x9999cc : 0xeeeeee);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			int[] rows = DIGITS[code.charAt(i) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((rows[row] >> (2 - col) & 1) != 0) {
						for (int dy = 0; dy < scale; dy++) {
							for (int dx = 0; dx < scale; dx++) {
								img.setRGB(scale + (i * 4 + col) * scale + dx, scale + row * scale + dy, 0x223366);
							}
						}
					}
				}
			}
		}
		return img;
	}
}
