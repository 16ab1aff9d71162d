/*
 * Registers path-keyed handlers that read and change the shared State for support campaigns and
 * the hearts fans send them, delivery reports (histories), events, star timeline photos, star
 * requests and votes, notices and the version check. routes fills the map it is given. Each
 * handler takes a Req, reading parameters through s, l and index and the session member through
 * me, and returns a JSON object, array or plain string built with Server's o, arr and result and
 * with Api's row shapes. Lists are paged 20 rows at a time through Api.page and Api.more.
 */
package backend;

import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.Server.Req;
import backend.State.Event;
import backend.State.Gift;
import backend.State.History;
import backend.State.Member;
import backend.State.Photo;
import backend.State.Standby;
import backend.State.Star;
import backend.State.Support;

import static backend.Server.arr;
import static backend.Server.o;
import static backend.Server.result;

/** Admin content and what fans do with it: supports and hearts, histories, events, the timeline, star requests, notices, version. */
class Campaigns extends Api {

	Campaigns(State st) {
		super(st);
	}

	@Override
	void routes(Map<String, Function<Req, Object>> r) {
		// Orders by the name that name() builds, the star's name followed by the group member's;
		// support_name and support_end_name both use it.
		Comparator<Support> byName = Comparator.comparing(s -> name(s.star, s.starMember));
		// One star's campaigns, newest begin first: is_ready "Y" gives the finished ones, and any
		// other value gives those not ready.
		r.put("/fm_api/support_list", q -> supports(st.supports.values().stream()
				.filter(s -> s.star == q.l("star_srl") && s.ready == q.s("is_ready").equals("Y")), Comparator.comparing((Support s) -> s.begin).reversed()));
		// running() means not ready and ending after now. This route and the next two order the
		// running campaigns by newest begin, soonest end and name.
		r.put("/fm_api/support_new", q -> supports(st.supports.values().stream().filter(this::running), Comparator.comparing((Support s) -> s.begin).reversed()));
		r.put("/fm_api/support_endtime", q -> supports(st.supports.values().stream().filter(this::running), Comparator.comparing(s -> s.end)));
		r.put("/fm_api/support_name", q -> supports(st.supports.values().stream().filter(this::running), byName));
		// This route and the next two order the finished (ready) campaigns by newest send time,
		// most hearts raised and name.
		r.put("/fm_api/support_end_send", q -> supports(st.supports.values().stream().filter(s -> s.ready), Comparator.comparing((Support s) -> s.send).reversed()));
		// Sorting ascending on the negated total puts the largest first: totals 50, 80 and 10 give
		// keys -50, -80 and -10, so the order is 80, 50, 10.
		r.put("/fm_api/support_end_heart", q -> supports(st.supports.values().stream().filter(s -> s.ready), Comparator.comparingLong(s -> -st.raised("support", s.srl))));
		r.put("/fm_api/support_end_name", q -> supports(st.supports.values().stream().filter(s -> s.ready), byName));
		r.put("/fm_api/support_detail", this::supportDetail);
		r.put("/fm_api/support_fan_list", this::supportFans);
		// A star's group members as rows; an unknown star_srl gives an empty array instead of a
		// failure.
		r.put("/fm_api/support_sorting", q -> st.stars.containsKey(q.l("star_srl")) ? arr(st.stars.get(q.l("star_srl")).members.entrySet().stream()
				.map(e -> o("star_srl", q.s("star_srl"), "star_member_srl", str(e.getKey()), "name", e.getValue())).collect(Collectors.toList())) : arr(List.of()));
		// Without a session the answer is result(false). With star_srl it gives the per-star
		// summary; otherwise it gives the paged campaigns the member sent hearts to.
		r.put("/fm_api_extend/entry_support", q -> q.me == null ? result(false) : q.p.containsKey("star_srl") ? starSupports(q.me, q.l("star_srl")) : entrySupports(q.me, q.index()));
		r.put("/fm_api_extend/entry_support_other", q -> st.member(q.l("other_srl")) == null ? result(false) : entrySupports(st.member(q.l("other_srl")), q.index()));
		r.put("/fm_api/heart", this::sendHearts);
		r.put("/fm_api/n_main", this::badges);
		// Newest first; support_history_total_old uses the reverse of this same comparator.
		Comparator<History> newest = Comparator.comparing((History h) -> h.time).reversed();
		r.put("/fm_api/support_history_list", q -> histories(q, st.histories.values().stream().filter(h -> h.star == q.l("star_srl")), newest));
		r.put("/fm_api/support_history_total_new", q -> histories(q, st.histories.values().stream(), newest));
		r.put("/fm_api/support_history_total_old", q -> histories(q, st.histories.values().stream(), newest.reversed()));
		r.put("/fm_api/support_history_total_name", q -> histories(q, st.histories.values().stream(), Comparator.comparing(h -> name(h.star, h.starMember))));
		r.put("/fm_api/support_history_detail", this::historyDetail);
		r.put("/fm_api/event_list", this::events);
		// The newest begin time among result events (type "n"), or [{time:null}] when there are
		// none.
		r.put("/fm_api/event_time", q -> o("Data", o("EventN", latest(st.events.values().stream().filter(e -> e.type.equals("n")).map(e -> e.begin)))));
		r.put("/fm_api/event_detail", this::eventDetail);
		r.put("/fm_api/timeline_list", this::timelineYear);
		r.put("/fm_api/timeline_image_list", this::timelineMonth);
		r.put("/fm_api/timeline_image_reply", this::timelineReplies);
		r.put("/fm_api/timeline_upload", this::timelineUpload);
		r.put("/fm_api/timeline_request", this::timelineDate);
		// Answered as a bare string rather than JSON: a voteCost of 5 gives "[ 5]".
		r.put("/fm_api_extend/request_star_heart_point", q -> "[ " + st.voteCost + "]");
		r.put("/fm_api/request_star_list", this::standby);
		r.put("/fm_api_extend/request_star_heart", this::vote);
		r.put("/fm_api/star_request", this::requestStar);
		r.put("/fm_api/notice_list", q -> o("Data", arr(st.notices.stream().sorted(Comparator.comparing((State.Notice n) -> n.begin).reversed())
				.map(n -> o("title", n.title, "text", n.text, "time", State.time(n.begin))).collect(Collectors.toList()))));
		r.put("/fm_api_extend/checkversion", q -> arr(List.of(o("url", st.versionUrl, "version", st.version, "move", st.versionMove, "ad", st.versionAd))));
	}

