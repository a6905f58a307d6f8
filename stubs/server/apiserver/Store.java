// Part of the small working replacement of the app's API server (for the tests and the start command):
// the state kept in memory, seeded from seed.json, and the helpers that the API groups share.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

abstract class Store {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A reply other than status 0: the envelope status and the text the app shows. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	/** A success whose text the app toasts. */
	static class Said {
		final String text;
		final Object data;

		Said(String text, Object data) {
			this.text = text;
			this.data = data;
		}
	}

	static Fail no(String text) {
		return new Fail(1, text);
	}

	static final int PAY_MINUTES = 15;
	static final int PAGE = 10;
	static final String[] PAYS = { "alipay", "unionpay", "weixinpay" };

	// the data file's shapes, also the state
	static class Seed {
		List<Cinema> cinemas;
		List<Film> films;
		List<User> users;
		List<Voucher> vouchers;
		List<Msg> messages;
		List<Comment> comments;
		List<Record> records;
		List<Banner> banners;
		List<Goods> goods;
		List<Group> groups;
		List<Map<String, String>> payways;
		Map<String, String> pages;
		Map<String, String> version; // current, oldest still served without a forced update, content
		Map<String, String> priceConfig;
		Map<String, String> hallprice;
		Map<String, String> sections;
		List<String> halls;
		Hall hall;
		double servicePrice;
		String standardPrice;
		String defaultLevel;
		int proportion;
	}

	static class Cinema {
		String cinemaCode, cinemaName, shortName, address, phone, type = "0";
	}

	static class Film {
		String id, filmNo, filmName, simpleword, score, copyType, copyLanguage, type, area, version, director, cast,
				duration, introduction;
		boolean showing;
		int publishIn, lookNum, stills;
	}

	static class User {
		String id, mobile = "", passwd, cardId = "", cardPasswd, cinemaCode = "", nickname = "", sex = "",
				birthday = "", email = "", icon = "", levelName = "", memberGroupId = "", memberGroupName = "",
				expirationTime = "", movieIds = ",";
		double money;
		int integral;
	}

	static class Voucher {
		String voucherNum, voucherName, voucherValue, voucherType, owner = "", state = "";
		int validDays;
		long validData;
	}

	static class Msg {
		String messageId, userId, title, content;
		int ago;
		long addtime;
	}

	static class Comment {
		String id, filmId, pid = "", userId = "", otherName, headImage, content;
		int ago, clicks;
		long time;
		Set<String> likes = new HashSet<>();
	}

	static class Banner {
		String img, url, title;
		int type;
	}

	static class Goods {
		String id, name, oldPrice, image;
		double price;
	}

	static class Group {
		String id, goodsName, saleNumber, introduce, showPrice, goodsImg, explain, tip, detailImg;
		double price;
		Map<String, String> seller;
		List<List<String>> details;
	}

	static class Hall {
		int rows, cols, aisle, coupleRow;
	}

	static class Session {
		String userId, cinemaCode = "", xgTokenId = "";
	}

	static class Plan {
		String featureAppNo, cinemaCode, filmId, hallName;
		LocalDateTime start;
		final Map<String, String> taken = new HashMap<>(); // seatNo -> "1" sold, "2" locked
	}

	/** A hall seat: seatNo "" marks the aisle. */
	static class SeatDef {
		String no = "", row = "", col = "", section = "", group = "";
		int graphRow, graphCol;
	}

	/** Film, goods, round (group deal) and recharge orders. */
	static class Order {
		String id, kind, userId, cinemaCode, mobile, planNo, goodsId, payType = "", status = "0", str = "", printNo = "",
				convcode = "";
		long created;
		double amount;
		int number;
		boolean useAccount, useIntegral, deleted;
		List<String> seats = new ArrayList<>(), seatNames = new ArrayList<>(), vouchers = new ArrayList<>(),
				codes = new ArrayList<>();
		List<Double> prices = new ArrayList<>();
		Map<String, Integer> items = new LinkedHashMap<>();
	}

	static class Record {
		String id, userId, type, payName, typestr, payMoney, payIntegral, time;
	}

	/** What an order costs now: base less vouchers, points and balance. */
	static class Calc {
		double due, price;
		int pointsUsed;
	}

	/** A request: its form or multipart parameters, its file parts and the session of its tokenId. */
	class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		Session session;

