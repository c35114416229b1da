package com.mz.mall.config;

/**
 * 服务端接口地址。所有地址都以 {@link #BASE_URL} 开头，BASE_URL 取自 Java 系统属性
 * {@code mall.server}（如 "http://127.0.0.1:8086/"）；两个常量指同一接口时取同一个值。
 */
public class ApiUrls {

	/** 服务器地址，以 "/" 结尾；未设置时为空串 */
	public static final String BASE_URL = baseUrl();

	/** 运行环境（GotyeChatService 据此选择 IM 应用 key），取自系统属性 mall.environment */
	public static int environment = Integer.getInteger("mall.environment", 1);

	private static String baseUrl() {
		String url = System.getProperty("mall.server", "").trim();
		if (url.length() > 0 && !url.endsWith("/")) {
			url += "/";
		}
		return url;
	}

	/** 调试模式：系统属性 mall.debug 为 true 时打开 */
	public static boolean isDebugMode() {
		return Boolean.getBoolean("mall.debug");
	}

	/** 正式模式下受限设备的请求一律不发送（调试模式放行） */
	public static boolean shouldBlockRequests() {
		return !isDebugMode();
	}

	private static String url(String path) {
		return BASE_URL + path;
	}

	// 启动、登录、首页、分类、搜索、我的
	public static final String checkUpdateUrl = url("api/App/CheckUpdate");
	public static final String CHECK_UPDATE = checkUpdateUrl;
	public static final String LOGIN_URL = url("api/User/Login");
	public static final String LOGOUT_URL = url("api/User/Logout");
	public static final String MINE_INFO_URL = url("api/User/MineInfo");
	public static final String MINE_INFO = MINE_INFO_URL;
	public static final String GET_USER_MAIN = url("api/Home/Modules");
	public static final String GET_SPLASH_SCREEN = url("api/Home/Splash");
	public static final String CATEGORY_BY_CODE = url("api/Content/CategoryByCode");
	public static final String CONTENT_BY_CODE = url("api/Content/ContentByCode");
	public static final String INDUSTRY_LIST = url("api/Industry/List");
	public static final String SHARE_DATA = url("api/Share/Data");
	public static final String salesRankUrl = url("api/Product/SalesRank");
	public static final String WAITER_LIST_URL = url("api/Org/WaiterList");
	public static final String merchantListUrl = url("api/Org/List");
	public static final String merchantSearchUrl = url("api/Org/Search");
	public static final String productSearchUrl = url("api/Product/List");
	public static final String PRODUCT_SEARCH_URL = url("api/Product/Search");
	public static final String GET_ORG_TITLES = url("api/Org/Titles");
	public static final String DICTIONARY = url("api/Dictionary/Get");
	public static final String GET_DICTIONARY = DICTIONARY;
	public static final String CHECK_PHONE = url("api/User/CheckPhone");
	public static final String UPLOAD_IMAGE = url("api/Captcha/Image");
	public static final String SEND_SMS_CODE = url("api/Sms/SendCode");
	public static final String REGISTER = url("api/User/Register");
	public static final String YEAR_INCOME_URL = url("api/User/YearIncome");
	public static final String SUBMIT_INFO_URL = url("api/User/SubmitInfo");
	public static final String MESSAGE_COUNT = url("api/Message/Count");

	// 平台公共
	public static final String AREA_CODE = url("api/Area/Code");
	public static final String AREA_LIST_URL = url("api/Area/List");
	public static final String AREA_DATA = url("api/Area/Data");
	public static final String CHILD_AREA_LIST = url("api/Area/Children");
	public static final String TOP_AREA_LIST = url("api/Area/Top");
	public static final String UPLOAD_PICTURE = url("api/Picture/Upload");
	public static final String UPLOAD_PICTURE_ALT = url("api/Picture/Upload2");
	public static final String crashUploadUrl = url("api/App/CrashUpload");
	public static final String PUSH_BIND = url("api/Push/Bind");
	public static final String PUSH_MSG_READ = url("api/Push/Read");

	// 收货地址
	public static final String ADDRESS_LIST_URL = url("api/Address/List");
	public static final String ADDRESS_LIST = ADDRESS_LIST_URL;
	public static final String ADDRESS_ADD_URL = url("api/Address/Add");
	public static final String ADDRESS_DELETE_URL = url("api/Address/Delete");
	public static final String ADDRESS_SELECT_URL = url("api/Address/SetDefault");

