package backend;

import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import backend.Server.Part;
import backend.Server.Req;
import backend.State.Follow;
import backend.State.Member;
import backend.State.Post;
import backend.State.Star;

import static backend.Server.arr;
import static backend.Server.o;
import static backend.Server.result;

/** Members: login and account, profiles, follows, stars and love points, hearts, attendance, alerts, messages, forms. */
class Members extends Api {

	Members(State st) {
		super(st);
	}

	@Override
	void routes(Map<String, Function<Req, Object>> r) {
		r.put("/fm_api/login", this::login);
		r.put("/fm_api/check_sskey", q -> o("Result", String.valueOf(q.me != null && q.me.email.equalsIgnoreCase(q.s("email")))));
		r.put("/fm_api/register_select_star", q -> o("Data", arr(starsByName().stream().map(s -> starRow(s, null)).collect(Collectors.toList()))));
		r.put("/fm_api/register_nick_check", q -> result(!q.s("nick").isEmpty() && st.byNick(q.s("nick")) == null));
		r.put("/fm_api/change_nick", this::changeNick);
		r.put("/fm_api_extend/change_hashtag", this::changeTags);
		r.put("/fm_api_extend/change_address", this::changeAddress);
		r.put("/fm_api_extend/change_pwd", this::changePassword);
		r.put("/fm_api/change_profile", this::changePicture);
		r.put("/fm_api_extend/delete_user", this::deleteMember);
		r.put("/fm_api_extend/member", q -> q.me == null ? result(false) : profile(q.me, q.me));
		r.put("/fm_api_extend/other", this::other);
		r.put("/fm_api/my_star_list", this::myStars);
		r.put("/fm_api/star_list", q -> arr(st.stars.values().stream().map(s -> starRow(s, null)).collect(Collectors.toList())));
		r.put("/fm_api/my_star_add_fav", q -> result(q.me != null && st.stars.containsKey(q.l("star_srl")) && q.me.favs.add(q.l("star_srl"))));
		r.put("/fm_api/my_star_remove_fav", q -> result(q.me != null && q.me.favs.remove(q.l("star_srl"))));
		r.put("/fm_api/my_star_change", this::selectStar);
		r.put("/fm_api/left_menu", this::leftMenu);
		r.put("/fm_api/star_love", q -> q.me == null ? result(false) : love(q.me, q.l("star_srl")));
		r.put("/fm_api/star_love_other", q -> st.member(q.l("other_srl")) == null ? result(false) : love(st.member(q.l("other_srl")), q.l("star_srl")));
		r.put("/fm_api/all_star_love_list", q -> q.me == null ? arr(List.of()) : allLove(q.me));
		r.put("/fm_api/all_star_love_list_other", this::allLoveOther);
		r.put("/fm_api/star_love_rank_total", this::rankTotal);
		r.put("/fm_api/star_love_rank_search", this::rankSearch);
		r.put("/fm_api/follow", this::follow);
		r.put("/fm_api/unfollow", this::unfollow);
		r.put("/fm_api_extend/set_follow_alarm", this::followAlarm);
		r.put("/fm_api_extend/recommend_friend", this::recommend);
		r.put("/fm_api_extend/search_friend", this::searchFriend);
		r.put("/fm_api/my_follow_list", this::friends);
		r.put("/fm_api/follow_sskey", q -> q.me == null ? result(false) : follows(q.me, q.me, false, q.index()));
		r.put("/fm_api/following_sskey", q -> q.me == null ? result(false) : follows(q.me, q.me, true, q.index()));
		r.put("/fm_api/follow_srl", q -> st.member(q.l("member_srl")) == null ? result(false) : follows(q.me, st.member(q.l("member_srl")), false, q.index()));
		r.put("/fm_api/following_srl", q -> st.member(q.l("member_srl")) == null ? result(false) : follows(q.me, st.member(q.l("member_srl")), true, q.index()));
		r.put("/fm_api/member_attend_check", this::attendCheck);
		r.put("/fm_api/member_attend", this::attend);
		r.put("/fm_api_extend/heart_log", this::heartLog);
		r.put("/fm_api_extend/follow_news_list", this::alerts);
		r.put("/fm_api/message", this::message);
		r.put("/fm_api/contact", q -> form(q, "contact", "name", "email", "text"));
		r.put("/fm_api/contact_fanclub", q -> form(q, "fanclub", "star_name", "name", "email", "fan_name", "fan_url", "purpose", "date", "period", "text"));
	}