		String p(String name) {
			String v = p.get(name);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		String need(String name, String text) {
			String v = p(name);
			if (v.isEmpty())
				throw no(text);
			return v;
		}

		/** The logged-in user, else status 20001. */
		User user() {
			User u = viewer();
			if (u == null)
				throw new Fail(20001, "");
			return u;
		}

		User viewer() {
			return session == null || session.userId == null ? null : userById(session.userId);
		}
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Random random = new Random();
	final Map<String, Handler> routes = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String> deviceTokens = new HashMap<>();
	final List<Plan> plans = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<SeatDef> hallSeats = new ArrayList<>();
	final Map<String, String> codes = new HashMap<>(); // mobile/codeType -> code
	final Map<String, String> lastCodes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	String url = "";
	Seed s;
	int seq = 100000;

	String next() {
		return String.valueOf(++seq);
	}

	void on(String path, Handler h) {
		routes.put(key(path), h);
	}

	/** The path after /Api/, its first segment in lower case. */
	static String key(String path) {
		int i = path.indexOf('/');
		return i < 0 ? path.toLowerCase() : path.substring(0, i).toLowerCase() + path.substring(i);
	}

	/** Reads the seed text (image and page paths become URLs of this server) and makes the plans. */
	void seed(String json) {
		s = gson.fromJson(json.replace("\"/img/", "\"" + url + "/img/").replace("\"/html/", "\"" + url + "/html/"),
				Seed.class);
		long now = now();
		for (Voucher v : s.vouchers)
			v.validData = now / 1000 + v.validDays * 86400L;
		for (Msg m : s.messages)
			m.addtime = now / 1000 - m.ago * 60L;
		for (Comment c : s.comments)
			c.time = now / 1000 - c.ago * 60L;
		Hall h = s.hall;
		for (int r = 1; r <= h.rows; r++)
			for (int c = 1; c <= h.cols; c++) {
				SeatDef d = new SeatDef();
				d.graphRow = r;
				d.graphCol = c;
				if (c != h.aisle) {
					int col = c < h.aisle ? c : c - 1;
					d.row = String.valueOf(r);
					d.col = String.valueOf(col);
					d.no = r + "-" + col;
					d.section = r == h.coupleRow ? "02" : "01";
					if (r == h.coupleRow)
						d.group = "C" + r + "-" + (col + 1) / 2;
				}
				hallSeats.add(d);
			}
		// showings from half an hour from now today, then four a day on the next two days; late in the day
		// today's draw closer together, so that the last of them still begins before midnight
		LocalDateTime first = LocalDateTime.now().withSecond(0).withNano(0).plusMinutes(30);
		first = first.plusMinutes((5 - first.getMinute() % 5) % 5);
		long last = (s.films.stream().filter(f -> f.showing).count() - 1) * 20 + (s.cinemas.size() - 1) * 10 + 2 * 150;
		double fit = Math.min(1,
				(Duration.between(first, LocalDate.now().plusDays(1).atStartOfDay()).toMinutes() - 1.0) / last);
		int n = 0;
		for (int ci = 0; ci < s.cinemas.size(); ci++) {
			int fi = 0;
			for (Film f : s.films) {
				if (!f.showing)
					continue;
				List<LocalDateTime> times = new ArrayList<>();
				for (int k = 0; k < 3; k++)
					times.add(first.plusMinutes((long) ((fi * 20 + ci * 10 + k * 150) * fit)));
				for (int d = 1; d <= 2; d++)
					for (int k = 0; k < 4; k++)
						times.add(LocalDate.now().plusDays(d).atTime(10, 0).plusMinutes(fi * 30 + ci * 10 + k * 180));
				for (LocalDateTime t : times) {
					Plan p = new Plan();
					p.featureAppNo = String.valueOf(200001 + n++);
					p.cinemaCode = s.cinemas.get(ci).cinemaCode;
					p.filmId = f.id;
					p.hallName = s.halls.get((fi + ci) % s.halls.size());
					p.start = t;
					Random rnd = new Random(n);
					for (int i = 0; i < 8; i++)
						p.taken.put((3 + rnd.nextInt(4)) + "-" + (1 + rnd.nextInt(h.cols - 1)), "1");
					if (n % 2 == 0)
						for (SeatDef d : hallSeats)
							if (d.group.equals("C" + h.coupleRow + "-2"))
								p.taken.put(d.no, "1");
					plans.add(p);
				}
				fi++;
			}
		}
		// and one showing of each film that began earlier today, numbered after the rest
		for (Cinema c : s.cinemas)
			for (Film f : s.films)
				if (f.showing) {
					Plan p = new Plan();
					p.featureAppNo = String.valueOf(200001 + n++);
					p.cinemaCode = c.cinemaCode;
					p.filmId = f.id;
					p.hallName = s.halls.get(0);
					LocalDateTime begun = LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(40);
					p.start = begun.isBefore(LocalDate.now().atStartOfDay()) ? LocalDate.now().atStartOfDay() : begun;
					plans.add(p);
				}
	}

	// ---- look-ups

	Cinema cinema(String code) {
		for (Cinema c : s.cinemas)
			if (c.cinemaCode.equals(code))
				return c;
		return null;
	}

	Film film(String id) {
		for (Film f : s.films)
			if (f.id.equals(id) || f.filmNo.equals(id))
				return f;
		return null;
	}

	Plan plan(String no) {
		for (Plan p : plans)
			if (p.featureAppNo.equals(no))
				return p;
		return null;
	}

	User userById(String id) {
		for (User u : s.users)
			if (u.id.equals(id))
				return u;
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : s.users)
			if (!mobile.isEmpty() && u.mobile.equals(mobile))
				return u;
		return null;
	}