	// ---- support campaigns

	private Object supports(Stream<Support> list, Comparator<Support> order) {
		List<JSONObject> rows = list.sorted(order).map(this::support).collect(Collectors.toList());
		// An empty list answers Data as the string "null", not as an empty array.
		return o("Data", rows.isEmpty() ? "null" : arr(rows));
	}

	private Object supportDetail(Req r) {
		Support s = st.supports.get(r.l("support_srl"));
		if (s == null) {
			// An unknown campaign answers empty parts and a zero count, not result(false).
			return o("Info", arr(List.of()), "Image", arr(List.of()), "totalReplyCount", 0, "Reply", arr(List.of()));
		}
		JSONObject info = support(s);
		try {
			// Adds the detail-only keys onto the list-row shape; put declares a checked
			// JSONException, so it is wrapped.
			info.put("begin_time", State.time(s.begin)).put("text", s.text).put("warning", s.warning).put("support_cnt", str(st.supporters("support", s.srl)))
					.put("over_fund", s.overFund ? "y" : "n").put("like_cnt", str(st.likes("support", s.srl).size())).put("btn", btn("support", s.srl, r.me));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// replies() adds totalReplyCount and the first 20 replies to the answer.
		return replies(o("Info", arr(List.of(info)), "Image", images(s.images)), "support", s.srl, r.me);
	}

	/** Hearts given to a campaign or event, by member, most first. */
	private List<Map.Entry<Long, Long>> givers(String board, long srl) {
		// Sums hearts per member, then sorts by total descending: gifts (m1,3), (m2,5), (m1,4)
		// give m1=7 and m2=5, so m1 comes first.
		return st.gifts(board, srl).stream().collect(Collectors.groupingBy(g -> g.member, Collectors.summingLong(g -> g.heart)))
				.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed()).collect(Collectors.toList());
	}

	private Object supportFans(Req r) {
		List<Map.Entry<Long, Long>> all = givers("support", r.l("support_srl"));
		// moreCnt is the number of pages after the first: 45 givers give 2.
		return o("Data", o("List", arr(page(all, r.index()).stream().map(e -> {
			Member m = st.members.get(e.getKey());
			return o("member_srl", str(m.srl), "heart", str(e.getValue()), "nick", m.nick, "picture", m.picture, "picture_base", "user/");
		}).collect(Collectors.toList())), "moreCnt", more(all)));
	}