	// ---- account

	private Object login(Req r) {
		Member m = st.member(r.s("email"));
		if (m == null || !m.password.equals(r.p.get("password"))) {
			return result(false);
		}
		m.gcmId = r.s("gcm_id");
		Star s = st.stars.get(m.star);
		return o("Result", "success", "sskey", st.login(m), "email", m.email, "nick", m.nick, "picture_base", "user/",
				"picture", m.picture, "heart", str(m.hearts), "star_srl", str(m.star), "star_name", s == null ? null : s.name);
	}

	private Object changeNick(Req r) {
		Member other = st.byNick(r.s("nick"));
		if (r.me == null || r.s("nick").isEmpty() || (other != null && other != r.me)) {
			return result(false);
		}
		r.me.nick = r.s("nick");
		return result(true);
	}

	private Object changeTags(Req r) {
		if (r.me == null) {
			return result(false);
		}
		r.me.tags = r.list("hashtag").stream().distinct().limit(4).collect(Collectors.toList());
		return result(true);
	}

	private Object changeAddress(Req r) {
		if (r.me == null || r.s("address").isEmpty()) {
			return result(false);
		}
		r.me.address = r.s("address");
		return result(true);
	}

	private Object changePassword(Req r) {
		if (r.me == null || !r.me.password.equals(r.p.get("password")) || r.s("new_password").isEmpty()) {
			return result(false);
		}
		r.me.password = r.p.get("new_password");
		return result(true);
	}

	private Object changePicture(Req r) {
		Part part = r.files.get("picture0");
		if (r.me == null || part == null || part.data.length == 0) {
			return result(false);
		}
		r.me.picture = st.store("user/", part).name;
		return o("Result", "success", "picture_base", "user/", "picture", r.me.picture);
	}

	private Object deleteMember(Req r) {
		if (r.me == null) {
			return result(false);
		}
		long srl = r.me.srl;
		r.me.deleted = true;
		st.sessions.values().removeIf(v -> v == srl);
		st.follows.removeIf(f -> f.from == srl || f.to == srl);
		return result(true);
	}

	private Object form(Req r, String kind, String... fields) {
		Map<String, String> row = new LinkedHashMap<>();
		for (String f : fields) {
			if (r.s(f).isEmpty()) {
				return result(false);
			}
			row.put(f, r.s(f));
		}
		st.record(kind, r.me, row);
		return result(true);
	}

	private Object message(Req r) {
		Member to = st.member(r.l("other_srl"));
		if (r.me == null || to == null || r.s("text").isEmpty()) {
			return result(false);
		}
		st.record("message", r.me, Map.of("other_srl", str(to.srl), "text", r.s("text")));
		return result(true);
	}

	// ---- profiles

	private JSONObject profile(Member viewer, Member m) {
		List<Post> own = st.posts.values().stream().filter(p -> p.member == m.srl).sorted(Comparator.comparingLong((Post p) -> -p.srl)).collect(Collectors.toList());
		Star star = st.stars.get(m.star);
		return o("UserInfo", arr(List.of(o("member_srl", str(m.srl), "nick", m.nick, "picture_base", "user/", "picture", m.picture, "address", m.address))),
				"StarLove", arr(star == null ? List.of() : List.of(starLove(m, star))),
				"followCnt", st.follows(m, false).size(), "followingCnt", st.follows(m, true).size(),
				"bestCnt", (int) own.stream().filter(p -> p.best).count(),
				"Hashtags", arr(m.tags.stream().map(t -> o("hashtag", t)).collect(Collectors.toList())),
				"SupportList", arr(taken(m).stream().limit(2).map(this::support).collect(Collectors.toList())),
				"NewsFeedList", arr(own.stream().limit(3).map(p -> o("newsfeed_srl", str(p.srl), "title", p.title,
						"image", p.images.isEmpty() ? null : p.images.get(0).name, "image_base", p.images.isEmpty() ? null : p.images.get(0).base)).collect(Collectors.toList())),
				"Fan", arr(List.of(o("fan_name", m.fanName))));
	}

