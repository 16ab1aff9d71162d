package backend;

import org.json.JSONObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.Server.Req;
import backend.State.Like;
import backend.State.Member;
import backend.State.Notice;
import backend.State.Post;
import backend.State.Reply;

import static backend.Server.arr;
import static backend.Server.o;
import static backend.Server.result;

/** The news feed: posts, categories, hashtags, likes, replies on every board, curations, search. */
class Feed extends Api {

	Feed(State st) {
		super(st);
	}

	@Override
	void routes(Map<String, Function<Req, Object>> r) {
		r.put("/fm_api/newsfeed_category", q -> arr(st.categories.entrySet().stream()
				.map(e -> o("newsfeed_category_srl", str(e.getKey()), "category", e.getValue())).collect(Collectors.toList())));
		r.put("/fm_api/newsfeed_list", this::list);
		r.put("/fm_api/newsfeed_best_list", q -> o("NewsfeedList", cards(q, posts(q.l("star_srl"), q.l("category_srl")).filter(p -> p.best))));
		r.put("/fm_api_extend/member_newsfeed_list", q -> q.me == null ? result(false) : memberPosts(q, q.me, false));
		r.put("/fm_api_extend/member_newsfeed_list_other", q -> st.member(q.l("other_srl")) == null ? result(false) : memberPosts(q, st.member(q.l("other_srl")), false));
		r.put("/fm_api/best_sskey", q -> q.me == null ? result(false) : memberPosts(q, q.me, true));
		r.put("/fm_api/best_srl", q -> st.member(q.l("other_srl")) == null ? result(false) : memberPosts(q, st.member(q.l("other_srl")), true));
		r.put("/fm_api_extend/newsfeed_detail", this::detail);
		r.put("/fm_api/newsfeed_notice_detail", this::noticeDetail);
		r.put("/fm_api_extend/newsfeed_write", this::write);
		r.put("/fm_api/newsfeed_modify", this::modify);
		r.put("/fm_api_extend/newsfeed_modify_hashtag", this::modifyTags);
		r.put("/fm_api_extend/newsfeed_delete", this::delete);
		r.put("/fm_api_extend/newsfeed_best_notification_test", q -> result(st.posts.containsKey(q.l("newsfeed_srl"))));
		r.put("/fm_api/like", this::like);
		r.put("/fm_api/like_cancel", this::unlike);
		r.put("/fm_api/like_list", this::likeList);
		r.put("/fm_api/reply", this::reply);
		r.put("/fm_api_extend/reply_best_list", q -> o("Data", arr(best(q.s("board"), q.l("srl")).map(x -> reply(q.me, x)).collect(Collectors.toList()))));
		r.put("/fm_api/more_reply", this::moreReplies);
		r.put("/fm_api/my_reply", this::myReplies);
		r.put("/fm_api/reply_delete", this::deleteReply);
		r.put("/fm_api/report", this::report);
		r.put("/fm_api_extend/curation_list", this::supportCurations);
		r.put("/fm_api_extend/newsfeed_best_list", this::postCurations);
		r.put("/fm_api_extend/newsfeed_search", this::search);
		r.put("/fm_api_extend/newsfeed_hashtag_search", q -> tagSearch(q.s("keyword"), st.posts.values().stream().map(p -> p.tags)));
		r.put("/fm_api_extend/member_hashtag_search", q -> tagSearch(q.s("keyword"), st.live().stream().map(m -> m.tags)));
		r.put("/fm_api_extend/hashtag_suggest", q -> o("Hashtags", arr(Stream.concat(
				popular(st.posts.values().stream().map(p -> p.tags)).map(t -> o("hashtag", t, "suggest", "newsfeed")),
				popular(st.live().stream().map(m -> m.tags)).map(t -> o("hashtag", t, "suggest", "member"))).collect(Collectors.toList()))));
	}

	// ---- listing posts

	/** Posts of a star, newest first: category 1 = best posts, 2 = every board. */
	private Stream<Post> posts(long star, long category) {
		return st.posts.values().stream().filter(p -> p.star == star && (category == 1 ? p.best : category == 2 || p.category == category))
				.sorted(Comparator.comparingLong((Post p) -> -p.srl));
	}

	/** The page of cards after last_srl. */
	private List<JSONObject> cards(Req r, Stream<Post> posts) {
		return first(tail(posts.collect(Collectors.toList()), p -> p.srl, r.l("last_srl"))).stream().map(p -> card(r.me, p)).collect(Collectors.toList());
	}