	// 邮寄订单
	public static final String INIT_DATA_URL = url("api/MailOrder/InitData");
	public static final String ORDER_URL = url("api/MailOrder/Orders");
	public static final String ORDER_TYPE_ONE_URL = url("api/MailOrder/OrdersTypeOne");
	public static final String ORDER_TYPE_TWO_URL = url("api/MailOrder/OrdersTypeTwo");
	public static final String APPEAL_URL = url("api/MailOrder/Appeal");
	public static final String PROCESS_UPDATE_URL = url("api/MailOrder/ProcessUpdate");
	public static final String RETURN_GOODS_URL = url("api/MailOrder/ReturnGoods");
	public static final String CANCEL_URL = url("api/MailOrder/CancelInfo");
	public static final String ORDER_STATUS_URL = url("api/MailOrder/Status");
	public static final String ORDER_STATUS_ONE_URL = url("api/MailOrder/StatusOne");
	public static final String ORDER_STATUS_TWO_URL = url("api/MailOrder/StatusTwo");
	public static final String COURIER_URL = url("api/MailOrder/Courier");
	public static final String REFUND_DETAIL_URL = url("api/MailOrder/RefundDetail");
	public static final String DELIVERY_URL = url("api/MailOrder/Delivery");
	public static final String MAIL_ORDER_LIST = url("api/MailOrder/List");
	public static final String CANCEL_ORDER = url("api/MailOrder/Cancel");
	public static final String CANCEL_REFUND = url("api/MailOrder/CancelRefund");
	public static final String CONFIRM_RECEIVE = url("api/MailOrder/ConfirmReceive");
	public static final String DELETE_ORDER = url("api/MailOrder/Delete");

	// 消息中心
	public static final String MESSAGE_SUMMARY = url("api/Message/Summary");
	public static final String MARK_TYPES_READ = url("api/Message/MarkTypesRead");
	public static final String TYPE_MESSAGES = url("api/Message/TypeMessages");
	public static final String MSG_LIST_BY_TYPE = url("api/Message/ListByType");
	public static final String MSG_LIST_101 = url("api/Message/List101");
	public static final String MSG_LIST_131 = url("api/Message/List131");
	public static final String MSG_LIST_222 = url("api/Message/List222");
	public static final String MSG_LIST_241 = url("api/Message/List241");
	public static final String MSG_LIST_251 = url("api/Message/List251");
	public static final String MSG_LIST_261 = url("api/Message/List261");
	public static final String MSG_LIST_301 = url("api/Message/List301");
	public static final String MSG_LIST_311 = url("api/Message/List311");

	// 个人资料
	public static final String USER_INFO_URL = url("api/User/Info");
	public static final String USER_INFO = USER_INFO_URL;
	public static final String SUBMIT_USER_INFO = url("api/User/SubmitUserInfo");
	public static final String PHONE_VERIFY = url("api/User/PhoneVerify");
	public static final String AGREE_INVITATION = url("api/Company/AgreeInvitation");
	public static final String REJECT_INVITATION = url("api/Company/RejectInvitation");
	public static final String CHANGE_COMPANY_BELONG = url("api/Company/ChangeBelong");
	public static final String QUERY_COMPANY_BELONG = url("api/Company/QueryBelong");
	public static final String COMPANY_INVITATION_LIST = url("api/Company/InvitationList");
	public static final String SUBMIT_NAME_AUTH = url("api/NameAuth/Submit");
	public static final String QUERY_NAME_AUTH = url("api/NameAuth/Query");

	// 设置与支付
	public static final String SET_PAY_PWD_URL = url("api/Security/SetPayPwd");
	public static final String UPDATE_PAY_PWD_URL = url("api/Security/UpdatePayPwd");
	public static final String RESET_PAY_PWD_URL = url("api/Security/ResetPayPwd");
	public static final String RESET_LOGIN_PWD_URL = url("api/Security/ResetLoginPwd");
	public static final String SAFE_QUESTIONS_URL = url("api/Security/SetQuestions");
	public static final String SAFE_QUESTION_LIST_URL = url("api/Security/QuestionList");
	public static final String VERIFY_CODE_URL = url("api/Security/SendVerifyCode");
	public static final String VERIFY_SEC_ANSWER_URL = url("api/Security/VerifyAnswer");
	public static final String CHECK_PHONE_CODE_URL = url("api/Security/CheckPhoneCode");
	public static final String SECURITY_INFO_URL = url("api/Security/Info");
	public static final String CONFIRM_RECEIPT = url("api/Pay/ConfirmReceipt");
	public static final String PAY_ORDERS = url("api/Pay/PayOrders");
	public static final String SUBMIT_FEEDBACK = url("api/App/Feedback");

