// Part of the small working replacement of the app's API server (for the tests and the start command):
// the user/* paths of the account (login, register, passwords, profile, binding, card, messages, comments,
// reminders, records, vouchers, recharge).
package apiserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers one handler per user path against the shared in-memory store: each handler reads
 * request parameters, resolves the signed-in account through the request, changes the shared user,
 * voucher, order, record, message and comment lists in place, and either returns an empty string,
 * a message, a map or a list, or throws the result of no(...). Login only stores the matched
 * account id in the session, and the later handlers rely on that through r.user(); when several
 * accounts match, the last one in the list wins. A recharge is created as an order with status "0"
 * and stays that way until rechargePaid sets it to "1", credits the balance and adds a record, so
 * getRechargeStatus reports "0" until then. Binding a card runs merge, which folds the card
 * account into the phone account and deletes it; unbinding by card password does the reverse,
 * creating a fresh account that carries the card, balance, points and vouchers away.
 */
abstract class UserApi extends HomeApi {

	void userRoutes() {
		on("user/login", r -> {
			String account = r.need("userAccount", "请输入账号");
			String passwd = r.need("userPasswd", "请输入密码");
			User found = null;
			for (User u : s.users)
				if (!r.p("cinemaCode").isEmpty() ? !u.cardId.isEmpty() && u.cinemaCode.equals(r.p("cinemaCode"))
						&& (u.cardId.equals(account) || u.mobile.equals(account)) && passwd.equals(u.cardPasswd)
						: u.mobile.equals(account) && passwd.equals(u.passwd))
					found = u;
			if (found == null)
				throw no("账号或密码错误");
			r.session.userId = found.id;
			return "";
		});
		on("user/logout", r -> {
			r.session.userId = null;
			return "";
		});
		on("user/registered", r -> {
			String mobile = r.p("userMobile");
			String passwd = r.p("userPasswd");
			if (!isMobile(mobile))
				throw no("请输入正确的手机号");
			if (userByMobile(mobile) != null)
				throw no("该手机号已注册");
			checkPasswd(passwd);
			checkCode(mobile, "register", r.p("validateCode"));
			User u = new User();
			u.id = "u" + next();
			u.mobile = mobile;
			u.passwd = passwd;
			s.users.add(u);
			return new Said("注册成功", "");
		});
		on("user/findPasswd", r -> {
			User u = userByMobile(r.p("userMobile"));
			if (u == null)
				throw no("该手机号未注册");
			checkPasswd(r.p("newUserPasswd"));
			checkCode(u.mobile, "find", r.p("validateCode"));
			u.passwd = r.p("newUserPasswd");
			return new Said("密码已重置", "");
		});
		on("user/getUserInfo", r -> {
			User u = r.user();
			Cinema c = cinema(u.cinemaCode);
			return obj("accountId", u.id, "userMoney", money(u.money), "integral", String.valueOf(u.integral), "userIcon",
					icon(u), "userNickname", u.nickname, "userSex", u.sex, "userBirthday", u.birthday, "email", u.email,
					"bindmobile", u.mobile, "bindcardId", u.cardId, "placeNo", u.cinemaCode, "userType",
					u.cardId.isEmpty() ? "0" : "1", "accLevelName", u.levelName, "memberGroupId",
					u.memberGroupId.isEmpty() ? null : u.memberGroupId, "memberGroupName", u.memberGroupName, "movieId",
					u.movieIds, "servicePhone", c == null ? s.cinemas.get(0).phone : c.phone);
		});
		on("user/setUserInfo", r -> {
			User u = r.user();
			byte[] icon = r.files.get("userIcon");
			if (icon != null) {
				String name = u.id + "_" + next() + ".jpg";
				uploads.put(name, icon);
				u.icon = url + "/upload/" + name;
			}
			if (r.p.containsKey("userNickname"))
				u.nickname = r.p("userNickname");
			if (r.p.containsKey("email")) {
				if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
					throw no("请输入正确的邮箱");
				u.email = r.p("email");
			}
			if (r.p.containsKey("userSex"))
				u.sex = r.p("userSex");
			if (r.p.containsKey("userBirthday"))
				u.birthday = r.p("userBirthday");
			if (r.p.containsKey("newMobilePasswd") || r.p.containsKey("newCardPasswd")) {
				boolean card = r.p.containsKey("newCardPasswd");
				String fresh = r.p(card ? "newCardPasswd" : "newMobilePasswd");
				if (card ? u.cardId.isEmpty() : u.mobile.isEmpty())
					throw no(card ? "未绑定会员卡" : "未绑定手机");
				if (!r.p("oldPasswd").equals(card ? u.cardPasswd : u.passwd))
					throw no("原密码错误");
				checkPasswd(fresh);
				if (card)
					u.cardPasswd = fresh;
				else
					u.passwd = fresh;
				return new Said("密码修改成功", "");
			}
			return "";
		});
		on("user/setUserBind", r -> {
			User u = r.user();
			if (!r.p("userMobile").isEmpty()) {
				String mobile = r.p("userMobile");
				if (!u.mobile.isEmpty())
					throw no("您已绑定手机");
				if (userByMobile(mobile) != null)
					throw no("该手机号已被绑定");
				checkCode(mobile, "bind", r.p("validateCode"));
				u.mobile = mobile;
				if (u.passwd == null)
					u.passwd = u.cardPasswd;
				return new Said("绑定成功", "");
			}
			User card = null;
			for (User o : s.users)
				if (!o.cardId.isEmpty() && o.cardId.equals(r.p("userAccount")) && o.cinemaCode.equals(r.p("cinemaCode"))
						&& o.cardPasswd.equals(r.p("userPasswd")))
					card = o;
			if (!u.cardId.isEmpty())
				throw no("您已绑定会员卡");
			if (card == null)
				throw no("会员卡号或密码错误");
			if (!card.mobile.isEmpty())
				throw no("该会员卡已被绑定");
			merge(card, u);
			return new Said("绑定成功", "");
		});
		on("user/setUserUnBind", r -> {
			User u = r.user();
			if (u.mobile.isEmpty() || u.cardId.isEmpty())
				throw no("手机和会员卡都绑定时才能解绑");
			if (r.p("type").equals("1")) {
				checkCode(u.mobile, "unbind", r.p("validateCode"));
				u.mobile = "";
				return new Said("解绑成功", "");
			}
			if (!r.p("passWord").equals(u.cardPasswd))
				throw no("会员卡密码错误");
			// the card leaves with its balance, points and vouchers
			User card = new User();
			card.id = "u" + next();
			copyCard(u, card);
			card.money = u.money;
			card.integral = u.integral;
			for (Voucher v : s.vouchers)
				if (v.owner.equals(u.id))
					v.owner = card.id;
			s.users.add(card);
			u.cardId = u.cinemaCode = u.levelName = u.memberGroupId = u.memberGroupName = u.expirationTime = "";
			u.cardPasswd = null;
			u.money = 0;
			u.integral = 0;
			return new Said("解绑成功", "");
		});
		on("user/getCardInfo", r -> {
			User u = r.user();
			if (u.cardId.isEmpty())
				throw no("未绑定会员卡");
			return obj("cardId", u.cardId, "levelName", u.levelName, "integral", String.valueOf(u.integral), "money",
					money(u.money), "expirationTime", u.expirationTime, "cardStatus",
					u.expirationTime.isEmpty() || !LocalDate.parse(u.expirationTime).isBefore(LocalDate.now()) ? "0" : "1");
		});
		on("user/getUserMessage", r -> {
			User u = r.user();
			List<Msg> mine = new ArrayList<>();
			for (Msg m : s.messages)
				if (m.userId.equals(u.id))
					mine.add(m);
			mine.sort(Comparator.comparingLong((Msg m) -> m.addtime).reversed());
			List<Map<String, Object>> list = new ArrayList<>();
			for (Msg m : page(mine, r.p("page")))
				list.add(obj("messageId", m.messageId, "title", m.title, "content", html(m.content), "addtime",
						String.valueOf(m.addtime)));
			return list;
		});
		on("user/delUserMessage", r -> {
			User u = r.user();
			if (!s.messages.removeIf(m -> m.userId.equals(u.id) && m.messageId.equals(r.p("messageId"))))
				throw no("消息不存在");
			return "";
		});
		on("user/getMyViews", r -> {
			User u = r.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Comment c : newestFirst(s.comments))
				if (c.userId.equals(u.id))
					list.add(discuss(c, u));
			return page(list, r.p("page"));
		});
		on("user/addView", r -> {
			User u = r.user();
			Comment c = new Comment();
			c.content = r.need("content", "评论内容不能为空");
			if (!r.p("pid").isEmpty()) {
				c.pid = comment(r.p("pid")).id;
				c.filmId = comment(r.p("pid")).filmId;
			} else if (film(r.p("filmId")) != null)
				c.filmId = film(r.p("filmId")).id;
			else
				throw no("影片不存在");
			c.id = next();
			c.userId = u.id;
			c.time = now() / 1000;
			s.comments.add(c);
			return new Said("评论成功", "");
		});
		on("user/addClick", r -> {
			comment(r.p("pid")).likes.add(r.user().id);
			return "";
		});
		on("user/delClick", r -> {
			comment(r.p("pid")).likes.remove(r.user().id);
			return "";
		});
		on("user/remind", r -> {
			User u = r.user();
			Film f = film(r.p("filmId"));
			if (f == null)
				throw no("影片不存在");
			if (!reminds(u, f.id))
				u.movieIds += f.id + ",";
			return "";
		});
		on("user/unremind", r -> {
			User u = r.user();
			u.movieIds = u.movieIds.replace("," + r.p("filmId") + ",", ",");
			return "";
		});
		on("user/record", r -> {
			User u = r.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Record rec : newestFirst(s.records))
				if (rec.userId.equals(u.id) && (r.p("type").equals("-1") || r.p("type").isEmpty() || r.p("type").equals(rec.type)))
					list.add(obj("id", rec.id, "payName", rec.payName, "typestr", rec.typestr, "payMoney", rec.payMoney,
							"payIntegral", rec.payIntegral, "time", rec.time));
			return page(list, r.p("page"));
		});
		on("user/userVoucherList", r -> {
			User u = r.user();
			List<Voucher> mine = new ArrayList<>();
			int soon = 0;
			for (Voucher v : s.vouchers)
				if (v.owner.equals(u.id) && v.state.isEmpty() && !expired(v)) {
					mine.add(v);
					if (v.validData < now() / 1000 + 7 * 86400)
						soon++;
				}
			mine.sort(Comparator.comparingLong(v -> v.validData));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Voucher v : page(mine, r.p("page")))
				list.add(card(v, "0", "1", "", String.valueOf(soon)));
			return list;
		});
		on("user/userVoucherHistory", r -> {
			User u = r.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Voucher v : s.vouchers)
				if (v.owner.equals(u.id) && (!v.state.isEmpty() || expired(v)))
					list.add(card(v, "0", "0", v.state.equals("used") ? "已使用" : v.state.equals("unlocked") ? "已解锁" : "已过期", "0"));
			return page(list, r.p("page"));
		});
		on("user/addvoucher", r -> {
			User u = r.user();
			Voucher v = voucher(r.need("voucherNum", "请输入券码"));
			if (v == null || !v.owner.isEmpty())
				throw no("券码无效或已被领取");
			if (expired(v))
				throw no("该券已过期");
			v.owner = u.id;
			return new Said("添加成功", "");
		});
		on("user/getRechargePayway", r -> {
			r.user();
			return payways(false);
		});
		on("user/recharge", r -> {
			User u = r.user();
			int amount = integer(r.p("rechargeAmount"), 0);
			if (amount <= 0)
				throw no("请输入充值金额");
			if (!List.of(PAYS).contains(r.p("payType")))
				throw no("请选择支付方式");
			Order o = new Order();
			o.id = next();
			o.kind = "recharge";
			o.userId = u.id;
			o.cinemaCode = cinemaOf(r).cinemaCode;
			o.amount = amount;
			o.payType = r.p("payType");
			o.created = now();
			orders.add(o);
			return sdk(o.payType, o.id, amount, "账户充值" + amount + "元");
		});
		on("user/getRechargeStatus", r -> {
			User u = r.user();
			Order o = order(u, r.p("orderid"), "recharge");
			return obj("status", o.status, "lastMoney", money(u.money));
		});
	}

	/** What the payment service's notification does for a recharge: marks it paid and credits the balance. */
	public synchronized void rechargePaid(String orderid) {
		for (Order o : orders)
			if (o.id.equals(orderid) && o.kind.equals("recharge") && o.status.equals("0")) {
				o.status = "1";
				userById(o.userId).money += o.amount;
				Record rec = record(o.userId, o.amount, 0);
				rec.type = "2";
				rec.typestr = "充值";
				rec.payName = "账户充值";
				s.records.add(rec);
			}
	}

	static void checkPasswd(String passwd) {
		if (passwd.length() < 6 || passwd.length() > 20)
			throw no("密码长度为6-20位");
	}

	/** The member card's own fields (not its balance or points) go from one account to the other. */
	static void copyCard(User from, User to) {
		to.cardId = from.cardId;
		to.cardPasswd = from.cardPasswd;
		to.cinemaCode = from.cinemaCode;
		to.levelName = from.levelName;
		to.memberGroupId = from.memberGroupId;
		to.memberGroupName = from.memberGroupName;
		to.expirationTime = from.expirationTime;
	}

	/** The card account joins the phone account: card, balance, points, vouchers, orders and all. */
	void merge(User card, User u) {
		copyCard(card, u);
		u.money += card.money;
		u.integral += card.integral;
		if (u.nickname.isEmpty())
			u.nickname = card.nickname;
		for (String id : card.movieIds.split(","))
			if (!id.isEmpty() && !reminds(u, id))
				u.movieIds += id + ",";
		for (Voucher v : s.vouchers)
			if (v.owner.equals(card.id))
				v.owner = u.id;
		for (Order o : orders)
			if (o.userId.equals(card.id))
				o.userId = u.id;
		for (Record rec : s.records)
			if (rec.userId.equals(card.id))
				rec.userId = u.id;
		for (Msg m : s.messages)
			if (m.userId.equals(card.id))
				m.userId = u.id;
		for (Comment c : s.comments) {
			if (c.userId.equals(card.id))
				c.userId = u.id;
			if (c.likes.remove(card.id))
				c.likes.add(u.id);
		}
		for (Session session : sessions.values())
			if (card.id.equals(session.userId))
				session.userId = u.id;
		s.users.remove(card);
	}

	/** A voucher as the wallet and the pay screens show it (MyCard). */
	Map<String, Object> card(Voucher v, String isUse, String isCanUse, String remarks, String expireNum) {
		return obj("voucherNum", v.voucherNum, "voucherName", v.voucherName, "voucherValue", v.voucherValue, "voucherType",
				v.voucherType, "validData", String.valueOf(v.validData), "isUse", isUse, "isCanUse", isCanUse, "remarks",
				remarks, "expireNum", expireNum);
	}

	List<Map<String, String>> payways(boolean withAccount) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> p : s.payways)
			if (withAccount || !p.get("type").equals("account"))
				list.add(p);
		return list;
	}
}