	private Object other(Req r) {
		Member m = st.member(r.l("other_srl"));
		if (m == null) {
			return result(false);
		}
		JSONObject answer = profile(r.me, m);
		Follow f = st.follow(r.me, m);
		try {
			answer.put("relation", o("status", st.relation(r.me, m)));
			answer.put("Alarm", f == null ? JSONObject.NULL : f.alarm ? "Y" : "N");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	// ---- stars

	private List<Star> starsByName() {
		return st.stars.values().stream().sorted(Comparator.comparing((Star s) -> s.name)).collect(Collectors.toList());
	}

	private JSONObject starRow(Star s, Member m) {
		return o("star_srl", str(s.srl), "name", s.name, "fan_cnt", str(st.fanCount(s.srl)), "icon_base", s.icon.base, "icon", s.icon.name,
				"btn", m != null && m.favs.contains(s.srl) ? "y" : "n");
	}

	private Object myStars(Req r) {
		Member m = r.me;
		if (m == null) {
			return result(false);
		}
		Star sel = st.stars.get(m.star);
		return o("RecentReply", latest(st.replies.values().stream().filter(x -> x.member == m.srl).map(x -> x.time)),
				"RecentFollow", latest(st.follows.stream().filter(f -> f.from == m.srl).map(f -> f.time)),
				"BestStar", arr(sel == null ? List.of() : List.of(o("my_star", str(sel.srl), "name", sel.name))),
				"FavoriteStar", arr(m.favs.stream().map(st.stars::get).map(s -> starRow(s, m)).collect(Collectors.toList())),
				"StarList", arr(st.stars.values().stream().map(s -> starRow(s, m)).collect(Collectors.toList())));
	}

	private Object selectStar(Req r) {
		if (r.me == null || !st.stars.containsKey(r.l("star_srl"))) {
			return result(false);
		}
		r.me.star = r.l("star_srl");
		return result(true);
	}

	private Object leftMenu(Req r) {
		Member m = r.me;
		if (m == null) {
			return result(false);
		}
		LocalDateTime now = State.now();
		return o("userInfo", arr(List.of(o("nick", m.nick, "my_heart", str(m.hearts), "picture", m.picture, "picture_base", "user/"))),
				"friendTime", latest(st.follows.stream().filter(f -> f.to == m.srl).map(f -> f.time)),
				"eventTime", latest(st.events.values().stream().map(e -> e.begin).filter(t -> !t.isAfter(now))),
				"starTime", latest(st.standby.values().stream().map(s -> s.time)),
				"newsTime", latest(news(m).stream().map(n -> n.time)));
	}

	private JSONObject love(Member m, long star) {
		Star s = st.stars.get(star);
		return o("StarLove", arr(s == null ? List.of() : List.of(starLove(m, s))),
				"LoveTop10", arr(s == null ? List.of() : st.fans(star).stream().limit(10).map(f -> o("member_srl", str(f.srl), "nick", f.nick,
						"lovepoint", str(st.love(f, star)[0]), "picture_base", "user/", "picture", f.picture)).collect(Collectors.toList())));
	}

	/** Stars a member loves (love points or the selected star). */
	private Object allLove(Member m) {
		return arr(st.stars.values().stream().filter(s -> s.srl == m.star || st.love(m, s.srl)[0] > 0).map(s -> starLove(m, s)).collect(Collectors.toList()));
	}

	private Object allLoveOther(Req r) {
		Member m = st.member(r.l("other_srl"));
		return m == null ? result(false) : o("Info", arr(List.of(o("picture", m.picture, "picture_base", "user/"))), "List", allLove(m));
	}

	private JSONObject rankRow(Member m, long star, String rankKey, int rank) {
		return o(rankKey, rankKey.equals("rank") ? (Object) rank : str(rank), "member_srl", str(m.srl), "nick", m.nick,
				"lovepoint", str(st.love(m, star)[0]), "picture", m.picture, "picture_base", "user/");
	}

	private Object rankTotal(Req r) {
		List<Member> fans = st.fans(r.l("star_srl"));
		List<JSONObject> rows = new ArrayList<>();
		for (Member m : page(fans, r.index())) {
			rows.add(rankRow(m, r.l("star_srl"), "ranking", fans.indexOf(m) + 1));
		}
		return o("List", arr(rows), "moreCnt", more(fans));
	}

	private Object rankSearch(Req r) {
		List<Member> fans = st.fans(r.l("star_srl"));
		return arr(fans.stream().filter(m -> !r.s("search").isEmpty() && m.nick.contains(r.s("search")))
				.map(m -> rankRow(m, r.l("star_srl"), "rank", fans.indexOf(m) + 1)).collect(Collectors.toList()));
	}

	// ---- follows

	private Object follow(Req r) {
		Member other = st.member(r.l("other_srl"));
		if (r.me == null || other == null || other == r.me || st.follow(r.me, other) != null) {
			return result(false);
		}
		st.follow(r.me.srl, other.srl, State.now());
		return result(true);
	}

	private Object unfollow(Req r) {
		Follow f = st.follow(r.me, st.member(r.l("other_srl")));
		return result(f != null && st.follows.remove(f));
	}

	private Object followAlarm(Req r) {
		Follow f = st.follow(r.me, st.member(r.l("member_srl")));
		if (f == null || !r.s("alarm").matches("[YN]")) {
			return result(false);
		}
		f.alarm = r.s("alarm").equals("Y");
		return result(true);
	}

	private Object follows(Member viewer, Member m, boolean following, int index) {
		List<Member> all = st.follows(m, following);
		return o("Data", o("List", arr(page(all, index).stream().map(x -> member(viewer, x)).collect(Collectors.toList())), "moreCnt", more(all)));
	}

	private Object friends(Req r) {
		return r.me == null ? result(false) : o("Data", arr(st.follows(r.me, true).stream().filter(m -> st.follow(m, r.me) != null)
				.map(m -> member(r.me, m)).collect(Collectors.toList())));
	}

	/** MemberB: members the viewer doesn't follow, fans of the viewer's star first; MemberA: those of them in the viewer's city. */
	private Object recommend(Req r) {
		Member me = r.me;
		if (me == null) {
			return result(false);
		}
		List<Member> others = st.live().stream().filter(m -> m != me && !m.staff && st.follow(me, m) == null)
				.sorted(Comparator.comparing((Member m) -> m.star != me.star)).collect(Collectors.toList());
		String city = me.address.split(" ")[0];
		return o("MemberA", arr(others.stream().filter(m -> !city.isEmpty() && m.address.split(" ")[0].equals(city)).map(m -> member(me, m)).collect(Collectors.toList())),
				"MemberB", arr(others.stream().limit(PAGE).map(m -> member(me, m)).collect(Collectors.toList())));
	}

	private Object searchFriend(Req r) {
		Member m = st.byNick(r.s("nick"));
		return m == null ? o("Result", "nosearch") : member(r.me, m);
	}

	// ---- hearts and attendance

	/** Days on the 25-day attendance card (0 before the first attendance). */
	private static int card(Member m) {
		return m.attend.isEmpty() ? 0 : (m.attend.size() - 1) % 25 + 1;
	}

	private static boolean attendedToday(Member m) {
		return !m.attend.isEmpty() && m.attend.get(m.attend.size() - 1).toLocalDate().equals(State.now().toLocalDate());
	}

	private Object attendCheck(Req r) {
		Member m = r.me;
		if (m == null) {
			return result(false);
		}
		return o("btn", attendedToday(m) ? "y" : "n", "count", card(m), "time", m.attend.isEmpty() ? null : State.time(m.attend.get(m.attend.size() - 1)));
	}

	/** Attendance: 5 hearts a day, 25/50/100/200/400 on days 5/10/15/20/25 of the card. */
	private Object attend(Req r) {
		Member m = r.me;
		if (m == null || attendedToday(m)) {
			return o("Result", "fail", "Heart", m == null ? null : str(m.hearts));
		}
		m.attend.add(State.now());
		int count = card(m);
		long heart = count % 5 == 0 ? new long[] { 25, 50, 100, 200, 400 }[count / 5 - 1] : 5;
		st.addHearts(m, heart, "출석 체크 " + count + "일째", State.now());
		return o("Result", o("count", count, "title", "출석 체크", "text", count + "일째 출석! 하트 " + heart + "개를 받았어요."), "Heart", str(m.hearts));
	}

	private Object heartLog(Req r) {
		if (r.me == null) {
			return result(false);
		}
		List<State.HeartLog> log = r.me.log.stream().sorted(Comparator.comparing((State.HeartLog l) -> l.time).reversed()).collect(Collectors.toList());
		return o("moreCnt", more(log), "Heart", str(r.me.hearts), "Data", log.isEmpty() ? "null"
				: arr(page(log, r.index()).stream().map(l -> o("heart", (l.heart > 0 ? "+" : "") + l.heart, "text", l.text, "time", State.time(l.time))).collect(Collectors.toList())));
	}

	// ---- alerts: what the members one follows (with alarm on) did, and replies to one's own posts

	private static class News {
		LocalDateTime time;
		JSONObject row;

		News(LocalDateTime time, Member who, Object... kv) {
			this.time = time;
			row = o(kv);
			try {
				row.put("time", State.time(time)).put("nick", who.nick).put("picture", who.picture == null ? JSONObject.NULL : who.picture).put("picture_base", "user/");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private List<News> news(Member m) {
		List<News> out = new ArrayList<>();
		for (Follow f : st.follows) {
			Member who = st.member(f.to);
			if (f.from != m.srl || !f.alarm || who == null) {
				continue;
			}
			st.posts.values().stream().filter(p -> p.member == who.srl).forEach(p -> out.add(new News(p.time, who, "type", "newsfeed",
					"category", st.categories.get(p.category), "srl", str(p.srl), "title", p.title)));
			st.gifts.stream().filter(g -> g.member == who.srl && g.board.equals("support")).forEach(g -> out.add(new News(g.time, who, "type", "support",
					"name", st.stars.get(st.supports.get(g.target).star).name, "heart", str(g.heart), "srl", str(g.target), "title", st.supports.get(g.target).title)));
		}
		// "{NICK}님이 회원님의 글에 댓글을 남겼습니다": a reply of another member to one of m's posts
		st.replies.values().stream().filter(x -> x.board.equals("newsfeed") && x.member != m.srl && st.member(x.member) != null
				&& st.posts.containsKey(x.target) && st.posts.get(x.target).member == m.srl)
				.forEach(x -> out.add(new News(x.time, st.member(x.member), "type", "reply", "board", x.board, "srl", str(x.target), "title", x.text)));
		out.sort(Comparator.comparing((News n) -> n.time).reversed());
		return out;
	}

	private Object alerts(Req r) {
		if (r.me == null) {
			return result(false);
		}
		List<News> all = news(r.me);
		return o("Total", all.size(), "News", arr(page(all, r.index()).stream().map(n -> n.row).collect(Collectors.toList())));
	}
}