	// 交易币
	public static final String MY_TRADING_CURRENCY_URL = url("api/Currency/Mine");
	public static final String MY_TRADING_CURRENCY_LIST_1 = url("api/Currency/List1");
	public static final String MY_TRADING_CURRENCY_LIST_2 = url("api/Currency/List2");
	public static final String MY_TRADING_CURRENCY_LIST_3 = url("api/Currency/List3");
	public static final String MY_TRADING_CURRENCY_LIST_4 = url("api/Currency/List4");
	public static final String MY_TRADING_CURRENCY_LIST_5 = url("api/Currency/List5");
	public static final String MY_TRADING_CURRENCY_LIST_6 = url("api/Currency/List6");

	// 好友
	public static final String FRIENDS_LIST = url("api/Friend/List");
	public static final String FRIEND_INVITE_LIST = url("api/Friend/InviteList");
	public static final String SEARCH_FRIENDS = url("api/Friend/Search");

	// 兑换订单
	public static final String EXCHANGE_ORDER_COUNT = url("api/ExchangeOrder/Count");
	public static final String EXCHANGE_ORDER_DETAIL = url("api/ExchangeOrder/Detail");
	public static final String EXCHANGE_ORDER_LIST = url("api/ExchangeOrder/Info");
	public static final String EXCHANGE_ORDER_CANCEL = url("api/ExchangeOrder/Cancel");
	public static final String EXCHANGE_ORDER_CONFIRM = url("api/ExchangeOrder/Confirm");
	public static final String exchangeOrderListUrl = url("api/ExchangeOrder/MyList");
	public static final String exchangeOrderList = url("api/ExchangeOrder/List");
	public static final String orgExchangeOrderList = url("api/ExchangeOrder/OrgList");
	public static final String ENTERPRISE_EXCHANGE_ORDER_LIST = url("api/ExchangeOrder/OrgInfo");
	public static final String ADD_EXCHANGE_ORDER = url("api/ExchangeOrder/Add");
	public static final String DELETE_EXCHANGE_ORDER = url("api/ExchangeOrder/Delete");

	// 定向交易
	public static final String ORIENTED_TRADE_LIST = url("api/Trade/OrientedList");
	public static final String SENT_TRADE_LIST = url("api/Trade/SentList");
	public static final String RECEIVED_TRADE_LIST = url("api/Trade/ReceivedList");
	public static final String SENT_TRADE_DETAIL = url("api/Trade/SentDetail");
	public static final String RECEIVED_TRADE_DETAIL = url("api/Trade/ReceivedDetail");
	public static final String SENT_TRADE_STATUS_COUNT = url("api/Trade/SentStatusCount");
	public static final String RECEIVED_TRADE_STATUS_COUNT = url("api/Trade/ReceivedStatusCount");
	public static final String cancelOrderUrl = url("api/Trade/Cancel");
	public static final String orderRequestSentUrl = url("api/Trade/RequestSent");
	public static final String orderRequestReceivedUrl = url("api/Trade/RequestReceived");
	public static final String confirmSentUrl = url("api/Trade/ConfirmSent");
	public static final String confirmReceivedUrl = url("api/Trade/ConfirmReceived");
	public static final String commentSentUrl = url("api/Trade/CommentSent");
	public static final String commentReceivedUrl = url("api/Trade/CommentReceived");
	public static final String commentSimpleUrl = url("api/Trade/CommentSimple");
	public static final String paymentSentUrl = url("api/Trade/PaymentSent");
	public static final String paymentReceivedUrl = url("api/Trade/PaymentReceived");