	Voucher voucher(String num) {
		for (Voucher v : s.vouchers)
			if (v.voucherNum.equalsIgnoreCase(num))
				return v;
		return null;
	}

	Goods goods(String id) {
		for (Goods g : s.goods)
			if (g.id.equals(id))
				return g;
		return null;
	}

	Group group(String id) {
		for (Group g : s.groups)
			if (g.id.equals(id))
				return g;
		return null;
	}

	SeatDef seatDef(String no) {
		for (SeatDef d : hallSeats)
			if (!d.no.isEmpty() && d.no.equals(no))
				return d;
		return null;
	}

	/** The user's own order of that kind, or a refusal. */
	Order order(User u, String id, String kind) {
		for (Order o : orders)
			if (o.id.equals(id) && o.userId.equals(u.id) && (kind == null || o.kind.equals(kind)) && !o.deleted)
				return o;
		throw no("订单不存在");
	}

	String cinemaName(String code) {
		Cinema c = cinema(code);
		return c == null ? "" : c.cinemaName;
	}

	// ---- formats

	static long now() {
		return System.currentTimeMillis();
	}

	static String secs(long millis) {
		return String.valueOf(millis / 1000);
	}

	static String secs(LocalDateTime t) {
		return String.valueOf(t.atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	static String hm(LocalDateTime t) {
		return t.format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	static String week(LocalDate d) {
		return "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1);
	}

	static String money(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	static int integer(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String digits(Random random, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
		return sb.toString();
	}

	/** Whether the user asked to be reminded of the film. */
	static boolean reminds(User u, String filmId) {
		return u.movieIds.contains("," + filmId + ",");
	}

	static boolean isMobile(String m) {
		return m.matches("1\\d{10}");
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static <T> List<T> page(List<T> list, String page) {
		int from = (Math.max(1, integer(page, 1)) - 1) * PAGE;
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	String img(String name) {
		return url + "/img/" + name + ".png";
	}

	String icon(User u) {
		return u.icon.isEmpty() ? img("head_" + u.id) : u.icon;
	}

	/** How the user is shown to others: nickname, else the mobile or card number with the middle hidden. */
	static String shownName(User u) {
		if (!u.nickname.isEmpty())
			return u.nickname;
		String id = u.mobile.isEmpty() ? u.cardId : u.mobile;
		return id.length() > 6 ? id.substring(0, 3) + "****" + id.substring(id.length() - 3) : id;
	}

	// ---- prices and payment

	/** The price of one seat for the user: service fee + the member level's price + the hall section's. */
	double seatPrice(User u, SeatDef d) {
		String level = u != null && !u.memberGroupId.isEmpty() ? u.memberGroupId : s.defaultLevel;
		return s.servicePrice + number(s.priceConfig.getOrDefault(level, "0")) + number(s.hallprice.getOrDefault(d.section, "0"));
	}

	boolean expired(Voucher v) {
		return v.validData < now() / 1000;
	}

	/** The unpaid order a voucher is put on, if any. */
	Order heldBy(Voucher v) {
		for (Order o : orders)
			if (o.status.equals("0") && o.vouchers.contains(v.voucherNum))
				return o;
		return null;
	}

	Calc calc(Order o) {
		User u = userById(o.userId);
		Calc c = new Calc();
		double base = o.amount, voucher = 0;
		List<Double> prices = new ArrayList<>(o.prices);
		prices.sort(Comparator.reverseOrder());
		int seat = 0;
		for (String num : o.vouchers) {
			Voucher v = voucher(num);
			if (v.voucherType.equals("0"))
				voucher += seat < prices.size() ? prices.get(seat++) : 0;
			else
				voucher += number(v.voucherValue);
		}
		double left = Math.max(0, base - voucher);
		if (o.useIntegral && u != null) {
			int yuan = (int) Math.min(u.integral / s.proportion, Math.floor(left));
			c.pointsUsed = yuan * s.proportion;
			left -= yuan;
		}
		c.due = left;
		if (o.useAccount && u != null) {
			double account = Math.min(u.money, left);
			left -= account;
		}
		c.price = left;
		return c;
	}

	/** Frees what an unpaid film order holds. */
	void release(Order o, String status, String str) {
		o.status = status;
		o.str = str;
		Plan p = plan(o.planNo);
		if (p != null)
			for (String no : o.seats)
				if ("2".equals(p.taken.get(no)))
					p.taken.remove(no);
	}

	/** Unpaid film orders end after PAY_MINUTES. */
	void sweep() {
		for (Order o : orders)
			if (o.kind.equals("film") && o.status.equals("0") && o.created + PAY_MINUTES * 60000L <= now())
				release(o, "4", "支付超时，订单已取消");
	}

	/** Takes the balance, points and vouchers and issues the ticket, code or group codes. */
	void payByAccount(Order o, User u) {
		Calc c = calc(o);
		if (u.money + 1e-6 < c.due)
			throw no("账户余额不足，请先充值或选择其他支付方式");
		u.money -= c.due;
		u.integral -= c.pointsUsed;
		for (String num : o.vouchers)
			voucher(num).state = "used";
		o.payType = "account";
		Record rec = record(u.id, c.due, c.pointsUsed);
		if (o.kind.equals("film")) {
			o.status = "3";
			o.printNo = digits(random, 8);
			Plan p = plan(o.planNo);
			for (String no : o.seats)
				p.taken.put(no, "1");
			rec.type = "1";
			rec.typestr = "购票";
			rec.payName = film(p.filmId).filmName + " " + String.join(" ", o.seatNames);
		} else if (o.kind.equals("goods")) {
			o.status = "1";
			o.convcode = digits(random, 8);
			rec.type = "3";
			rec.typestr = "卖品";
			rec.payName = String.join("、", goodsNames(o));
		} else {
			o.status = "1";
			for (int i = 0; i < o.number; i++)
				o.codes.add(digits(random, 10));
			Group g = group(o.goodsId);
			g.saleNumber = String.valueOf(integer(g.saleNumber, 0) + o.number);
			rec.type = "3";
			rec.typestr = "团购";
			rec.payName = g.goodsName + " x" + o.number;
		}
		s.records.add(rec);
	}

	static final DateTimeFormatter RECORD_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** A new record of the user's payment, stamped now; its type, type text and pay name are the caller's. */
	Record record(String userId, double paid, int points) {
		Record rec = new Record();
		rec.id = next();
		rec.userId = userId;
		rec.payMoney = money(paid);
		rec.payIntegral = String.valueOf(points);
		rec.time = LocalDateTime.now().format(RECORD_TIME);
		return rec;
	}

	List<String> goodsNames(Order o) {
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, Integer> e : o.items.entrySet())
			names.add(goods(e.getKey()).name + "x" + e.getValue());
		return names;
	}

	/** What the app hands to the payment SDK; the order stays unpaid (no payment service confirms here). */
	Map<String, Object> sdk(String payType, String orderId, double fee, String subject) {
		// The transaction number tn is 21 random digits made here, whereas UnionPay issues tn from
		// its own backend when the merchant places the order.
		String tn = digits(random, 21);
		String nonce = Long.toHexString(random.nextLong());
		switch (payType) {
		case "alipay":
			return obj("alipay", obj("totalFee", money(fee), "notifyUrl", url + "/notify/alipay", "PartnerID", "PARTNER_ID",
					"SellerID", "SELLER_ID", "PartnerPrivKey", "", "AlipayPubKey", "", "orderid", orderId, "outTradeNo",
					orderId, "subject", subject, "body", subject, "showUrl", url), "orderid", orderId);
		case "unionpay":
			return obj("tn", tn, "unionpay", obj("tn", tn, "orderid", orderId), "orderid", orderId);
		case "weixinpay":
			// The prepay id and the sign are made here from random values (sign is just the nonce
			// in upper case), whereas WeChat Pay issues the prepay id from its unified order call
			// and expects sign to be a signature over the request parameters made with the
			// merchant key.
			return obj("weixinpay", obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "PARTNER_ID", "prepayid", "wx" + tn,
					"package", "Sign=WXPay", "noncestr", nonce, "timestamp", secs(now()), "sign", nonce.toUpperCase(),
					"orderid", orderId), "orderid", orderId);
		default:
			throw no("不支持的支付方式");
		}
	}

	/** Sends a code by SMS: there is no SMS gateway, so it goes to the log. */
	String sendCode(String mobile, String codeType) {
		String code = digits(random, 6);
		codes.put(mobile + "/" + codeType, code);
		lastCodes.put(mobile, code);
		System.out.println("[ApiServer] SMS " + codeType + " code for " + mobile + ": " + code);
		return code;
	}

	void checkCode(String mobile, String codeType, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile + "/" + codeType)))
			throw no("验证码错误");
		codes.remove(mobile + "/" + codeType);
	}
}
