/*
 * Holds the app's shared string constants: broadcast action names made by joining the app tag to a
 * suffix, and server endpoint addresses made by appending a path to one API base. All of them are
 * static finals built by string concatenation, so callers only read them and no call order
 * matters. The endpoint constants derive from a final literal, so they are compile-time constants
 * that the compiler copies into every class that uses them. The action names depend on a non-final
 * field, so they are built once, when this class initializes.
 */
package com.valdelin;

import java.io.Serializable;

/**
 * The class declares no instance fields, so a serialized instance carries no data; Java
 * serialization never writes static fields.
 */
public class URLs implements Serializable {
    /**
     * Prefix for every action name below. Because it is not final, those names are computed when
     * the class initializes, and reassigning this field later leaves them unchanged.
     */
    private static String app = "valdelin";
	/**
	 * The prefix and suffix are joined with no separator, so this name reads
	 * "valdelinmainmyReceiver".
	 */
	public static final String MAINMYRECEIVER = app + "mainmyReceiver";
	public static final String PAYBACK = app + "wxpay";     // 微信支付回调action
	public static final String ORDERPAY = app + "orderpay";
	public static final String SALEORDERPAY = app + "saleorderpay";
	public static final String MOVIEDETAIL = app + "movieDetail";
	public static final String MAINSELLRECEIVER = app + "mainsellReceiver";
	public static final String MAINMYCARDRECEIVER = app + "mainCardReceiver";
	public static final String ORDERLISTACTIVITY = app + "orderListActivity";
	public static final String NEWMAINRECEIVER = app + "newmainReceiver";
	public static final String NEWMAINRECEIVEROPEN = app + "newmainReceiveropen";

	// 请求API
	public static final String NEWAPISERVER = "https://cinema-api.example/Api/";
	/**
	 * Each endpoint is the base followed by a path with no leading slash, because the base already
	 * ends with one; this one is the base plus "service/getToken". Since these values are inlined,
	 * changing the base means recompiling every class that reads them.
	 */
	public static final String GT = NEWAPISERVER + "service/getToken";

	/**
	 * These two are standalone literals, not joined to the base or to the prefix.
	 */
	public static final String appAccount = "YOUR_APP_ACCOUNT";
	public static final String appPasswd = "YOUR_APP_PASSWORD";

	// 综合服务接口
	public static final String GETUSERRECORDS = NEWAPISERVER + "user/record";
	public static final String GETCINEMA = NEWAPISERVER + "service/getCinemaList";
	public static final String CHECKVERSION = NEWAPISERVER + "service/checkVersion";
	public static final String GETHTML = NEWAPISERVER + "service/getHtmlInfo"; // 获取html页面
	public static final String SETUSERID = NEWAPISERVER + "service/setXgTonkenId"; // 设置推送userid
	public static final String SETCINEMA = NEWAPISERVER + "Service/setDefaultCinema"; // 设置默认影院
	public static final String GETMOBILEVERIFICATION = NEWAPISERVER + "service/getValidateCode"; // 验证码

	// 用户相关接口

	// 账户
	public static final String REGUSTERUSER = NEWAPISERVER + "user/registered";
	public static final String UPDATEUSERINFO = NEWAPISERVER + "user/setUserInfo";
	public static final String USERLOGIN = NEWAPISERVER + "user/login";
	/**
	 * The group headings are loose: this account entry uses a "home/" path, and the server
	 * receives the path, not the heading.
	 */
	public static final String GETPLANSITESTATE = NEWAPISERVER + "home/seat";
	public static final String GETUSERINFO = NEWAPISERVER + "user/getUserInfo";
	public static final String GETCARDINFO = NEWAPISERVER + "user/getCardInfo";
	public static final String NOBIND = NEWAPISERVER + "user/setUserUnBind";
	public static final String GETUSERMSGLIST = NEWAPISERVER + "user/getUserMessage";
	// 添加评论
	public static final String ADDFILMREVIEW = NEWAPISERVER + "user/addView";
	// 获取评论
	public static final String GETFILMV = NEWAPISERVER + "home/filmViews";
	public static final String LOGINOUT = NEWAPISERVER + "user/logout";