	// 商家
	public static final String ORG_INFO = url("api/Org/Info");
	public static final String ORG_BUSINESS_RES = url("api/Org/BusinessRes");
	public static final String UPDATE_ORG_CONTENT = url("api/Org/UpdateContent");
	public static final String CONSULT_SNAP_INFO = url("api/Consult/SnapInfo");
	public static final String SERVICE_HOT_LINES = url("api/Org/HotLines");
	public static final String BUSINESS_CONSULT_LIST = url("api/Consult/List");
	public static final String BUSINESS_COUNSEL_DETAIL = url("api/Consult/Detail");
	public static final String BUSINESS_COUNSEL_DELETE = url("api/Consult/Delete");
	public static final String BUSINESS_COUNSEL_REPLY = url("api/Consult/Reply");
	public static final String CONSULT_UNREAD_NUM = url("api/Consult/UnreadNum");
	public static final String COMMODITY_DETAIL = url("api/Commodity/Detail");
	public static final String COMMODITY_LIST = url("api/Commodity/List");
	public static final String ORG_COMMODITY_LIST = url("api/Commodity/OrgList");
	public static final String PRODUCT_SUMMARY = url("api/Commodity/Summary");
	public static final String PRODUCT_DETAIL = url("api/Product/Detail");
	public static final String PRODUCT_LIST = url("api/Product/DirectionalList");
	public static final String ORG_PRODUCT_LIST = url("api/Product/OrgList");
	public static final String CATEGORY_PRODUCT_LIST = url("api/Product/CategoryList");
	public static final String SUBMIT_ORDER = url("api/Order/Submit");

	// 收藏
	public static final String COLLECT_LIST_URL = url("api/Collect/List");
	public static final String COLLECT_ITEMS_URL = url("api/Collect/Items");
	public static final String COLLECT_SINGLE_URL = url("api/Collect/Single");

	// 邮寄订单（买家 POST_ORDER_*，商家 ORG_POST_ORDER_*）
	public static final String POST_ORDER_LIST_URL = url("api/PostOrder/List");
	public static final String POST_ORDER_COUNT = url("api/PostOrder/Count");
	public static final String POST_ORDER_SUMMARY = url("api/PostOrder/Summary");
	public static final String POST_ORDER_DETAIL = url("api/PostOrder/Detail");
	public static final String POST_ORDER_LOGISTICS_COMPANIES = url("api/PostOrder/LogisticsCompanies");
	public static final String POST_ORDER_SHIPMENT = url("api/PostOrder/Shipment");
	public static final String POST_ORDER_REFUND = url("api/PostOrder/Refund");
	public static final String POST_ORDER_CANCEL = url("api/PostOrder/Cancel");
	public static final String POST_ORDER_RETURN = url("api/PostOrder/Return");
	public static final String POST_ORDER_EVALUATION = url("api/PostOrder/Evaluation");
	public static final String POST_ORDER_LOGISTICS_INFO = url("api/PostOrder/LogisticsInfo");
	public static final String POST_ORDER_INVOICE = url("api/PostOrder/Invoice");
	public static final String POST_ORDER_MODIFY = url("api/PostOrder/Modify");
	public static final String POST_ORDER_DELETE = url("api/PostOrder/Delete");
	public static final String ORG_POST_ORDER_LIST_URL = url("api/OrgPostOrder/List");
	public static final String ORG_POST_ORDER_COUNT = url("api/OrgPostOrder/Count");
	public static final String ORG_POST_ORDER_SUMMARY = url("api/OrgPostOrder/Summary");
	public static final String ORG_POST_ORDER_DETAIL = url("api/OrgPostOrder/Detail");
	public static final String ORG_POST_ORDER_LOGISTICS_COMPANIES = url("api/OrgPostOrder/LogisticsCompanies");
	public static final String ORG_POST_ORDER_SHIPMENT = url("api/OrgPostOrder/Shipment");
	public static final String ORG_POST_ORDER_REFUND = url("api/OrgPostOrder/Refund");
	public static final String ORG_POST_ORDER_CANCEL = url("api/OrgPostOrder/Cancel");
	public static final String ORG_POST_ORDER_RETURN = url("api/OrgPostOrder/Return");
	public static final String ORG_POST_ORDER_EVALUATION = url("api/OrgPostOrder/Evaluation");
	public static final String ORG_POST_ORDER_LOGISTICS_INFO = url("api/OrgPostOrder/LogisticsInfo");
	public static final String ORG_POST_ORDER_INVOICE = url("api/OrgPostOrder/Invoice");
	public static final String ORG_POST_ORDER_MODIFY = url("api/OrgPostOrder/Modify");
	public static final String ORG_POST_ORDER_DELETE = url("api/OrgPostOrder/Delete");
}
