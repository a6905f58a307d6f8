// Part of the small working replacement of the app's API server (for the tests and the start command):
// the service/* and home/* paths (token, cinemas, version, pages, codes, banners, films, plans, seats, goods).
package apiserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

abstract class HomeApi extends Store {

	void homeRoutes() {
		on("service/getToken", r -> {
			String device = r.p("deviceNumber");
			String token = device.isEmpty() ? null : deviceTokens.get(device);
			if (token == null || !sessions.containsKey(token)) {
				Session session = new Session();
				token = "T" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				sessions.put(token, session);
				if (!device.isEmpty())
					deviceTokens.put(device, token);
			}
			return obj("tokenId", token, "defaultLevel", s.defaultLevel);
		});
		on("service/getCinemaList", r -> s.cinemas);
		on("home/getCinemaInfo", r -> {
			r.p.put("cinemaCode", r.p("placeNo")); // the detail screen names its cinema placeNo
			return cinemaOf(r);
		});
		on("service/setDefaultCinema", r -> {
			r.session.cinemaCode = cinemaOf(r).cinemaCode;
			return "";
		});
		on("service/checkVersion", r -> {
			String app = r.p("appVersion");
			if (compareVersions(app, s.version.get("current")) >= 0)
				throw no(""); // no newer version
			return obj("content", html(s.version.get("content")), "appUrl", url + "/apk/valdelin.apk", "isMandates",
					compareVersions(app, s.version.get("oldest")) < 0 ? "1" : "0");
		});
		on("service/getHtmlInfo", r -> {
			String page = s.pages.get(r.p("type"));
			if (page == null)
				throw no("页面不存在");
			return html(page);
		});
		on("service/setXgTonkenId", r -> {
			r.session.xgTokenId = r.p("xgTokenId");
			return "";
		});
		on("service/getValidateCode", r -> {
			String mobile = r.p("userMobile");
			String type = r.p("codeType");
			if (!isMobile(mobile))
				throw no("请输入正确的手机号");
			User owner = userByMobile(mobile);
			if ((type.equals("register") || type.equals("bind")) && owner != null)
				throw no(type.equals("register") ? "该手机号已注册" : "该手机号已被绑定");
			if ((type.equals("find") || type.equals("unbind")) && owner == null)
				throw no("该手机号未注册");
			if (!List.of("register", "find", "bind", "unbind").contains(type))
				throw no("验证码类型错误");
			sendCode(mobile, type);
			return obj("deadline", "60");
		});

		on("home/getBanner", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Banner b : s.banners)
				if (String.valueOf(b.type).equals(r.p("type")))
					list.add(obj("img", b.img, "url", b.url, "title", b.title));
			return list;
		});
		on("home/getHotMove", r -> {
			String cinema = cinemaOf(r).cinemaCode;
			List<Map<String, Object>> list = new ArrayList<>();
			for (Film f : s.films)
				if (f.showing) {
					int today = 0;
					for (Plan p : plans)
						if (p.filmId.equals(f.id) && p.cinemaCode.equals(cinema) && open(p)
								&& p.start.toLocalDate().equals(LocalDate.now()))
							today++;
					list.add(obj("id", f.id, "filmNo", f.filmNo, "filmName", f.filmName, "simpleword", f.simpleword,
							"score", f.score, "cp", String.valueOf(today), "copyType", f.copyType, "image", img("poster_" + f.id)));
				}
			return list;
		});
		on("home/getSoonMove", r -> {
			User u = r.viewer();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Film f : s.films)
				if (!f.showing)
					list.add(obj("id", f.id, "filmName", f.filmName, "cast", f.cast, "lookNum", String.valueOf(lookNum(f)),
							"publishDate", LocalDate.now().plusDays(f.publishIn) + "上映", "image", img("poster_" + f.id),
							"version", f.version, "hasLook", u != null && reminds(u, f.id) ? "1" : null));
			return obj("films", list);
		});
		on("home/filmDetail", r -> {
			Film f = film(r.p("filmId"));
			if (f == null)
				throw no("影片不存在");
			List<String> imgs = new ArrayList<>();
			for (int i = 1; i <= f.stills; i++)
				imgs.add(img("still_" + f.id + "_" + i));
			return obj("id", f.id, "filmNo", f.filmNo, "filmName", f.filmName, "introduction", f.introduction, "type",
					f.type, "area", f.area, "version", f.version, "director", f.director, "cast", f.cast, "duration",
					f.duration, "inRelease", f.showing ? "0" : "1", "image", img("poster_" + f.id), "prevsImg",
					img("still_" + f.id + "_0"), "prevs", url + "/video/trailer_" + f.id + ".mp4", "imgs", imgs);
		});
		on("home/filmViews", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Comment c : newestFirst(s.comments))
				if (c.filmId.equals(r.p("filmId")) && c.pid.isEmpty())
					list.add(discuss(c, r.viewer()));
			return list;
		});
		on("home/backViews", r -> {
			Comment cur = comment(r.p("pid"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Comment c : s.comments)
				if (c.pid.equals(cur.id))
					list.add(discuss(c, r.viewer()));
			return obj("cur", discuss(cur, r.viewer()), "list", list.isEmpty() ? "" : list);
		});
		on("home/getTimes", r -> {
			TreeSet<LocalDate> days = new TreeSet<>();
			for (Plan p : plansOf(r))
				days.add(p.start.toLocalDate());
			List<Map<String, Object>> list = new ArrayList<>();
			for (LocalDate d : days) {
				long ahead = d.toEpochDay() - LocalDate.now().toEpochDay();
				list.add(obj("time", d.toString(), "instr", ahead == 0 ? "今天" : ahead == 1 ? "明天" : week(d), "dtime",
						d.toString().substring(5)));
			}
			return list;
		});
		on("home/getPlans", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Film f : s.films) {
				if (!r.p("filmNo").isEmpty() && film(r.p("filmNo")) != f)
					continue;
				List<Map<String, Object>> info = new ArrayList<>(); // the date's showings, begun ones too
				for (Plan p : plans)
					if (p.filmId.equals(f.id) && p.cinemaCode.equals(cinemaOf(r).cinemaCode)
							&& p.start.toLocalDate().toString().equals(r.p("time")))
						info.add(lately(p));
				Map<String, Object> plan = obj("filmId", f.id, "filmName", f.filmName, "copyType", f.copyType, "image",
						img("poster_" + f.id), "score", f.score, "totalTime", f.duration, "planInfo", info);
				if (!r.p("filmNo").isEmpty())
					return plan;
				if (!info.isEmpty())
					list.add(plan);
			}
			if (!r.p("filmNo").isEmpty())
				throw no("影片不存在");
			return list;
		});
		on("home/seat", r -> {
			Plan p = plan(r.p("featureAppNo"));
			if (p == null)
				throw no("场次不存在");
			List<List<Map<String, Object>>> grid = new ArrayList<>();
			List<String> rows = new ArrayList<>();
			for (SeatDef d : hallSeats) {
				if (d.graphCol == 1) {
					grid.add(new ArrayList<>());
					rows.add(String.valueOf(d.graphRow));
				}
				String state = d.no.isEmpty() ? "-1" : p.taken.getOrDefault(d.no, "0");
				grid.get(grid.size() - 1).add(obj("seatNo", d.no, "seatRow", d.row, "seatCol", d.col, "sectionId", d.section,
						"sectionName", s.sections.getOrDefault(d.section, ""), "graphRow", String.valueOf(d.graphRow),
						"graphCol", String.valueOf(d.graphCol), "seatState", state, "groupCode", d.group));
			}
			List<Map<String, Object>> others = new ArrayList<>();
			for (Plan o : plans)
				if (o.filmId.equals(p.filmId) && o.cinemaCode.equals(p.cinemaCode)
						&& o.start.toLocalDate().equals(p.start.toLocalDate()) && (open(o) || o == p))
					others.add(lately(o));
			return obj("seatinfos", obj("seat", grid, "row", rows), "hallprice", s.hallprice, "plan", lately(p),
					"otherplans", others);
		});
		on("home/cinemaGoods", r -> s.goods);
		on("home/roundGoods", r -> {
			List<Group> list = new ArrayList<>();
			for (Group g : s.groups)
				if (g.seller.get("sellerName").equals(cinemaOf(r).cinemaName)) // the cinema's own deals
					list.add(g);
			return list;
		});
		on("home/getRound", r -> {
			Group g = group(r.p("goodsId"));
			if (g == null)
				throw no("团购不存在");
			return g;
		});
	}

	/** The push token (xgTokenId) the app registered with the session of tokenId; null for no session. */
	public synchronized String pushToken(String tokenId) {
		Session session = sessions.get(tokenId);
		return session == null ? null : session.xgTokenId;
	}

	Cinema cinemaOf(Req r) {
		Cinema c = cinema(r.p("cinemaCode"));
		if (c == null && r.p("cinemaCode").isEmpty() && r.session != null)
			c = cinema(r.session.cinemaCode);
		if (c == null && r.p("cinemaCode").isEmpty())
			c = s.cinemas.get(0);
		if (c == null)
			throw no("影院不存在");
		return c;
	}

	/** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? integer(x[i], 0) : 0, i < y.length ? integer(y[i], 0) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/** Showings still on sale: not yet started. */
	static boolean open(Plan p) {
		return p.start.isAfter(LocalDateTime.now());
	}

	/** The open showings of the request's cinema, and of its film when filmNo is given. */
	List<Plan> plansOf(Req r) {
		String cinema = cinemaOf(r).cinemaCode;
		Film f = r.p("filmNo").isEmpty() ? null : film(r.p("filmNo"));
		List<Plan> list = new ArrayList<>();
		for (Plan p : plans)
			if (p.cinemaCode.equals(cinema) && open(p) && (f == null || p.filmId.equals(f.id)))
				list.add(p);
		return list;
	}

	Map<String, Object> lately(Plan p) {
		Film f = film(p.filmId);
		LocalDate d = p.start.toLocalDate();
		return obj("featureAppNo", p.featureAppNo, "cinemaCode", p.cinemaCode, "hallName", p.hallName, "filmName",
				f.filmName, "copyType", f.copyType, "copyLanguage", f.copyLanguage, "startTime", hm(p.start), "endTime",
				hm(p.start.plusMinutes(integer(f.duration, 120))), "standardPrice", s.standardPrice, "isClose", open(p) ? "0" : "1", "m",
				d.toString(), "d", hm(p.start), "start", hm(p.start), "week", week(d), "servicePrice", s.servicePrice,
				"priceConfig", s.priceConfig);
	}

	int lookNum(Film f) {
		int n = f.lookNum;
		for (User u : s.users)
			if (reminds(u, f.id))
				n++;
		return n;
	}

	Comment comment(String id) {
		for (Comment c : s.comments)
			if (c.id.equals(id))
				return c;
		throw no("评论不存在");
	}

	Map<String, Object> discuss(Comment c, User viewer) {
		Film f = film(c.filmId);
		User author = c.userId.isEmpty() ? null : userById(c.userId);
		int replies = 0;
		for (Comment o : s.comments)
			if (o.pid.equals(c.id))
				replies++;
		return obj("id", c.id, "hasClick", viewer != null && c.likes.contains(viewer.id) ? "1" : null, "time", String.valueOf(c.time),
				"otherName", author != null ? shownName(author) : c.otherName, "content", c.content, "headImage",
				author != null ? icon(author) : c.headImage, "lookNum", String.valueOf(replies), "clickNum",
				String.valueOf(c.clicks + c.likes.size()), "filmId", f.id, "filmName", f.filmName, "simpleword",
				f.simpleword, "type", f.type, "version", f.version, "image", img("poster_" + f.id));
	}
}