	// 订单
	public static final String CREATEORDER = NEWAPISERVER + "user/seatLock";
	public static final String UNLOCKORDER = NEWAPISERVER + "user/cancelOrder";
	public static final String GETUSERORDERLIST = NEWAPISERVER + "user/getCinemaOrders";
	public static final String DELUSERORDERLIST = NEWAPISERVER + "user/delOrderFilm";
	public static final String DELUSERMSGLIST = NEWAPISERVER + "user/delUserMessage";
	/**
	 * Ticket payment uses the "user/" path, and the next entry, for sale items, uses "sale/"; only
	 * the path prefix differs.
	 */
	public static final String ONLINEPAY = NEWAPISERVER + "user/pay";
	public static final String SALEONLINEPAY = NEWAPISERVER + "sale/pay";
	public static final String GETORDERSTATUS = NEWAPISERVER + "user/getOrderStatus";

	// 电影
	public static final String GETPLAN = NEWAPISERVER + "home/getPlans";
	public static final String GETBACKV = NEWAPISERVER + "home/backViews";
	public static final String GETMYCOM = NEWAPISERVER + "user/getMyViews";
	public static final String GETSERVICE = NEWAPISERVER + "home/getCinemaInfo";
	public static final String ADDCARD = NEWAPISERVER + "user/addvoucher";
	public static final String CHECKUSERORDER = NEWAPISERVER + "user/hasOrder";
	public static final String BINDCARD = NEWAPISERVER + "user/setUserBind";
	public static final String USEVOLUME = NEWAPISERVER + "user/useVoucher";
	public static final String CANCELVOLUME = NEWAPISERVER + "user/cancelVoucher";
	public static final String USRYE = NEWAPISERVER + "user/useAccount";
	public static final String CANCELYE = NEWAPISERVER + "user/cancelAccount";
	public static final String USRJF = NEWAPISERVER + "user/useIntegral";
	public static final String CANCELJF = NEWAPISERVER + "user/cancelIntegral";
	public static final String CARDLIST = NEWAPISERVER + "user/userVoucherList";
	// 是否提醒查看
	public final static String SETVIEWING = NEWAPISERVER + "user/remind";
	public final static String CANCELSETVIEWING = NEWAPISERVER + "user/unremind";
	public static final String CARDTIMEOUTLIST = NEWAPISERVER + "user/userVoucherHistory";
	public static final String GETBANNER = NEWAPISERVER + "home/getBanner"; //横幅
	public static final String GETHOTMOVIE = NEWAPISERVER + "home/getHotMove"; //热映
	public static final String GETUPCOMINGMOVIE = NEWAPISERVER + "home/getSoonMove"; //即将上映
	public static final String GETDATE = NEWAPISERVER + "home/getTimes"; //获取日期
	public static final String GETFILMDETAIL = NEWAPISERVER + "home/filmDetail"; ///查看电影详情

	// 邮箱
	public static final String SENDMAIL = NEWAPISERVER + "user/supply";
	public final static String GETRECHARGE = NEWAPISERVER + "user/getRechargePayway";
	public static final String GETORDERINFO = NEWAPISERVER + "user/getBuyPayway";
	public final static String RECHARGEORDER = NEWAPISERVER + "user/recharge";
	public final static String GETRESTATUS = NEWAPISERVER + "user/getRechargeStatus";
	public final static String UPDATEUSERINFOBYMOBILE = NEWAPISERVER + "user/findPasswd";

	// 卖品
	public final static String GETPACKAGELIST = NEWAPISERVER + "home/cinemaGoods";
	public final static String GETSALEORDERLIST = NEWAPISERVER + "sale/getMyGoods";
	public final static String CREATEPACKAGEORDER = NEWAPISERVER + "sale/setCinemaOrder";
	public final static String GETSALESTATUS = NEWAPISERVER + "sale/getGoodsStatus";
	/**
	 * Deleting a sale-item order uses the "user/" path, unlike the other entries in this group,
	 * which use "sale/" or "home/".
	 */
	public final static String DELSALEORDER = NEWAPISERVER + "user/delOrderGoods";

	// 团购
	public final static String GETGROUPLIST = NEWAPISERVER + "home/roundGoods";
	public final static String GETGROUPORDERLIST = NEWAPISERVER + "sale/getMyRound";
	public final static String GETGROUPSTATUS = NEWAPISERVER + "sale/getRoundStatus";
	public final static String DELGROUPORDER = NEWAPISERVER + "user/delOrderRound";
	public final static String GROUPINFO = NEWAPISERVER + "home/getRound";
	/**
	 * Group-buy payment posts to the "setRoundOrder" path; this group has no separate pay path.
	 */
	public final static String GROUPONLINEPAY = NEWAPISERVER + "sale/setRoundOrder";

	// 上传点击流
	public final static String ADDCLICK = NEWAPISERVER + "user/addClick";
	public final static String DELCLICK = NEWAPISERVER + "user/delClick";

}