	private Object list(Req r) {
		long star = r.l("star_srl"), category = r.l("category_srl");
		List<Post> rest = tail(posts(star, category).collect(Collectors.toList()), p -> p.srl, r.l("last_srl"));
		return o("moreCnt", Math.max(0, rest.size() - PAGE),
				"Notice", arr(st.feedNotices.values().stream().filter(n -> n.star == star && (n.category == category || n.category == 2) && running(n))
						.map(n -> o("newsfeed_notice_srl", str(n.srl), "thumbnail_base", n.thumbnail.base, "thumbnail", n.thumbnail.name)).collect(Collectors.toList())),
				"NewsfeedList", arr(first(rest).stream().map(p -> card(r.me, p)).collect(Collectors.toList())));
	}

	private static boolean running(Notice n) {
		return !n.begin.isAfter(State.now()) && n.end.isAfter(State.now());
	}

	/** A member's posts for a star (only best ones if asked); "null" when there are none at all. */
	private Object memberPosts(Req r, Member m, boolean best) {
		List<Post> all = st.posts.values().stream().filter(p -> p.member == m.srl && p.star == r.l("star_srl") && (p.best || !best))
				.sorted(Comparator.comparingLong((Post p) -> -p.srl)).collect(Collectors.toList());
		return o("Data", all.isEmpty() ? "null" : arr(cards(r, all.stream())));
	}

	private Object detail(Req r) {
		Post p = st.posts.get(r.l("newsfeed_srl"));
		if (p == null) {
			return result(false);
		}
		Member m = st.members.get(p.member);
		JSONObject info = o("newsfeed_category_srl", str(p.category), "star_srl", str(p.star), "title", p.title, "text", p.text,
				"member_srl", str(m.srl), "nick", m.nick, "picture", m.picture, "picture_base", "user/", "like_cnt", st.likes("newsfeed", p.srl).size(),
				"time", State.time(p.time), "btn", btn("newsfeed", p.srl, r.me), "myBtn", r.me == m ? "y" : "n");
		List<JSONObject> others = posts(p.star, p.category).filter(x -> x != p).limit(6)
				.map(x -> o("newsfeed_srl", str(x.srl), "title", x.title, "imageInfo", imageInfo(x.images))).collect(Collectors.toList());
		return replies(o("Info", arr(List.of(info)), "Pic", images(p.images), "Others", o("NewsfeedList", arr(others)),
				"Hashtags", o("Hashtags", arr(p.tags.stream().map(t -> o("hashtag", t)).collect(Collectors.toList())))), "newsfeed", p.srl, r.me);
	}

	private Object noticeDetail(Req r) {
		Notice n = st.feedNotices.get(r.l("newsfeed_notice_srl"));
		if (n == null) {
			return result(false);
		}
		return replies(o("List", arr(List.of(o("newsfeed_notice_srl", str(n.srl), "newsfeed_category_srl", str(n.category), "star_srl", str(n.star),
				"time", State.time(n.begin), "title", n.title, "text", n.text, "begin_time", State.time(n.begin), "end_time", State.time(n.end),
				"like_cnt", st.likes("newsfeed_notice", n.srl).size(), "btn", btn("newsfeed_notice", n.srl, r.me), "imageInfo", images(n.images))))),
				"newsfeed_notice", n.srl, r.me);
	}

	// ---- writing posts

	/** A board a post can be written to (not the best or all-boards lists). */
	private boolean board(long category) {
		return category > 2 && st.categories.containsKey(category);
	}

	private Object write(Req r) {
		Member m = r.me;
		long star = r.l("star_srl"), category = r.l("newsfeed_category_srl");
		if (m == null || !st.stars.containsKey(star) || !board(category) || r.s("title").isEmpty() || r.s("text").isEmpty()) {
			return result(false);
		}
		Post last = st.posts.values().stream().filter(p -> p.member == m.srl).reduce((a, b) -> b).orElse(null);
		if (last != null && last.title.equals(r.s("title")) && last.text.equals(r.s("text"))) {
			return o("Result", "duplication");
		}
		Post p = new Post();
		p.srl = st.next();
		p.member = m.srl;
		p.star = star;
		p.category = category;
		p.title = r.s("title");
		p.text = r.s("text");
		p.time = State.now();
		r.pictures().forEach(part -> p.images.add(st.store("newsfeed/", part)));
		p.tags = r.list("hashtag").stream().distinct().limit(5).collect(Collectors.toList());
		st.posts.put(p.srl, p);
		return o("Result", "success", "newsfeed_srl", str(p.srl));
	}

