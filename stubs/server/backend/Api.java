package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import backend.Server.Req;
import backend.State.Img;
import backend.State.Member;
import backend.State.Post;
import backend.State.Reply;
import backend.State.Support;

import static backend.Server.arr;
import static backend.Server.o;

/** What the handler groups share: paging and the item shapes that several endpoints answer with. */
abstract class Api {

	static final int PAGE = 20;

	final State st;

	Api(State st) {
		this.st = st;
	}

	abstract void routes(Map<String, Function<Req, Object>> r);

	static String str(long v) {
		return String.valueOf(v);
	}

	/** Page `index` (1, 2, …) of 20 rows. */
	static <T> List<T> page(List<T> all, int index) {
		int from = Math.min(all.size(), (index - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** moreCnt of P-index paging: the pages after the first. */
	static int more(List<?> all) {
		return Math.max(0, (all.size() + PAGE - 1) / PAGE - 1);
	}

	/** P-cursor: the rows (newest first) older than last_srl; all when there is no cursor. */
	static <T> List<T> tail(List<T> all, ToLongFunction<T> srl, long last) {
		return all.stream().filter(t -> last <= 0 || srl.applyAsLong(t) < last).collect(Collectors.toList());
	}

	static <T> List<T> first(List<T> all) {
		return all.subList(0, Math.min(PAGE, all.size()));
	}

	/** [{time}] with the newest time, or [{time:null}] when there is none. */
	static JSONArray latest(java.util.stream.Stream<LocalDateTime> times) {
		return arr(List.of(o("time", State.time(times.max(Comparator.naturalOrder()).orElse(null)))));
	}

	static JSONArray images(List<Img> images) {
		return arr(images.stream().map(i -> o("image_base", i.base, "image", i.name)).collect(Collectors.toList()));
	}

	static JSONObject imageInfo(List<Img> images) {
		Img i = images.isEmpty() ? null : images.get(0);
		return i == null ? o("image_base", null, "image", null, "width", "null", "height", "null")
				: o("image_base", i.base, "image", i.name, "width", i.width == null ? (Object) "null" : i.width, "height", i.height == null ? (Object) "null" : i.height);
	}

	String btn(String board, long srl, Member viewer) {
		return st.like(board, srl, viewer) == null ? "n" : "y";
	}

	/** A member row (MR), seen by `viewer`. */
	JSONObject member(Member viewer, Member m) {
		return o("member_srl", str(m.srl), "nick", m.nick, "picture", m.picture, "picture_base", "user/", "address", m.address,
				"relation", o("status", st.relation(viewer, m), "address", m.address));
	}

	/** A reply row (R); mention is "[nick1,nick2]" or null. */
	JSONObject reply(Member viewer, Reply r) {
		Member m = st.members.get(r.member);
		return o("reply_srl", str(r.srl), "text", r.text, "time", State.time(r.time), "nick", m.nick, "picture_base", "user/",
				"picture", m.picture, "member_srl", str(m.srl), "like_cnt", st.likes("reply", r.srl).size(),
				"btn", btn("reply", r.srl, viewer), "mention", r.mentions.isEmpty() ? null : "[" + String.join(",", r.mentions) + "]",
				"fan_name", m.fanName);
	}

	/** The replies part of a detail answer: the first 20 regular replies and their count. */
	JSONObject replies(JSONObject answer, String board, long srl, Member viewer) {
		List<Reply> all = st.replies(board, srl);
		try {
			answer.put("totalReplyCount", all.size());
			answer.put("Reply", arr(first(all).stream().map(r -> reply(viewer, r)).collect(Collectors.toList())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	/** The replies of a timeline photo as CommentActivity asks for them: mode "M" = only the session member's. */
	List<Reply> photoReplies(Req r, long srl) {
		return st.replies("timeline", srl).stream().filter(x -> !r.s("mode").equals("M") || r.me != null && x.member == r.me.srl)
				.collect(Collectors.toList());
	}

	/** A news-feed card (NF). */
	JSONObject card(Member viewer, Post p) {
		return o("newsfeed_srl", str(p.srl), "title", p.title, "text", p.text, "nick", st.members.get(p.member).nick,
				"like_cnt", st.likes("newsfeed", p.srl).size(), "reply_cnt", str(st.replies("newsfeed", p.srl).size()),
				"time", State.time(p.time), "btn", btn("newsfeed", p.srl, viewer), "imageInfo", imageInfo(p.images));
	}

	/** A support campaign row: the keys of every list that shows campaigns. */
	JSONObject support(Support s) {
		return o("support_srl", str(s.srl), "star_srl", str(s.star), "star_member_srl", str(s.starMember), "title", s.title,
				"heart_goal", str(s.goal), "heart_now", str(st.raised("support", s.srl)), "thumbnail", s.thumbnail.name,
				"thumbnail_base", s.thumbnail.base, "sns", s.sns.name, "sns_base", s.sns.base, "end_time", State.time(s.end),
				"send_time", State.time(s.send), "is_ready", s.ready ? "Y" : "N", "name", name(s.star, s.starMember));
	}

	/** The star's name, with the group member's when there is one. */
	String name(long star, long starMember) {
		State.Star s = st.stars.get(star);
		return s.name + (starMember > 0 ? " " + s.members.get(starMember) : "");
	}

	boolean running(Support s) {
		return !s.ready && s.end.isAfter(State.now());
	}

	/** Campaigns a member sent hearts to, latest first. */
	List<Support> taken(Member m) {
		List<Support> out = new ArrayList<>();
		for (int i = st.gifts.size() - 1; i >= 0; i--) {
			State.Gift g = st.gifts.get(i);
			if (g.member == m.srl && g.board.equals("support") && !out.contains(st.supports.get(g.target))) {
				out.add(st.supports.get(g.target));
			}
		}
		return out;
	}

	/** A star-love row (SL) of a member for a star. */
	JSONObject starLove(Member m, State.Star s) {
		long[] love = st.love(m, s.srl);
		List<Member> fans = st.fans(s.srl);
		int rank = fans.indexOf(m) + 1, total = fans.size() + (rank == 0 ? 1 : 0);
		return o("lovepoint", str(love[0]), "star_srl", str(s.srl), "star_name", s.name, "name", s.name, "icon_base", s.icon.base,
				"icon", s.icon.name, "ranking", rank == 0 ? total : rank, "support_heart", str(love[1]), "timeline_cnt", str(love[3]),
				"newsfeed_cnt", str(love[2]), "totalUser", total);
	}
}
