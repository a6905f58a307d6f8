// Part of the small working replacement of the app's API server (for the tests and the start command):
// film orders (seat lock, pay ways, vouchers, balance, points, payment, tickets) and the sale/* snack and
// group-deal orders.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class OrderApi extends UserApi {

	static final String[] VOUCHER_NAMES = { "兑换券", "立减券", "卖品券" };

	void orderRoutes() {
		on("user/seatLock", r -> {
			User u = r.user();
			Plan p = plan(r.p("featureAppNo"));
			if (p == null)
				throw no("场次不存在");
			if (!open(p))
				throw no("该场次已停止售票");
			if (!isMobile(r.p("mobile")))
				throw no("请输入正确的手机号");
			Order o = new Order();
			for (String item : r.need("datas", "请选择座位").split(",")) {
				SeatDef d = seatDef(item.split("\\.")[0].trim());
				if (d == null)
					throw no("座位不存在");
				if (p.taken.containsKey(d.no))
					throw no(d.row + "排" + d.col + "座已被占用，请重新选座");
				if (!o.seats.contains(d.no)) {
					o.seats.add(d.no);
					o.seatNames.add(d.row + "排" + d.col + "座");
					double price = seatPrice(u, d);
					o.prices.add(price);
					o.amount += price;
				}
			}
			if (o.seats.size() > 4)
				throw no("每次最多选择4个座位");
			o.id = next();
			o.kind = "film";
			o.userId = u.id;
			o.planNo = p.featureAppNo;
			o.cinemaCode = p.cinemaCode;
			o.mobile = r.p("mobile");
			o.created = now();
			for (String no : o.seats)
				p.taken.put(no, "2");
			orders.add(o);
			return obj("orderid", o.id);
		});
		on("user/hasOrder", r -> {
			User u = r.user();
			String id = "0";
			for (Order o : orders)
				if (o.userId.equals(u.id) && o.kind.equals("film") && o.status.equals("0") && !o.deleted)
					id = o.id;
			return id;
		});
		on("user/cancelOrder", r -> {
			Order o = order(r.user(), r.p("orderid"), "film");
			if (!o.status.equals("0"))
				throw no("订单已支付或已取消");
			release(o, "4", "订单已取消");
			return "";
		});
		on("user/getBuyPayway", r -> {
			User u = r.user();
			if (r.p("type").equals("round"))
				return obj("online", payways(true));
			Order o = payable(u, r.p("orderId"), r.p("type"));
			List<Object> vouchers = new ArrayList<>();
			for (String cls : o.kind.equals("film") ? List.of("0", "1") : List.of("2"))
				vouchers.add(voucherRow(o, u, cls));
			long left = Math.max(0, (o.created + PAY_MINUTES * 60000L - now()) / 1000);
			return obj("orderInfo", obj("price", money(calc(o).price), "surplusTime", o.kind.equals("film") ? String.valueOf(left) : null),
					"voucher", vouchers, "online", payways(false), "account",
					List.of(obj("userMoney", money(u.money), "isUse", o.useAccount ? "1" : "0", "isShow",
							u.money > 0 || o.useAccount ? "1" : "0")),
					"integral", List.of(obj("integral", String.valueOf(u.integral), "proportion", String.valueOf(s.proportion),
							"isUse", o.useIntegral ? "1" : "0", "isShow", u.integral >= s.proportion || o.useIntegral ? "1" : "0")));
		});
		on("user/useAccount", r -> {
			User u = r.user();
			Order o = payable(u, r.p("orderId"), r.p("type"));
			if (u.money <= 0)
				throw no("账户余额不足");
			o.useAccount = true;
			return "";
		});
		on("user/cancelAccount", r -> {
			payable(r.user(), r.p("orderId"), r.p("type")).useAccount = false;
			return "";
		});
		on("user/useIntegral", r -> {
			User u = r.user();
			Order o = payable(u, r.p("orderId"), r.p("type"));
			if (u.integral < s.proportion)
				throw no("积分不足");
			o.useIntegral = true;
			return "";
		});
		on("user/cancelIntegral", r -> {
			payable(r.user(), r.p("orderId"), r.p("type")).useIntegral = false;
			return "";
		});
		on("user/useVoucher", r -> {
			User u = r.user();
			Order o = payable(u, r.p("orderId"), r.p("type"));
			Voucher v = voucher(r.need("voucherNum", "请输入券码"));
			if (v == null || !v.owner.equals(u.id))
				throw no("券码无效");
			if (!v.state.isEmpty())
				throw no("该券已使用");
			if (expired(v))
				throw no("该券已过期");
			if (heldBy(v) != null)
				throw no(heldBy(v) == o ? "该券已在本订单使用" : "该券已用于其他订单");
			boolean film = o.kind.equals("film");
			if (film == v.voucherType.equals("2"))
				throw no(film ? "卖品券不能用于购票" : "该券只能用于购票");
			int same = 0;
			for (String num : o.vouchers)
				if (voucher(num).voucherType.equals(v.voucherType))
					same++;
			if (v.voucherType.equals("0") ? same >= o.seats.size() : same >= 1)
				throw no(v.voucherType.equals("0") ? "一个座位只能使用一张兑换券"
						: "一个订单只能使用一张" + VOUCHER_NAMES[integer(v.voucherType, 1)]);
			o.vouchers.add(v.voucherNum);
			return "";
		});
		on("user/cancelVoucher", r -> {
			Order o = payable(r.user(), r.p("orderId"), r.p("type"));
			if (!o.vouchers.remove(r.p("voucherNum")))
				throw no("该券未在本订单使用");
			return "";
		});
		on("user/pay", r -> pay(r, "film"));
		on("sale/pay", r -> pay(r, "goods"));
		on("user/getOrderStatus", r -> {
			Order o = order(r.user(), r.p("orderid"), "film");
			return obj("status", o.status, "printNo", o.printNo, "mobile", o.mobile, "orderCode", o.id, "qrcode",
					o.status.equals("3") ? img("qr_" + o.id) : "", "statustr", statusText(o));
		});
		on("user/getCinemaOrders", r -> {
			User u = r.user();
			String filter = r.p("status");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Order o : newestFirst(orders)) {
				if (!o.userId.equals(u.id) || !o.kind.equals("film") || o.deleted)
					continue;
				if (filter.equals("1") && !o.status.equals("3") || filter.equals("2") && !o.status.equals("0")
						|| filter.equals("3") && (o.status.equals("0") || o.status.equals("3")))
					continue;
				Plan p = plan(o.planNo);
				Film f = film(p.filmId);
				list.add(obj("orderCode", o.id, "status", o.status, "copyType", f.copyType, "downTime", secs(o.created),
						"startTime", secs(p.start), "cinemaName", cinemaName(p.cinemaCode), "hallName", p.hallName, "filmName",
						f.filmName, "allprice", money(o.amount), "mobile", o.mobile, "seatIntroduce",
						String.join(" ", o.seatNames), "filmImg", img("poster_" + f.id), "qrcode",
						o.status.equals("3") ? img("qr_" + o.id) : "", "printNo", o.printNo, "str", statusText(o)));
			}
			return page(list, r.p("page"));
		});
		on("user/delOrderFilm", r -> delete(r, "film"));
		on("user/delOrderGoods", r -> delete(r, "goods"));
		on("user/delOrderRound", r -> delete(r, "round"));
		on("user/supply", r -> {
			Order o = order(r.user(), r.p("orderid"), "film");
			if (!o.status.equals("3"))
				throw no("订单未出票");
			if (!isMobile(r.p("mobile")))
				throw no("请输入正确的手机号");
			// Prints the ticket code to standard output and sends no SMS, though the answer's text
			// still reports the code as sent.
			System.out.println("[ApiServer] SMS ticket code for " + r.p("mobile") + ": " + o.printNo);
			return new Said("取票码已发送", "");
		});

		on("sale/setCinemaOrder", r -> {
			User u = r.user();
			if (!isMobile(r.p("mobile")))
				throw no("请输入正确的手机号");
			Order o = new Order();
			for (String item : r.need("goods", "请选择商品").split(",")) {
				int i = item.lastIndexOf(':');
				Goods g = i < 0 ? null : goods(item.substring(0, i).trim());
				int n = i < 0 ? 0 : integer(item.substring(i + 1), 0);
				if (g == null || n <= 0)
					throw no("商品不存在");
				o.items.merge(g.id, n, Integer::sum);
				o.amount += g.price * n;
			}
			o.id = next();
			o.kind = "goods";
			o.userId = u.id;
			o.mobile = r.p("mobile");
			o.cinemaCode = cinemaOf(r).cinemaCode;
			o.created = now();
			orders.add(o);
			return o.id;
		});
		on("sale/getGoodsStatus", r -> {
			Order o = order(r.user(), r.p("orderid"), "goods");
			return obj("status", o.status, "convcode", o.convcode, "cinemaName", cinemaName(o.cinemaCode));
		});
		on("sale/getMyGoods", r -> {
			User u = r.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Order o : newestFirst(orders))
				if (o.userId.equals(u.id) && o.kind.equals("goods") && !o.deleted) {
					List<Map<String, Object>> details = new ArrayList<>();
					for (Map.Entry<String, Integer> e : o.items.entrySet()) {
						Goods g = goods(e.getKey());
						details.add(obj("id", g.id, "name", g.name, "number", e.getValue(), "price", g.price, "image", g.image));
					}
					list.add(obj("id", o.id, "convcode", o.convcode, "cinemaName", cinemaName(o.cinemaCode), "allprice",
							money(o.amount), "downTime", secs(o.created), "status", o.status, "details", details));
				}
			return list.isEmpty() ? "" : page(list, r.p("page")); // none at all: no data, as the list screens expect
		});
		on("sale/setRoundOrder", r -> {
			User u = r.user();
			Group g = group(r.p("goodsId"));
			if (g == null)
				throw no("团购不存在");
			int n = integer(r.p("number"), 0);
			if (n <= 0)
				throw no("请输入购买数量");
			if (!isMobile(r.p("mobile")))
				throw no("请输入正确的手机号");
			String type = r.p("payType");
			if (!type.equals("account") && !List.of(PAYS).contains(type))
				throw no("请选择支付方式");
			Order o = new Order();
			o.id = next();
			o.kind = "round";
			o.userId = u.id;
			o.goodsId = g.id;
			o.number = n;
			o.amount = g.price * n;
			o.mobile = r.p("mobile");
			o.cinemaCode = cinemaOf(r).cinemaCode;
			o.created = now();
			if (type.equals("account"))
				payByAccount(o, u);
			else
				o.payType = type;
			orders.add(o);
			return type.equals("account") ? obj("orderid", o.id) : sdk(type, o.id, o.amount, g.goodsName);
		});
		on("sale/getRoundStatus", r -> {
			Order o = order(r.user(), r.p("orderid"), "round");
			return obj("status", o.status, "number", String.valueOf(o.number), "goodsName", group(o.goodsId).goodsName,
					"codes", codes(o));
		});
		on("sale/getMyRound", r -> {
			User u = r.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Order o : newestFirst(orders))
				if (o.userId.equals(u.id) && o.kind.equals("round") && !o.deleted) {
					Group g = group(o.goodsId);
					list.add(obj("id", o.id, "goodsName", g.goodsName, "price", money(g.price), "number",
							String.valueOf(o.number), "goodsImg", g.goodsImg, "downTime", secs(o.created), "status", o.status,
							"details", codes(o)));
				}
			return list.isEmpty() ? "" : page(list, r.p("page"));
		});
	}

	/** The user's unpaid film or goods order of the request. */
	Order payable(User u, String id, String type) {
		Order o = order(u, id, type.equals("goods") ? "goods" : "film");
		if (!o.status.equals("0"))
			throw no(o.status.equals("4") ? o.str : "订单已支付");
		return o;
	}

	Object pay(Req r, String kind) {
		User u = r.user();
		Order o = payable(u, r.p("orderid"), kind);
		String type = r.p("payType");
		if (type.equals("account")) {
			payByAccount(o, u);
			return obj("orderid", o.id);
		}
		Map<String, Object> data = sdk(type, o.id, calc(o).price,
				kind.equals("film") ? film(plan(o.planNo).filmId).filmName + " 电影票" : String.join("、", goodsNames(o)));
		o.payType = type;
		return data;
	}

	Object delete(Req r, String kind) {
		Order o = order(r.user(), r.p("orderid"), kind);
		if (kind.equals("film") && o.status.equals("0"))
			release(o, "4", "订单已取消");
		o.deleted = true;
		return "";
	}

	Map<String, Object> voucherRow(Order o, User u, String cls) {
		List<Map<String, Object>> cards = new ArrayList<>();
		int applied = 0;
		for (Voucher v : s.vouchers)
			if (v.owner.equals(u.id) && v.voucherType.equals(cls)) {
				boolean here = o.vouchers.contains(v.voucherNum);
				if (here)
					applied++;
				if (here || v.state.isEmpty() && !expired(v) && heldBy(v) == null)
					cards.add(card(v, here ? "1" : "0", "1", "", "0"));
			}
		int useNum = (cls.equals("0") ? o.seats.size() : 1) - applied;
		return obj("voucherClass", cls, "name", VOUCHER_NAMES[integer(cls, 0)], "content",
				applied > 0 ? "已使用" + applied + "张" : cards.isEmpty() ? "暂无可用" : "可用" + cards.size() + "张", "useNum",
				String.valueOf(useNum), "isShow", cards.isEmpty() ? "0" : "1", "isUse", applied > 0 ? "1" : "0", "list", cards);
	}

	static String statusText(Order o) {
		return o.status.equals("0") ? "等待支付" : o.status.equals("3") ? "出票成功" : o.str;
	}

	static List<Map<String, Object>> codes(Order o) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String code : o.codes)
			list.add(obj("code", code));
		return list;
	}
}