	/** The session member's own post, or null. */
	private Post own(Req r) {
		Post p = st.posts.get(r.l("newsfeed_srl"));
		return p != null && r.me != null && p.member == r.me.srl ? p : null;
	}

	private Object modify(Req r) {
		Post p = own(r);
		if (p == null || !board(r.l("newsfeed_category_srl")) || r.s("title").isEmpty() || r.s("text").isEmpty()) {
			return result(false);
		}
		p.title = r.s("title");
		p.text = r.s("text");
		p.category = r.l("newsfeed_category_srl");
		p.images = r.pictures().stream().map(part -> st.store("newsfeed/", part)).collect(Collectors.toList());
		return result(true);
	}

	private Object modifyTags(Req r) {
		Post p = own(r);
		if (p != null) {
			p.tags = r.list("hashtag").stream().distinct().limit(5).collect(Collectors.toList());
		}
		return result(p != null);
	}

	private Object delete(Req r) {
		Post p = own(r);
		if (p != null) {
			st.posts.remove(p.srl);
			st.forget("newsfeed", p.srl);
		}
		return result(p != null);
	}

	// ---- likes

	private Object like(Req r) {
		String board = r.s("board");
		long srl = r.l("srl");
		if (r.me == null || st.target(board, srl) == null || st.like(board, srl, r.me) != null) {
			return result(false);
		}
		st.like(board, srl, r.me.srl, State.now());
		return result(true);
	}

	/** Removes a like; a best post keeps the likes that made it one. */
	private Object unlike(Req r) {
		Object target = st.target(r.s("board"), r.l("srl"));
		Like like = st.like(r.s("board"), r.l("srl"), r.me);
		if (target == null || like == null) {
			return result(false);
		}
		if (target instanceof Post && ((Post) target).best && like.srl <= ((Post) target).bestLike) {
			return o("Result", "bestnewsfeed");
		}
		st.likes.remove(like);
		return result(true);
	}

