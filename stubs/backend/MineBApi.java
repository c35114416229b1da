/*
 * Part of the backend stand-in (see BackendServer): the endpoints of "mine" part two and three, that is the buyer's
 * mail orders (refund, return, appeal), directed barter trades, personal data and verification, payment password
 * and login password settings, and the trading currency ("易道") records, computed from the server's state.
 *
 * State records this class reads and writes (top-level keys of seed.json):
 *  mailOrders: one per mail order, kept with EnterpriseApi (SUBMIT_ORDER makes them, the merchant's post-order
 *    endpoints move them, its setStatus keeps Deadline and RemainingTime; PAY_ORDERS here pays them and MineAApi's
 *    exchangeOrders from the buyer's BarterCode): {OrderCode, UserCode (buyer), OrgCode, OrgName, ProductCode,
 *    ProductName, ProductSpec, PicUrl, UnitPrice, Qty, Postage, TotalPrice, Status, UserName, UserTel, Address
 *    (receiver), OrderTime, PayTime, ShipTime, CloseTime, ShippingCode, ShippingName, ShippingNo, Deadline,
 *    RemainingTime, Appeals [{UserCode (author), Content, Time, Pictures [{PicId, PicUrl}]}]};
 *    this class adds Process [{Desc, Time}] (the buyer's steps), Refund {Type 1 return|2 refund, ReasonCode,
 *    ReturnReason, ReturnAmount, Comment, PrevStatus, Time}, ReturnShippingName, ReturnShippingNo.
 *    Status: 101 to pay, 102 cancelled, 103 payment being confirmed; 201/202 to ship (202 refundable), 203 refund
 *    asked, 204 refund in hand, 205 refund refused; 301 shipped, 302 refund asked, 303 refund in hand, 304 refund
 *    refused; 401 return asked, 402 return agreed (to send back), 403 return refused, 404 goods sent back,
 *    405 appealing; 501 done, 502..507 closed, 508 deleted by the buyer (hidden from the buyer). The buyer's tab is
 *    Status / 100. Times are "yyyy-MM-dd'T'HH:mm:ss".
 *  barterTrades: directed barter between two merchants, "sent" side = From (seller), "received" side = To (buyer):
 *    {OrderCode, FromOrgCode, FromOrgName, ToOrgCode, ToOrgName, Status, IsCanDelay, FromAmount, ToAmount,
 *     FromBarterAdd, ToBarterAdd, FromComment, ToComment, FromProductList, ToProductList [ProductsBean],
 *     LogList [{Time, Desc}] (oldest first), FromPaid, ToPaid}.
 *    Status: 101 awaiting acceptance, 201 to confirm, 301/302 confirming, 401 to pay, 402 seller paid, 403 buyer paid,
 *    404 both paid, 501..507 ended (501 done, 502 cancelled, 503 declined).
 *  currencyRecords: {UserCode, Type 1..6 (activity, welfare, sales gain; barter, welfare, other spending), Time,
 *    Amount (signed), Frozen, Name, Title, PicUrl, Tel, UserAccount, OrderCode text}; a seed record may give
 *    MonthsAgo/Day/Clock instead of Time, placed relative to today when the server starts.
 *  users: PayPwd, SecQuestion, SecAnswer, SetPayPwdStatus, IsPhoneVerified, IdentityStatus, BelongOrg,
 *    BelongOrgCode, Credit; nameAuths, companyInvitations, companyWelfares, orgProfiles, returnReasons,
 *    logisticsCompanies, safeQuestions; securityCodes (tokens given after an SMS code or security answer);
 *    pictures [{PicId, PicUrl}] (CommonApi's uploads, read by appeals and name verification); smsCodes (written
 *    by SEND_SMS_CODE).
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Handler;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class MineBApi {

	private static final Random RANDOM = new Random();

	static void register(final BackendServer s) {
		placeRecords(s);
		mailOrders(s);
		barter(s);
		personal(s);
		settings(s);
		currency(s);
	}

	// ---- mail orders ----

	private static void mailOrders(final BackendServer s) {
		s.route("api/MailOrder/InitData", new Handler() {
			public Object handle(Req r) {
				int[] counts = new int[6];
				for (JsonObject o : buyerOrders(s, r.user())) {
					counts[num(o, "Status") / 100]++;
				}
				JsonObject d = new JsonObject();
				d.addProperty("PendingPayCount", counts[1]);
				d.addProperty("PendingDeliverCount", counts[2]);
				d.addProperty("PendingReceiveCount", counts[3]);
				d.addProperty("ReturningCount", counts[4]);
				d.addProperty("TransCloseCount", counts[5]);
				return d;
			}
		});
		s.route("api/MailOrder/List", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				int type = r.integer("SearchType", 0);
				if (type < 1 || type > 5) {
					throw new Fail(3001, "订单类型应为1-5");
				}
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject o : buyerOrders(s, user)) {
					if (num(o, "Status") / 100 == type) {
						JsonObject b = new JsonObject();
						for (String f : new String[] { "OrderCode", "ProductCode", "ProductName", "ProductSpec", "PicUrl",
								"OrgName", "UnitPrice", "Qty", "TotalPrice", "Postage", "Status" }) {
							b.add(f, o.get(f));
						}
						b.addProperty("RemainingTime", EnterpriseApi.remaining(o));
						items.add(b);
					}
				}
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
			}
		});
		String[] details = { "api/MailOrder/Orders", "api/MailOrder/OrdersTypeOne", "api/MailOrder/OrdersTypeTwo" };
		for (int i = 0; i < details.length; i++) {
			final boolean org = i > 0;
			s.route(details[i], new Handler() {
				public Object handle(Req r) {
					JsonObject o = mailOrder(s, r, org ? "org" : "buyer");
					JsonObject d = o.deepCopy();
					for (String f : new String[] { "Process", "Appeals", "Refund", "UserCode" }) {
						d.remove(f);
					}
					d.addProperty("RemainingTime", EnterpriseApi.remaining(o));
					return d;
				}
			});
		}
		s.route("api/MailOrder/CancelInfo", new Handler() {
			public Object handle(Req r) {
				JsonElement reasons = s.obj("returnReasons").get(r.need("Type"));
				if (reasons == null) {
					throw new Fail(3002, "原因类型不存在");
				}
				return reasons;
			}
		});
		s.route("api/MailOrder/Appeal", new Handler() {
			public Object handle(Req r) {
				applyReturn(s, r, 2);
				return null;
			}
		});
		s.route("api/MailOrder/ProcessUpdate", new Handler() {
			public Object handle(Req r) {
				applyReturn(s, r, 1);
				return null;
			}
		});
		s.route("api/MailOrder/CancelRefund", new Handler() {
			public Object handle(Req r) {
				JsonObject o = mailOrder(s, r, "buyer");
				int status = num(o, "Status");
				JsonObject refund = o.getAsJsonObject("Refund");
				if (status != 203 && status != 302 || refund == null) {
					throw new Fail(3010, "该订单没有可取消的退款申请");
				}
				o.remove("Refund");
				EnterpriseApi.setStatus(o, refund.get("PrevStatus").getAsInt());
				log(o, "Process", "买家取消了退款申请");
				return null;
			}
		});
		s.route("api/MailOrder/Delivery", new Handler() {
			public Object handle(Req r) {
				r.user();
				return s.list("logisticsCompanies");
			}
		});
		s.route("api/MailOrder/ReturnGoods", new Handler() {
			public Object handle(Req r) {
				JsonObject o = mailOrder(s, r, "buyer");
				if (num(o, "Status") != 402) {
					throw new Fail(3011, "商家同意退货后才能寄回商品");
				}
				String company = r.need("ShippingName");
				if (BackendServer.find(s.list("logisticsCompanies"), "Name", company) == null) {
					throw new Fail(3012, "物流公司不存在");
				}
				String no = r.need("ShippingNo");
				if (!no.matches("[0-9A-Za-z]{6,30}")) {
					throw new Fail(3013, "运单号应为6-30位字母或数字");
				}
				o.addProperty("ReturnShippingName", company);
				o.addProperty("ReturnShippingNo", no);
				EnterpriseApi.setStatus(o, 404);
				log(o, "Process", "买家已寄回商品：" + company + " " + no);
				return null;
			}
		});
		s.route("api/MailOrder/Courier", new Handler() {
			public Object handle(Req r) {
				return courier(mailOrder(s, r, null));
			}
		});
		s.route("api/MailOrder/RefundDetail", new Handler() {
			public Object handle(Req r) {
				JsonObject o = mailOrder(s, r, null);
				long viewer = code(r.user(), "UserCode");
				JsonArray d = new JsonArray();
				for (JsonObject a : BackendServer.objects(list(o, "Appeals"))) {
					JsonObject b = a.deepCopy();
					b.addProperty("From", code(a, "UserCode") == viewer ? 1 : 2);
					b.remove("UserCode");
					d.add(b);
				}
				return d;
			}
		});
		String[] appeals = { "api/MailOrder/Status", "api/MailOrder/StatusOne", "api/MailOrder/StatusTwo" };
		for (int i = 0; i < appeals.length; i++) {
			final String side = i == 0 ? "buyer" : "org";
			s.route(appeals[i], new Handler() {
				public Object handle(Req r) {
					appeal(s, r, side);
					return null;
				}
			});
		}
		s.route("api/MailOrder/Cancel", new Handler() {
			public Object handle(Req r) {
				JsonObject o = mailOrder(s, r, "buyer");
				if (num(o, "Status") / 100 != 5) {
					throw new Fail(3014, "只能删除已结束的订单");
				}
				o.addProperty("Status", 508);
				return null;
			}
		});
		s.route("api/MailOrder/Delete", new Handler() {
			public Object handle(Req r) {
				JsonObject o = mailOrder(s, r, "buyer");
				if (num(o, "Status") / 100 != 1) {
					throw new Fail(3015, "只能删除未付款的订单");
				}
				o.addProperty("Status", 508);
				return null;
			}
		});
		s.route("api/MailOrder/ConfirmReceive", new Handler() {
			public Object handle(Req r) {
				JsonObject o = mailOrder(s, r, "buyer");
				int status = num(o, "Status");
				if (status != 201 && status != 202 && status != 301) {
					throw new Fail(3016, "当前订单状态不能确认收货");
				}
				finishOrder(s, o);
				return null;
			}
		});
	}

	/** The buyer's orders, newest first, without the deleted ones */
	private static List<JsonObject> buyerOrders(BackendServer s, JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : BackendServer.objects(s.list("mailOrders"))) {
			if (code(o, "UserCode") == code(user, "UserCode") && num(o, "Status") != 508) {
				out.add(o);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "OrderTime").compareTo(str(a, "OrderTime"));
			}
		});
		return out;
	}

	/** The order named by OrderCode, seen by its buyer ("buyer"), its merchant ("org") or either (null) */
	private static JsonObject mailOrder(BackendServer s, Req r, String viewer) {
		JsonObject user = r.user();
		JsonObject o = BackendServer.find(s.list("mailOrders"), "OrderCode", r.need("OrderCode"));
		boolean buyer = o != null && code(o, "UserCode") == code(user, "UserCode") && num(o, "Status") != 508;
		boolean org = o != null && orgOf(user) != 0 && code(o, "OrgCode") == orgOf(user);
		if (o == null || (viewer == null ? !buyer && !org : "buyer".equals(viewer) ? !buyer : !org)) {
			throw new Fail(3003, "订单不存在");
		}
		return o;
	}

	/** The order's steps, newest first: those its times record and the buyer's logged ones */
	private static JsonArray courier(JsonObject o) {
		List<JsonObject> steps = new ArrayList<JsonObject>(BackendServer.objects(list(o, "Process")));
		String[][] times = { { "OrderTime", "买家下单" }, { "PayTime", "买家已付款" },
				{ "ShipTime", "商家已发货：" + str(o, "ShippingName") + " " + str(o, "ShippingNo") },
				{ "CloseTime", "交易结束" } };
		for (String[] time : times) {
			if (!str(o, time[0]).isEmpty()) {
				JsonObject e = new JsonObject();
				e.addProperty("Desc", time[1]);
				e.add("Time", o.get(time[0]));
				steps.add(e);
			}
		}
		Collections.sort(steps, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "Time").compareTo(str(a, "Time"));
			}
		});
		JsonArray d = new JsonArray();
		for (JsonObject e : steps) {
			d.add(e);
		}
		return d;
	}

	/** Refund (type 2, before receipt) or return (type 1, after shipment) asked by the buyer */
	private static void applyReturn(BackendServer s, Req r, int type) {
		JsonObject o = mailOrder(s, r, "buyer");
		int status = num(o, "Status");
		int next;
		if (type == 2) {
			next = status == 201 || status == 202 ? 203 : status == 301 ? 302 : 0;
		} else {
			next = status >= 301 && status <= 304 ? 401 : 0;
		}
		if (next == 0) {
			throw new Fail(3004, type == 2 ? "当前订单状态不能申请退款" : "当前订单状态不能申请退货");
		}
		int code = r.integer("ReasonCode", 0);
		JsonArray reasons = s.obj("returnReasons").getAsJsonArray(String.valueOf(type));
		if (reasons == null || BackendServer.find(reasons, "Code", code) == null) {
			throw new Fail(3005, "请选择原因");
		}
		double amount = r.number("ReturnAmount", -1);
		if (amount <= 0 || amount > dnum(o, "UnitPrice") * num(o, "Qty") + 0.005) {
			throw new Fail(3006, "退款金额不能超过商品金额");
		}
		String comment = r.str("Comment") == null ? "" : r.str("Comment").trim();
		if (type == 1 && comment.isEmpty()) {
			throw new Fail(3007, "请填写退货说明");
		}
		if (comment.length() > 200) {
			throw new Fail(3008, "说明不能超过200字");
		}
		JsonObject refund = new JsonObject();
		refund.addProperty("Type", type);
		refund.addProperty("ReasonCode", code);
		refund.addProperty("ReturnReason", r.str("ReturnReason"));
		refund.addProperty("ReturnAmount", amount);
		refund.addProperty("Comment", comment);
		refund.addProperty("PrevStatus", status);
		refund.addProperty("Time", now());
		o.add("Refund", refund);
		EnterpriseApi.setStatus(o, next);
		log(o, "Process", (type == 2 ? "买家申请退款：" : "买家申请退货：") + r.str("ReturnReason"));
	}

	/** Appeal (OperateType 1) or an addition to it (2), written by the buyer or the merchant */
	private static void appeal(BackendServer s, Req r, String side) {
		JsonObject o = mailOrder(s, r, side);
		int status = num(o, "Status");
		int op = r.integer("OperateType", 0);
		if (op == 1) {
			if (!(status >= 203 && status <= 205 || status >= 302 && status <= 304 || status >= 401 && status <= 404)) {
				throw new Fail(3020, "当前订单状态不能申诉");
			}
		} else if (op == 2) {
			if (status != 405) {
				throw new Fail(3021, "订单不在申诉中");
			}
		} else {
			throw new Fail(3022, "操作类型应为1或2");
		}
		String comment = r.need("Comment");
		if (comment.length() > 200) {
			throw new Fail(3008, "说明不能超过200字");
		}
		JsonArray pictures = new JsonArray();
		JsonElement ids = r.json("PicIds");
		if (ids != null && ids.isJsonArray()) {
			if (ids.getAsJsonArray().size() > 5) {
				throw new Fail(3023, "最多上传5张图片");
			}
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject p = BackendServer.find(s.list("pictures"), "PicId", id.getAsString());
				if (p == null) {
					throw new Fail(3024, "图片不存在: " + id.getAsString());
				}
				pictures.add(p.deepCopy());
			}
		}
		JsonObject a = new JsonObject();
		a.add("UserCode", r.user().get("UserCode"));
		a.addProperty("Content", comment);
		a.addProperty("Time", now());
		a.add("Pictures", pictures);
		list(o, "Appeals").add(a);
		if (op == 1) {
			EnterpriseApi.setStatus(o, 405);
			log(o, "Process", ("buyer".equals(side) ? "买家" : "商家") + "提交了申诉");
		}
	}

	/** Receipt confirmed: the trade is done and the merchant's owner is paid */
	private static void finishOrder(BackendServer s, JsonObject o) {
		o.remove("Refund");
		EnterpriseApi.setStatus(o, 501);
		JsonObject m = BackendServer.find(s.list("merchants"), "OrgCode", code(o, "OrgCode"));
		JsonObject owner = m == null || !m.has("OwnerCode") ? null
				: BackendServer.find(s.list("users"), "UserCode", m.get("OwnerCode").getAsLong());
		if (owner != null) {
			JsonObject buyer = BackendServer.find(s.list("users"), "UserCode", code(o, "UserCode"));
			double amount = dnum(o, "TotalPrice");
			owner.addProperty("BarterCode", dnum(owner, "BarterCode") + amount);
			JsonObject rec = record(s, owner, 3, amount, str(o, "ProductName"), String.valueOf(code(o, "OrderCode")));
			if (buyer != null) {
				rec.add("Tel", buyer.get("UserAccount"));
				rec.add("UserAccount", buyer.get("UserAccount"));
				rec.add("PicUrl", buyer.get("PhotoUrl"));
			}
		}
	}

	// ---- directed barter ----

	private static void barter(final BackendServer s) {
		final String[] sides = { "Sent", "Received" };
		for (final String side : sides) {
			final boolean sent = side.equals("Sent");
			s.route("api/Trade/" + side + "StatusCount", new Handler() {
				public Object handle(Req r) {
					long org = merchantOf(r.user());
					JsonArray d = new JsonArray();
					for (int status : new int[] { 101, 201, 301, 302, 401, 402, 403, 404, 501, 502, 503, 504, 505, 506,
							507 }) {
						int count = 0;
						for (JsonObject t : BackendServer.objects(s.list("barterTrades"))) {
							if (code(t, sent ? "FromOrgCode" : "ToOrgCode") == org && num(t, "Status") == status) {
								count++;
							}
						}
						JsonObject c = new JsonObject();
						c.addProperty("Status", status);
						c.addProperty("Count", count);
						d.add(c);
					}
					return d;
				}
			});
			s.route("api/Trade/" + side + "List", new Handler() {
				public Object handle(Req r) {
					return tradePage(s, r, sent ? 1 : 2);
				}
			});
			s.route("api/Trade/" + side + "Detail", new Handler() {
				public Object handle(Req r) {
					JsonObject d = trade(s, r, sent).deepCopy();
					d.add("LogList", reversed(d.getAsJsonArray("LogList")));
					return d;
				}
			});
			s.route("api/Trade/Comment" + side, new Handler() {
				public Object handle(Req r) {
					// the reasoned comment asks to cancel: the trade ends as cancelled
					JsonObject t = trade(s, r, sent);
					int status = num(t, "Status");
					if (status != 101 && status != 201) {
						throw new Fail(3101, "当前状态不能取消");
					}
					String comment = comment(r);
					t.addProperty(sent ? "FromComment" : "ToComment", comment);
					t.addProperty("Status", 502);
					log(t, "LogList", (sent ? "卖方" : "买方") + "取消交换：" + comment);
					return detailStatus(t);
				}
			});
			s.route("api/Trade/Request" + side, new Handler() {
				public Object handle(Req r) {
					// asks for more time before receipt, once per trade
					JsonObject t = trade(s, r, sent);
					if (num(t, "Status") / 100 != 4) {
						throw new Fail(3102, "当前状态不能延长收货");
					}
					if (!t.get("IsCanDelay").getAsBoolean()) {
						throw new Fail(3103, "已延长过收货时间");
					}
					t.addProperty("IsCanDelay", false);
					log(t, "LogList", (sent ? "卖方" : "买方") + "延长了收货时间");
					return null;
				}
			});
			s.route("api/Trade/Confirm" + side, new Handler() {
				public Object handle(Req r) {
					JsonObject t = trade(s, r, sent);
					if (num(t, "Status") / 100 != 5) {
						throw new Fail(3104, "交换未结束，不能确认");
					}
					log(t, "LogList", (sent ? "卖方" : "买方") + "已确认");
					return null;
				}
			});
			s.route("api/Trade/Payment" + side, new Handler() {
				public Object handle(Req r) {
					JsonObject user = r.user();
					JsonObject t = trade(s, r, sent);
					int status = num(t, "Status");
					if (!(status == 401 || status == (sent ? 403 : 402))) {
						throw new Fail(3105, "当前状态不需要付款");
					}
					double amount = dnum(t, sent ? "FromAmount" : "ToAmount");
					pay(user, r.need("PayPwd"), amount);
					JsonObject rec = record(s, user, 4, -amount, sent ? str(t, "ToOrgName") : str(t, "FromOrgName"),
							String.valueOf(code(t, "OrderCode")));
					rec.addProperty("Frozen", amount);
					t.addProperty(sent ? "FromPaid" : "ToPaid", true);
					log(t, "LogList", (sent ? "卖方" : "买方") + "已付款");
					if (status == 401) {
						t.addProperty("Status", sent ? 402 : 403);
					} else {
						t.addProperty("Status", 501);
						log(t, "LogList", "双方均已付款，交换完成");
						for (JsonObject c : BackendServer.objects(s.list("currencyRecords"))) {
							if (num(c, "Type") == 4 && String.valueOf(code(t, "OrderCode")).equals(str(c, "OrderCode"))) {
								c.addProperty("Frozen", 0);
							}
						}
					}
					return detailStatus(t);
				}
			});
		}
		s.route("api/Trade/OrientedList", new Handler() {
			public Object handle(Req r) {
				return tradePage(s, r, 3);
			}
		});
		s.route("api/Trade/CommentSimple", new Handler() {
			public Object handle(Req r) {
				// the buyer answers a new offer with a message; the offer ends as declined
				JsonObject t = trade(s, r, false);
				if (num(t, "Status") != 101) {
					throw new Fail(3106, "该交换单已处理");
				}
				String comment = comment(r);
				t.addProperty("ToComment", comment);
				t.addProperty("Status", 503);
				log(t, "LogList", "买方回复：" + comment);
				return detailStatus(t);
			}
		});
		s.route("api/Trade/Cancel", new Handler() {
			public Object handle(Req r) {
				// the seller refuses the buyer's cancel request: the trade goes on to confirmation
				JsonObject t = trade(s, r, true);
				if (num(t, "Status") != 201) {
					throw new Fail(3107, "当前状态不能处理取消申请");
				}
				t.addProperty("Status", 301);
				log(t, "LogList", "卖方拒绝取消，等待确认");
				return detailStatus(t);
			}
		});
	}

	/** The merchant the user owns or belongs to; a user who is no merchant cannot barter */
	private static long merchantOf(JsonObject user) {
		long org = orgOf(user);
		if (org == 0) {
			throw new Fail(3100, "您还不是商家，不能使用定向易货");
		}
		return org;
	}

	/** The trade named by OrderCode on the user's side (sent = the user's merchant is From) */
	private static JsonObject trade(BackendServer s, Req r, boolean sent) {
		long org = merchantOf(r.user());
		JsonObject t = BackendServer.find(s.list("barterTrades"), "OrderCode", r.need("OrderCode"));
		if (t == null || code(t, sent ? "FromOrgCode" : "ToOrgCode") != org) {
			throw new Fail(3108, "交换单不存在");
		}
		return t;
	}

	/** side 1 sent, 2 received, 3 either; Status 301/401 take their whole tab (3xx/4xx), the others are exact */
	private static JsonObject tradePage(BackendServer s, Req r, int side) {
		long org = merchantOf(r.user());
		int status = r.integer("Status", 0);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject t : BackendServer.objects(s.list("barterTrades"))) {
			boolean sent = code(t, "FromOrgCode") == org;
			boolean received = code(t, "ToOrgCode") == org;
			int st = num(t, "Status");
			boolean match = status == 301 || status == 401 ? st / 100 == status / 100 : st == status;
			if (match && (side == 1 && sent || side == 2 && received || side == 3 && (sent || received))) {
				String me = sent ? "From" : "To";
				String other = sent ? "To" : "From";
				JsonObject b = new JsonObject();
				b.add("OrgCode", t.get(other + "OrgCode"));
				b.add("OrgName", t.get(other + "OrgName"));
				b.add("OrderCode", t.get("OrderCode"));
				b.add("Status", t.get("Status"));
				b.add("OrderAmount", t.get(me + "Amount"));
				b.add("OrderBarterAdd", t.get(me + "BarterAdd"));
				b.add("IsCanDelay", t.get("IsCanDelay"));
				b.add("ProductList", t.get(!sent && st == 101 ? "FromProductList" : me + "ProductList"));
				items.add(b);
			}
		}
		Collections.reverse(items);
		return BackendServer.page(items, r.pageIndex(), r.pageSize(), null);
	}

	private static String comment(Req r) {
		String comment = r.need("Comment");
		if (comment.length() > 50) {
			throw new Fail(3109, "留言不能超过50字");
		}
		return comment;
	}

	private static JsonObject detailStatus(JsonObject t) {
		JsonObject d = new JsonObject();
		d.add("OrderCode", t.get("OrderCode"));
		d.add("Status", t.get("Status"));
		return d;
	}

	// ---- personal data, verification, company ----

	private static final String[] USER_INFO = { "UserCode", "UserAccount", "UserName", "PhotoUrl", "PhotoId", "Gender",
			"Birthday", "Province", "ProvinceCode", "City", "CityCode", "District", "DistrictCode", "Address", "OtherPhone",
			"QQ", "Email", "Weibo", "Weixin", "YearlyIncome", "TrueName", "IsPhoneVerified", "BelongOrg",
			"IdentityStatus" };

	private static void personal(final BackendServer s) {
		s.route("api/User/Info", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonObject d = new JsonObject();
				for (String f : USER_INFO) {
					if (user.has(f)) {
						d.add(f, user.get(f));
					}
				}
				return d;
			}
		});
		s.route("api/User/SubmitUserInfo", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String name = r.need("UserName");
				if (name.length() > 15) {
					throw new Fail(3201, "昵称不能超过15个字");
				}
				int gender = r.integer("Gender", 0);
				if (gender < 0 || gender > 2) {
					throw new Fail(1703, "性别只能是1或2");
				}
				String birthday = r.str("Birthday");
				if (birthday != null && !birthday.trim().isEmpty()) {
					try {
						SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
						f.setLenient(false);
						if (f.parse(birthday.trim()).after(new Date())) {
							throw new Fail(1702, "生日不能晚于今天");
						}
					} catch (ParseException e) {
						throw new Fail(1701, "生日格式应为yyyy-M-d");
					}
				}
				int income = r.integer("YearlyIncome", 0);
				if (income != 0 && BackendServer.find(s.list("yearIncomes"), "Value", income) == null) {
					throw new Fail(1704, "年收入选项不存在");
				}
				String email = r.str("Email");
				if (email != null && !email.trim().isEmpty() && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					throw new Fail(3202, "邮箱格式不正确");
				}
				for (String f : new String[] { "UserName", "PhotoUrl", "PhotoId", "Gender", "Birthday", "Province",
						"ProvinceCode", "City", "CityCode", "District", "DistrictCode", "Address", "OtherPhone", "QQ",
						"Email", "Weibo", "Weixin", "YearlyIncome" }) {
					JsonElement v = r.json(f);
					if (v != null && !v.isJsonNull()) {
						user.add(f, v);
					}
				}
				return null;
			}
		});
		s.route("api/User/PhoneVerify", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				useSmsCode(s, user, r.need("ValidateCode"));
				user.addProperty("IsPhoneVerified", true);
				return null;
			}
		});
		s.route("api/NameAuth/Query", new Handler() {
			public Object handle(Req r) {
				JsonObject auth = BackendServer.find(s.list("nameAuths"), "UserCode", code(r.user(), "UserCode"));
				JsonObject d = auth == null ? new JsonObject() : auth.deepCopy();
				d.remove("UserCode");
				if (auth == null) {
					d.addProperty("Status", 0);
				}
				return d;
			}
		});
		s.route("api/NameAuth/Submit", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				long code = code(user, "UserCode");
				JsonObject auth = BackendServer.find(s.list("nameAuths"), "UserCode", code);
				int status = auth == null ? 0 : num(auth, "Status");
				if (status == 1 || status == 3) {
					throw new Fail(3203, status == 1 ? "已通过实名认证" : "实名认证审核中，请勿重复提交");
				}
				String name = r.need("TrueName");
				if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
					throw new Fail(3204, "请填写身份证上的真实姓名");
				}
				String no = r.need("IdentityNo").toUpperCase();
				if (!validIdentityNo(no)) {
					throw new Fail(3205, "身份证号码不正确");
				}
				for (String side : new String[] { "Front", "Back" }) {
					if (BackendServer.find(s.list("pictures"), "PicId", r.need(side + "PicId")) == null) {
						throw new Fail(3024, "图片不存在: " + r.need(side + "PicId"));
					}
				}
				if (auth == null) {
					auth = new JsonObject();
					auth.addProperty("UserCode", code);
					s.list("nameAuths").add(auth);
				}
				auth.addProperty("TrueName", name);
				auth.addProperty("IdentityNo", no);
				for (String side : new String[] { "Front", "Back" }) {
					String id = r.need(side + "PicId");
					JsonObject p = BackendServer.find(s.list("pictures"), "PicId", id);
					auth.addProperty(side + "PicId", id);
					auth.addProperty(side + "PicUrl", str(p, "PicUrl"));
				}
				auth.addProperty("Status", 3);
				auth.remove("AuditMessage");
				user.addProperty("IdentityStatus", 3);
				return null;
			}
		});
		s.route("api/Company/InvitationList", new Handler() {
			public Object handle(Req r) {
				long code = code(r.user(), "UserCode");
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonObject i : BackendServer.objects(s.list("companyInvitations"))) {
					JsonObject m = BackendServer.find(s.list("merchants"), "OrgCode", code(i, "OrgCode"));
					if (code(i, "UserCode") == code && m != null) {
						JsonObject b = new JsonObject();
						b.add("Logo", m.get("Logo"));
						b.add("OrgName", m.get("OrgName"));
						b.add("InvitatTime", i.get("InvitatTime"));
						b.add("Status", i.get("Status"));
						b.add("OrgCode", i.get("OrgCode"));
						items.add(b);
					}
				}
				Collections.reverse(items);
				return BackendServer.page(items, r.pageIndex(), r.pageSize(), null).get("PageData");
			}
		});
		s.route("api/Company/AgreeInvitation", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonObject i = invitation(s, r, user);
				if (user.has("BelongOrgCode")) {
					throw new Fail(3302, "请先解除当前所属企业");
				}
				i.addProperty("Status", 1);
				JsonObject m = BackendServer.find(s.list("merchants"), "OrgCode", code(i, "OrgCode"));
				user.add("BelongOrg", m.get("OrgName"));
				user.add("BelongOrgCode", m.get("OrgCode"));
				return null;
			}
		});
		s.route("api/Company/RejectInvitation", new Handler() {
			public Object handle(Req r) {
				invitation(s, r, r.user()).addProperty("Status", 2);
				return null;
			}
		});
		s.route("api/Company/QueryBelong", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonObject m = user.has("BelongOrgCode")
						? BackendServer.find(s.list("merchants"), "OrgCode", user.get("BelongOrgCode").getAsLong()) : null;
				if (m == null) {
					throw new Fail(3303, "您还没有所属企业");
				}
				JsonObject d = new JsonObject();
				for (String f : new String[] { "OrgCode", "OrgName", "Logo", "OrgTitle" }) {
					d.add(f, m.get(f));
				}
				JsonObject profile = BackendServer.find(s.list("orgProfiles"), "OrgCode", code(m, "OrgCode"));
				for (String f : new String[] { "Address", "Features", "OrgIntro", "Tel" }) {
					d.addProperty(f, profile == null ? "" : str(profile, f));
				}
				JsonObject industry = BackendServer.find(s.list("industries"), "Code", num(m, "IndustryCode"));
				d.addProperty("Industry", industry == null ? "" : str(industry, "Name"));
				List<JsonObject> welfares = new ArrayList<JsonObject>();
				for (JsonObject w : BackendServer.objects(s.list("companyWelfares"))) {
					if (code(w, "OrgCode") == code(m, "OrgCode") && code(w, "UserCode") == code(user, "UserCode")) {
						JsonObject b = w.deepCopy();
						b.remove("OrgCode");
						b.remove("UserCode");
						welfares.add(b);
					}
				}
				Collections.reverse(welfares);
				d.add("Welfares", BackendServer.page(welfares, r.pageIndex(), r.pageSize(), null).get("PageData"));
				return d;
			}
		});
		s.route("api/Company/ChangeBelong", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				if (!user.has("BelongOrgCode")) {
					throw new Fail(3303, "您还没有所属企业");
				}
				user.remove("BelongOrgCode");
				user.remove("BelongOrg");
				return null;
			}
		});
	}

	/** The user's pending invitation from OrgCode */
	private static JsonObject invitation(BackendServer s, Req r, JsonObject user) {
		long org = Long.parseLong(r.need("OrgCode").replaceAll("\\.0+$", ""));
		for (JsonObject i : BackendServer.objects(s.list("companyInvitations"))) {
			if (code(i, "UserCode") == code(user, "UserCode") && code(i, "OrgCode") == org && num(i, "Status") == 0) {
				return i;
			}
		}
		throw new Fail(3301, "邀请不存在或已处理");
	}

	/** 18 characters with the ISO 7064 check character, or 15 digits (old cards) */
	static boolean validIdentityNo(String no) {
		if (no.matches("\\d{15}")) {
			return true;
		}
		if (!no.matches("\\d{17}[\\dX]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (no.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == no.charAt(17);
	}

	// ---- payment and login passwords, payments ----

	private static void settings(final BackendServer s) {
		s.route("api/Security/CheckPhoneCode", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				useSmsCode(s, user, r.need("ValidateCode"));
				return securityCode(s, user, "sms");
			}
		});
		s.route("api/Security/SendVerifyCode", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				useSmsCode(s, user, r.need("ValidateCode"));
				return securityCode(s, user, "sms");
			}
		});
		s.route("api/Security/QuestionList", new Handler() {
			public Object handle(Req r) {
				return s.list("safeQuestions");
			}
		});
		s.route("api/Security/SetPayPwd", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String pwd = payPwd(r.need("PayPwd"));
				String question = r.need("SecQuestion");
				String answer = r.need("SecAnswer");
				if (question.length() > 50 || answer.length() > 50) {
					throw new Fail(3403, "问题和答案不能超过50字");
				}
				useSecurityCode(s, user, r.need("SecurityCode"), "sms");
				user.addProperty("PayPwd", pwd);
				user.addProperty("SecQuestion", question);
				user.addProperty("SecAnswer", answer);
				user.addProperty("SetPayPwdStatus", 1);
				return null;
			}
		});
		s.route("api/Security/UpdatePayPwd", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				checkPayPwd(user, r.need("OriginPayPwd"));
				user.addProperty("PayPwd", payPwd(r.need("NewPayPwd")));
				return null;
			}
		});
		s.route("api/Security/SetQuestions", new Handler() {
			public Object handle(Req r) {
				r.user();
				return null;
			}
		});
		s.route("api/Security/Info", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				if (!user.has("SecQuestion")) {
					throw new Fail(3404, "尚未设置安全问题");
				}
				JsonObject d = new JsonObject();
				d.add("SecQuestion", user.get("SecQuestion"));
				return d;
			}
		});
		s.route("api/Security/VerifyAnswer", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String answer = r.need("SecAnswer");
				useSecurityCode(s, user, r.need("SecurityCode"), "sms");
				if (!user.has("SecAnswer") || !str(user, "SecAnswer").trim().equals(answer)) {
					throw new Fail(3405, "安全问题答案错误");
				}
				return securityCode(s, user, "answer");
			}
		});
		s.route("api/Security/ResetPayPwd", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String pwd = payPwd(r.need("NewPayPwd"));
				useSecurityCode(s, user, r.need("SecurityCode"), "answer");
				user.addProperty("PayPwd", pwd);
				user.addProperty("SetPayPwdStatus", 1);
				return null;
			}
		});
		s.route("api/Security/ResetLoginPwd", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String pwd = r.need("Password");
				if (pwd.length() < 4 || pwd.length() > 20) {
					throw new Fail(1603, "密码应为4-20位");
				}
				if (pwd.equals(str(user, "Password"))) {
					throw new Fail(3406, "新密码不能与原密码相同");
				}
				useSmsCode(s, user, r.need("ValidateCode"));
				user.addProperty("Password", pwd);
				s.logout(r);
				return null;
			}
		});
		s.route("api/Pay/ConfirmReceipt", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonObject o = mailOrder(s, r, "buyer");
				int status = num(o, "Status");
				if (status / 100 != 3 && status != 402 && status != 403) {
					throw new Fail(3016, "当前订单状态不能确认收货");
				}
				pay(user, r.need("PayPwd"), 0);
				finishOrder(s, o);
				return null;
			}
		});
		// pays the user's mail orders and exchange orders waiting for payment, TotalPrice being their sum
		s.route("api/Pay/PayOrders", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				JsonElement codes = r.json("OrderCodes");
				if (codes == null || !codes.isJsonArray() || codes.getAsJsonArray().size() == 0) {
					throw new Fail(400, "缺少参数 OrderCodes");
				}
				List<JsonObject> orders = new ArrayList<JsonObject>();
				double total = 0;
				for (JsonElement c : codes.getAsJsonArray()) {
					JsonObject o = BackendServer.find(s.list("mailOrders"), "OrderCode", c.getAsLong());
					if (o == null) {
						o = BackendServer.find(s.list("exchangeOrders"), "OrderCode", c.getAsLong());
					}
					if (o == null || code(o, "UserCode") != code(user, "UserCode") || num(o, "Status") == 508) {
						throw new Fail(3003, "订单不存在");
					}
					if (num(o, "Status") != 101 || orders.contains(o)) {
						throw new Fail(3009, "订单" + c.getAsLong() + "不是待付款状态");
					}
					orders.add(o);
					total += dnum(o, "TotalPrice");
				}
				if (Math.abs(r.number("TotalPrice", -1) - total) > 0.005) {
					throw new Fail(3410, "付款金额与订单金额不符");
				}
				pay(user, r.need("PayPwd"), total);
				for (JsonObject o : orders) {
					record(s, user, 6, -dnum(o, "TotalPrice"), str(o, "ProductName"), String.valueOf(code(o, "OrderCode")));
					o.addProperty("PayTime", now());
					if (o.has("Address")) {
						EnterpriseApi.setStatus(o, 201);
					} else {
						o.addProperty("Status", 201);
					}
				}
				return null;
			}
		});
	}

	private static String payPwd(String pwd) {
		if (pwd.length() != 6) {
			throw new Fail(3401, "支付密码应为6位");
		}
		return pwd;
	}

	private static void checkPayPwd(JsonObject user, String pwd) {
		if (!user.has("PayPwd")) {
			throw new Fail(3402, "请先设置支付密码");
		}
		if (!str(user, "PayPwd").equals(pwd)) {
			throw new Fail(4005, "支付密码错误");
		}
	}

	/** Checks the payer (verified phone, payment password, balance) and takes the amount from the balance */
	private static void pay(JsonObject user, String pwd, double amount) {
		if (!user.has("IsPhoneVerified") || !user.get("IsPhoneVerified").getAsBoolean()) {
			throw new Fail(4004, "请先验证手机号");
		}
		checkPayPwd(user, pwd);
		if (dnum(user, "BarterCode") + 0.005 < amount) {
			throw new Fail(3411, "易道余额不足");
		}
		user.addProperty("BarterCode", Math.round((dnum(user, "BarterCode") - amount) * 100) / 100.0);
	}

	/** Checks and uses up the SMS code last sent to the user's phone */
	private static void useSmsCode(BackendServer s, JsonObject user, String code) {
		String phone = str(user, "UserAccount");
		JsonElement sent = s.obj("smsCodes").get(phone);
		if (sent == null || !sent.getAsString().equals(code)) {
			throw new Fail(1602, "短信验证码错误");
		}
		s.obj("smsCodes").remove(phone);
	}

	/** A one-time token proving a step (stage "sms" or "answer") of the user */
	private static JsonObject securityCode(BackendServer s, JsonObject user, String stage) {
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject t = new JsonObject();
		t.add("UserCode", user.get("UserCode"));
		t.addProperty("Stage", stage);
		s.obj("securityCodes").add(token, t);
		JsonObject d = new JsonObject();
		d.addProperty("SecurityCode", token);
		return d;
	}

	private static void useSecurityCode(BackendServer s, JsonObject user, String token, String stage) {
		JsonElement t = s.obj("securityCodes").get(token);
		if (t == null || code(t.getAsJsonObject(), "UserCode") != code(user, "UserCode")
				|| !stage.equals(str(t.getAsJsonObject(), "Stage"))) {
			throw new Fail(3407, "安全验证已失效，请重新验证");
		}
		s.obj("securityCodes").remove(token);
	}

	// ---- trading currency ----

	private static final String[] TIME_FIELD = { null, "Time", "RecordTime", "RecordTime", "TransTime", "RecordTime",
			"RecordTime" };

	private static void currency(final BackendServer s) {
		s.route("api/Currency/Mine", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				double[] sums = new double[7];
				double frozen = 0;
				for (JsonObject c : records(s, user, 0)) {
					sums[num(c, "Type")] += Math.abs(dnum(c, "Amount"));
					frozen += dnum(c, "Frozen");
				}
				JsonObject d = new JsonObject();
				d.addProperty("Balance", dnum(user, "BarterCode"));
				d.addProperty("Frozen", frozen);
				d.addProperty("ActivityGain", sums[1]);
				d.addProperty("WelfareGain", sums[2]);
				d.addProperty("SalesGain", sums[3]);
				d.addProperty("BarterConsume", sums[4]);
				d.addProperty("WelfareConsume", sums[5]);
				d.addProperty("Others", sums[6]);
				d.addProperty("Credit", dnum(user, "Credit"));
				return d;
			}
		});
		for (int i = 1; i <= 6; i++) {
			final int type = i;
			s.route("api/Currency/List" + i, new Handler() {
				public Object handle(Req r) {
					JsonObject user = r.user();
					String month = r.need("SearchMonth");
					if (!month.matches("\\d{4}-\\d{2}-\\d{2}")) {
						throw new Fail(3501, "月份格式应为yyyy-MM-01");
					}
					String orderCode = type == 3 ? r.str("OrderCode") : null;
					String account = type == 3 ? r.str("UserAccount") : null;
					List<JsonObject> items = new ArrayList<JsonObject>();
					double total = 0;
					double frozen = 0;
					for (JsonObject c : records(s, user, type)) {
						if (!str(c, "Time").startsWith(month.substring(0, 7))
								|| orderCode != null && !orderCode.equals(str(c, "OrderCode"))
								|| account != null && !account.equals(str(c, "UserAccount"))) {
							continue;
						}
						JsonObject b = new JsonObject();
						b.addProperty("Type", type);
						b.add(TIME_FIELD[type], c.get("Time"));
						b.add("Gain", c.get("Amount"));
						b.add("BarterCode", c.get("Amount"));
						for (String f : new String[] { "Name", "Title", "PicUrl", "Tel", "OrderCode" }) {
							if (c.has(f)) {
								b.add(f, c.get(f));
							}
						}
						items.add(b);
						total += Math.abs(dnum(c, "Amount"));
						frozen += dnum(c, "Frozen");
					}
					JsonObject extra = new JsonObject();
					extra.addProperty("Total", Math.round(total * 100) / 100.0);
					extra.addProperty("TotalFrozen", Math.round(frozen * 100) / 100.0);
					return BackendServer.page(items, r.pageIndex(), r.pageSize(), extra);
				}
			});
		}
	}

	/** The user's records of a type (0 = all), newest first */
	private static List<JsonObject> records(BackendServer s, JsonObject user, int type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : BackendServer.objects(s.list("currencyRecords"))) {
			if (code(c, "UserCode") == code(user, "UserCode") && (type == 0 || num(c, "Type") == type)) {
				out.add(c);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "Time").compareTo(str(a, "Time"));
			}
		});
		return out;
	}

	private static JsonObject record(BackendServer s, JsonObject user, int type, double amount, String name,
			String orderCode) {
		JsonObject c = new JsonObject();
		c.add("UserCode", user.get("UserCode"));
		c.addProperty("Type", type);
		c.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
		c.addProperty("Amount", amount);
		c.addProperty("Frozen", 0);
		c.addProperty("Name", name);
		c.addProperty("Title", name);
		c.addProperty("OrderCode", orderCode);
		s.list("currencyRecords").add(c);
		return c;
	}

	/** Seed records given as MonthsAgo/Day/Clock get a Time in that month, so this month's lists are never empty */
	private static void placeRecords(BackendServer s) {
		for (JsonObject c : BackendServer.objects(s.list("currencyRecords"))) {
			if (c.has("MonthsAgo")) {
				Calendar cal = Calendar.getInstance();
				int today = cal.get(Calendar.DAY_OF_MONTH);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, -num(c, "MonthsAgo"));
				int day = num(c, "Day");
				cal.set(Calendar.DAY_OF_MONTH, Math.min(num(c, "MonthsAgo") == 0 ? today : 28, Math.max(1, day)));
				String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
				c.addProperty("Time", date + "T" + str(c, "Clock") + "." + (100 + RANDOM.nextInt(900)));
				c.remove("MonthsAgo");
				c.remove("Day");
				c.remove("Clock");
			}
		}
	}

	// ---- helpers ----

	/** The merchant the user owns (OrgInfo) */
	private static long orgOf(JsonObject user) {
		JsonObject org = user.getAsJsonObject("OrgInfo");
		return org == null || !org.has("OrgCode") ? 0 : org.get("OrgCode").getAsLong();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** Appends {Desc, Time} to the record's log list */
	private static void log(JsonObject o, String field, String desc) {
		JsonObject e = new JsonObject();
		e.addProperty("Desc", desc);
		e.addProperty("Time", now());
		list(o, field).add(e);
	}

	private static JsonArray list(JsonObject o, String field) {
		if (!o.has(field) || !o.get(field).isJsonArray()) {
			o.add(field, new JsonArray());
		}
		return o.getAsJsonArray(field);
	}

	private static JsonArray reversed(JsonArray a) {
		JsonArray d = new JsonArray();
		for (int i = a == null ? -1 : a.size() - 1; i >= 0; i--) {
			d.add(a.get(i));
		}
		return d;
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String field) {
		return (int) dnum(o, field);
	}

	private static long code(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsBigDecimal().longValue();
	}

	private static double dnum(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
	}
}