	/** The campaigns a member sent hearts to, each with the hearts they sent (total); totalCount = the pages after the first. */
	private Object entrySupports(Member m, int index) {
		// taken() lists campaigns by the member's latest gift first. totalCount here is more(all),
		// the page count after the first, not the number of campaigns.
		List<Support> all = taken(m);
		return o("totalCount", more(all), "SupportList", arr(page(all, index).stream().map(s -> {
			JSONObject row = support(s);
			try {
				// total is only this member's hearts to that campaign, summed over all their
				// gifts.
				return row.put("total", str(st.gifts("support", s.srl).stream().filter(g -> g.member == m.srl).mapToLong(g -> g.heart).sum()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).collect(Collectors.toList())));
	}

	/** A member's hearts for one star: per campaign, and in total. */
	private Object starSupports(Member m, long star) {
		Star s = st.stars.get(star);
		List<JSONObject> rows = new ArrayList<>();
		// Walks every campaign the member gave to and keeps those of the requested star.
		for (Support sup : taken(m)) {
			List<Gift> mine = st.gifts("support", sup.srl).stream().filter(g -> g.member == m.srl).collect(Collectors.toList());
			if (sup.star == star) {
				// time is that of the last of the member's gifts, in the order st.gifts returns
				// them.
				rows.add(o("star_srl", str(star), "support_srl", str(sup.srl), "title", sup.title, "total", str(mine.stream().mapToLong(g -> g.heart).sum()),
						"time", State.time(mine.get(mine.size() - 1).time)));
			}
		}
		// TotalHeart is empty for an unknown star; support_heart is element 1 of st.love.
		return o("TotalHeart", arr(s == null ? List.of() : List.of(o("name", s.name, "support_heart", str(st.love(m, star)[1])))), "SupportList", arr(rows));
	}

	/** Sends hearts to a running campaign (up to its goal unless it may be overfunded) or a running heart event. */
	private Object sendHearts(Req r) {
		long heart;
		try {
			double amount = Double.parseDouble(r.s("heart"));
			heart = (long) amount;
			if (heart != amount) {
				heart = 0;
			}
		} catch (NumberFormatException e) {
			heart = 0;
		}
		String board = r.s("board");
		long srl = r.l("srl");
		Support s = st.supports.get(srl);
		Event e = st.events.get(srl);
		LocalDateTime now = State.now();
		// For a campaign, it must be running and either allow overfunding or stay within its goal:
		// with goal 100 and 95 raised, 5 passes and 6 fails. For an event, it must be of type "e"
		// with begin at or before now and end after now.
		boolean open = board.equals("support") ? s != null && running(s) && (s.overFund || st.raised("support", srl) + heart <= s.goal)
				: board.equals("event") && e != null && e.type.equals("e") && !e.begin.isAfter(now) && e.end.isAfter(now);
		// The member must hold at least the hearts sent.
		if (r.me == null || !open || heart < 1 || r.me.hearts < heart) {
			return result(false);
		}
		st.give(r.me, board, srl, heart, now);
		// my_heart is read after give(), so it reflects whatever give() did to the member's
		// balance.
		return o("support_cnt", str(st.supporters(board, srl)), "my_heart", str(r.me.hearts));
	}

	/** The newest time of each section of a star, for the tab badges. */
	private Object badges(Req r) {
		long star = r.l("star_srl");
		// Each badge is the newest time in its section for this star, or null when the section is
		// empty.
		return o("supportTime", latest(st.supports.values().stream().filter(s -> s.star == star && running(s)).map(s -> s.begin)),
				"supportSendTime", latest(st.supports.values().stream().filter(s -> s.star == star && s.ready).map(s -> s.send)),
				"supportHistoryTime", latest(st.histories.values().stream().filter(h -> h.star == star).map(h -> h.time)),
				"timelineTime", latest(st.photos.values().stream().filter(p -> p.star == star).map(p -> p.time)),
				"newsfeedTime", latest(st.posts.values().stream().filter(p -> p.star == star).map(p -> p.time)));
	}

	// ---- histories (delivery reports)

	private JSONObject history(Member viewer, History h) {
		// This row shape serves both the history lists and the detail Info.
		return o("support_history_srl", str(h.srl), "star_srl", str(h.star), "star_member_srl", str(h.starMember), "title", h.title, "text", h.text,
				"like_cnt", str(st.likes("history", h.srl).size()), "reply_cnt", str(st.replies("history", h.srl).size()), "profile", h.profile.name,
				"profile_base", h.profile.base, "support_time", State.time(h.time), "btn", btn("history", h.srl, viewer), "Image", images(h.images),
				"name", name(h.star, h.starMember));
	}

	private Object histories(Req r, Stream<History> list, Comparator<History> order) {
		List<History> all = list.sorted(order).collect(Collectors.toList());
		// Sorting happens before paging, so each page follows the chosen order across all
		// histories.
		return o("Data", o("List", arr(page(all, r.index()).stream().map(h -> history(r.me, h)).collect(Collectors.toList())), "moreCnt", more(all)));
	}

	private Object historyDetail(Req r) {
		History h = st.histories.get(r.l("support_history_srl"));
		if (h == null) {
			return result(false);
		}
		return replies(o("Info", arr(List.of(history(r.me, h))), "Image", images(h.images)), "history", h.srl, r.me);
	}

	// ---- events

	/** type y: the events (plain and heart events), n: the results. */
	private Object events(Req r) {
		// type "y" keeps every event whose type is not "n"; any other type value keeps only the
		// "n" (result) events.
		List<JSONObject> rows = st.events.values().stream().filter(e -> e.type.equals("n") != r.s("type").equals("y"))
				.sorted(Comparator.comparing((Event e) -> e.begin).reversed())
				.map(e -> o("event_srl", str(e.srl), "title", e.title, "type", e.type, "thumbnail_base", e.thumbnail.base, "thumbnail", e.thumbnail.name,
						"end_time", State.time(e.end), "view_cnt", str(e.views))).collect(Collectors.toList());
		return o("Data", rows.isEmpty() ? "null" : arr(rows));
	}

	/** An event; `heart` is what the session member sent to it. Each request counts a view. */
	private Object eventDetail(Req r) {
		Event e = st.events.get(r.l("event_srl"));
		if (e == null) {
			return result(false);
		}
		// The view is counted before the answer is built, so the returned view count includes this
		// request; unknown events return earlier and count nothing.
		e.views++;
		// Without a session, heart is 0.
		long mine = r.me == null ? 0 : st.gifts("event", e.srl).stream().filter(g -> g.member == r.me.srl).mapToLong(g -> g.heart).sum();
		return replies(o("Info", o("title", e.title, "text", e.text, "begin_time", State.time(e.begin), "end_time", State.time(e.end), "type", e.type,
				"like_cnt", str(st.likes("event", e.srl).size()), "btn", btn("event", e.srl, r.me), "imageInfo", images(e.images),
				"warning", e.warning, "support_cnt", str(st.supporters("event", e.srl)), "heart", str(mine))), "event", e.srl, r.me);
	}

	// ---- timeline

	private static String two(int month) {
		// Zero-pads to two digits: 3 gives "03" and 99 stays "99".
		return String.format("%02d", month);
	}

	/** The months of a year that have photos of the star, and the undated ones (month 99). */
	private Object timelineYear(Req r) {
		Star s = st.stars.get(r.l("star_srl"));
		int year = (int) r.l("year");
		if (s == null) {
			return result(false);
		}
		List<JSONObject> months = new ArrayList<>();
		// Months run December to January with the undated bucket last. Each month's cover is its
		// newest photo (highest srl), because photos() sorts that way.
		for (int month : new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 99 }) {
			List<Photo> in = photos(s.srl, year, month);
			if (!in.isEmpty()) {
				Photo cover = in.get(0);
				months.add(o("timeline_srl", str(cover.srl), "star_srl", str(s.srl), "year", str(cover.year), "month", two(month),
						"thumbnail_base", cover.image.base, "thumbnail", cover.image.name, "cnt", str(in.size())));
			}
		}
		return o("Year", str(year), "Debut", str(s.debut), "Month", arr(months));
	}

	/** Photos of a star for (year, month), newest first; month 99 = the undated photos of any year. */
	private List<Photo> photos(long star, int year, int month) {
		// Month 99 ignores the year, so undated photos show under every year asked for.
		return st.photos.values().stream().filter(p -> p.star == star && p.month == month && (month == 99 || p.year == year))
				.sorted(Comparator.comparingLong((Photo p) -> -p.srl)).collect(Collectors.toList());
	}

	private Object timelineMonth(Req r) {
		List<Photo> all = photos(r.l("star_srl"), (int) r.l("year"), (int) r.l("month"));
		// The same (star, year, month) selection as timelineYear's count, paged.
		return o("Data", o("List", arr(page(all, r.index()).stream().map(p -> o("timeline_list_srl", str(p.srl), "star_srl", str(p.star),
				"year", str(p.year), "month", two(p.month), "image", p.image.name, "image_base", p.image.base,
				"like_cnt", str(st.likes("timeline", p.srl).size()), "reply_cnt", str(st.replies("timeline", p.srl).size()), "time", State.time(p.time),
				"btn", btn("timeline", p.srl, r.me), "width", p.image.width == null ? (Object) "null" : p.image.width,
				"height", p.image.height == null ? (Object) "null" : p.image.height)).collect(Collectors.toList())), "moreCnt", more(all)));
	}

	/** The first 20 replies (all, or mode "M": mine) and their count. */
	private Object timelineReplies(Req r) {
		long srl = r.l("timeline_list_srl");
		// An unknown photo answers result(false) rather than an empty list.
		if (!st.photos.containsKey(srl)) {
			return result(false);
		}
		List<State.Reply> all = photoReplies(r, srl);
		return o("totalReplyCount", all.size(), "Reply", arr(first(all).stream().map(x -> reply(r.me, x)).collect(Collectors.toList())));
	}

	/** Stores photos for (year, month), or undated without them (or with year 9999 / month 99). */
	private Object timelineUpload(Req r) {
		Star s = st.stars.get(r.l("star_srl"));
		int year = (int) r.l("year"), month = (int) r.l("month");
		// Any year of 0 or less, year 9999, or month outside 1 to 12 stores the photos undated:
		// year 2019 with month 13 is kept as 9999/99.
		boolean dated = year > 0 && year != 9999 && month >= 1 && month <= 12;
		// Checked before any photo is stored, so a rejected upload stores nothing.
		if (r.me == null || s == null || r.pictures().isEmpty()) {
			return result(false);
		}
		for (Server.Part part : r.pictures()) {
			Photo p = new Photo();
			// Each uploaded part becomes its own photo with a fresh serial.
			p.srl = st.next();
			p.star = s.srl;
			p.member = r.me.srl;
			p.year = dated ? year : 9999;
			p.month = dated ? month : 99;
			p.image = st.store("timeline/", part);
			p.time = State.now();
			st.photos.put(p.srl, p);
		}
		return result(true);
	}

	/** Dates a photo: not before the star's debut, not in the future. */
	private Object timelineDate(Req r) {
		Photo p = st.photos.get(r.l("timeline_list_srl"));
		// An unknown photo leaves s null, so the check below answers result(false).
		Star s = p == null ? null : st.stars.get(p.star);
		int year = (int) r.l("year"), month = (int) r.l("month");
		LocalDateTime now = State.now();
		if (r.me == null || s == null || month < 1 || month > 12) {
			return result(false);
		}
		// The debut check runs before the future check: with debut 2015, year 2014 gives "debut
		// error".
		if (year < s.debut) {
			return o("Result", "debut error");
		}
		// The current year is allowed only up to the current month; any later year is rejected.
		if (year > now.getYear() || (year == now.getYear() && month > now.getMonthValue())) {
			return o("Result", "big time error");
		}
		// The change is recorded with the new values before the photo is updated.
		st.record("timeline_date", r.me, Map.of("timeline_list_srl", str(p.srl), "year", str(year), "month", str(month)));
		p.year = year;
		p.month = month;
		return result(true);
	}

	// ---- star requests

	private Object standby(Req r) {
		// btn is "y" when the session member has already voted.
		List<JSONObject> rows = st.standby.values().stream().sorted(Comparator.comparing((Standby s) -> s.time).reversed())
				.map(s -> o("standby_srl", str(s.srl), "name", s.name, "vote_goal", str(s.goal), "vote_now", str(s.voters.size()),
						"thumbnail", s.thumbnail.name, "thumbnail_base", s.thumbnail.base, "btn", r.me != null && s.voters.containsKey(r.me.srl) ? "y" : "n"))
				.collect(Collectors.toList());
		return o("Data", rows.isEmpty() ? "null" : arr(rows));
	}

	/** One vote per member while the goal isn't reached; costs voteCost hearts. */
	private Object vote(Req r) {
		Standby s = st.standby.get(r.l("standby_srl"));
		// One vote per member, no votes once voters reach the goal, and at least voteCost hearts
		// required; any failed condition answers "fail" without a change.
		boolean ok = r.me != null && s != null && !s.voters.containsKey(r.me.srl) && s.voters.size() < s.goal && r.me.hearts >= st.voteCost;
		if (ok) {
			st.vote(r.me, s, State.now());
		}
		// my_heart is null without a session and is read after vote().
		return o("Result", ok ? "success" : "fail", "my_heart", r.me == null ? null : str(r.me.hearts));
	}

	private Object requestStar(Req r) {
		// An empty text is refused, and nothing is recorded.
		if (r.me == null || r.s("text").isEmpty()) {
			return result(false);
		}
		st.record("star_request", r.me, Map.of("text", r.s("text")));
		return result(true);
	}
}