	private Object likeList(Req r) {
		List<Like> all = st.likes(r.s("board"), r.l("srl"));
		all.sort(Comparator.comparingLong((Like l) -> -l.srl));
		List<Like> rest = tail(all, l -> l.srl, r.l("last_srl"));
		return o("Data", o("List", arr(first(rest).stream().map(l -> {
			JSONObject row = member(r.me, st.members.get(l.member));
			try {
				return row.put("like_srl", str(l.srl));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).collect(Collectors.toList())), "moreCnt", Math.max(0, rest.size() - PAGE)));
	}

	// ---- replies (every board)

	private Object reply(Req r) {
		String text = r.p.containsKey("text") ? r.s("text") : r.s("msg");
		if (r.me == null || st.target(r.s("board"), r.l("srl")) == null || text.isEmpty()) {
			return result(false);
		}
		st.reply(r.s("board"), r.l("srl"), r.me.srl, text, r.list("mention"), State.now());
		return result(true);
	}

	/** Best replies: the three most liked with at least BEST_REPLY_LIKES likes. */
	private Stream<Reply> best(String board, long srl) {
		return st.replies(board, srl).stream().filter(x -> st.likes("reply", x.srl).size() >= State.BEST_REPLY_LIKES)
				.sorted(Comparator.comparingInt((Reply x) -> -st.likes("reply", x.srl).size())).limit(3);
	}

	private Object moreReplies(Req r) {
		if (r.s("board").equals("timeline") && r.p.containsKey("num")) {
			// CommentActivity: one reply a request, the (num - 1)-th after the first page of 20
			List<Reply> rest = photoReplies(r, r.l("srl"));
			int at = PAGE + (int) r.l("num") - 2;
			return at >= PAGE && at < rest.size() ? reply(r.me, rest.get(at)) : result(false);
		}
		List<Reply> all = st.replies(r.s("board"), r.l("srl"));
		return o("totalReplyCount", all.size(), "Reply", arr(first(tail(all, x -> x.srl, r.l("last_srl"))).stream().map(x -> reply(r.me, x)).collect(Collectors.toList())));
	}

	private Object myReplies(Req r) {
		List<JSONObject> mine = st.replies(r.s("board"), r.l("srl")).stream().filter(x -> r.me != null && x.member == r.me.srl).map(x -> reply(r.me, x)).collect(Collectors.toList());
		return o("Data", mine.isEmpty() ? "null" : arr(mine));
	}

	private Object deleteReply(Req r) {
		Reply x = st.replies.get(r.l("reply_srl"));
		if (x == null || r.me == null || x.member != r.me.srl) {
			return result(false);
		}
		st.replies.remove(x.srl);
		st.forget("reply", x.srl);
		return result(true);
	}

	/** A report of a post or reply (board + srl); a bare reply_srl names a reply. */
	private Object report(Req r) {
		boolean bySrl = r.p.containsKey("srl");
		String board = bySrl ? r.s("board") : "reply";
		long srl = r.l(bySrl ? "srl" : "reply_srl");
		if (r.me == null || st.target(board, srl) == null) {
			return result(false);
		}
		st.record("report", r.me, Map.of("board", board, "srl", str(srl)));
		return result(true);
	}

	// ---- curations

	private Object supportCurations(Req r) {
		return o("Data", arr(st.curations.stream().map(c -> o("support_curation_srl", str(st.curations.indexOf(c) + 1), "title", c.title,
				"description", c.description, "Supports", arr(c.supports.stream().map(st.supports::get).filter(s -> s != null && running(s))
						.map(this::support).collect(Collectors.toList())))).collect(Collectors.toList())));
	}

	/** The three most liked best posts of each board of a star. */
	private Object postCurations(Req r) {
		long star = r.l("star_srl");
		return o("Data", arr(st.categories.keySet().stream().filter(this::board).map(c -> o("newsfeed_category_srl", str(c), "category", st.categories.get(c),
				"Newsfeeds", arr(posts(star, c).filter(p -> p.best).sorted(Comparator.comparingInt((Post p) -> -st.likes("newsfeed", p.srl).size())).limit(3)
						.map(p -> o("newsfeed_srl", str(p.srl), "title", p.title, "imageInfo", imageInfo(p.images))).collect(Collectors.toList()))))
				.collect(Collectors.toList())));
	}

	// ---- search

	/** method 1: title or text, 2: author nick, 3: post hashtag, 4: members with that user tag. */
	private Object search(Req r) {
		String key = r.s("keyword");
		long last = r.l("last_srl");
		if (r.s("method").equals("4")) {
			List<Member> found = st.live().stream().filter(m -> m.tags.contains(key)).sorted(Comparator.comparingLong((Member m) -> -m.srl)).collect(Collectors.toList());
			return o("Members", arr(first(tail(found, m -> m.srl, last)).stream().map(m -> member(r.me, m)).collect(Collectors.toList())));
		}
		Predicate<Post> match = r.s("method").equals("1") ? p -> (p.title + "\n" + p.text).toLowerCase().contains(key.toLowerCase())
				: r.s("method").equals("2") ? p -> st.members.get(p.member).nick.contains(key) : p -> p.tags.contains(key);
		return o("NewsfeedList", arr(key.isEmpty() ? List.of() : cards(r, st.posts.values().stream().filter(match).sorted(Comparator.comparingLong((Post p) -> -p.srl)))));
	}

	/** Same: the tag itself with its use count; Like: other tags that contain it. */
	private Object tagSearch(String key, Stream<List<String>> tagLists) {
		Map<String, Long> uses = tagLists.flatMap(List::stream).collect(Collectors.groupingBy(t -> t, LinkedHashMap::new, Collectors.counting()));
		return o("Same", arr(key.isEmpty() || !uses.containsKey(key) ? List.of() : List.of(o("hashtag", key, "total", str(uses.get(key))))),
				"Like", arr(uses.keySet().stream().filter(t -> !key.isEmpty() && !t.equals(key) && t.contains(key)).limit(PAGE).map(t -> o("hashtag", t)).collect(Collectors.toList())));
	}

	/** The five most used tags. */
	private static Stream<String> popular(Stream<List<String>> tagLists) {
		Map<String, Long> uses = tagLists.flatMap(List::stream).collect(Collectors.groupingBy(t -> t, LinkedHashMap::new, Collectors.counting()));
		return uses.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(5).map(Map.Entry::getKey);
	}
}
