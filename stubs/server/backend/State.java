package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The backend's data, held in memory: loaded from the seed file, changed by the requests. */
public class State {

	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Likes that make a post a best post; likes that make a reply a best reply. */
	public static final int BEST_LIKES = 10, BEST_REPLY_LIKES = 2;
	/** Love points per post and per timeline photo (hearts sent count one each). */
	public static final int LOVE_PER_POST = 10;

	public static class Img {
		public String base, name;
		public Integer width, height;
	}

	public static class Member {
		public long srl, hearts, star;
		public String email, password, nick, picture, address = "", fanName, gcmId = "";
		public LocalDateTime joined;
		/** deleted: the account was deleted; staff: the admin account (no fan, not recommended). */
		public boolean deleted, staff;
		public List<String> tags = new ArrayList<>();
		public Set<Long> favs = new LinkedHashSet<>();
		public List<LocalDateTime> attend = new ArrayList<>();
		public List<HeartLog> log = new ArrayList<>();
	}

	public static class HeartLog {
		public long heart;
		public String text;
		public LocalDateTime time;
	}

	public static class Star {
		public long srl;
		public int debut;
		public String name;
		public Img icon;
		/** Members of a group: star_member_srl → name. */
		public Map<Long, String> members = new LinkedHashMap<>();
	}

	public static class Follow {
		public long from, to;
		public boolean alarm = true;
		public LocalDateTime time;
	}

	public static class Post {
		public long srl, member, star, category;
		public String title, text;
		public boolean best;
		/** The likes up to this srl made the post a best post; they can't be withdrawn. */
		public long bestLike;
		public LocalDateTime time;
		public List<Img> images = new ArrayList<>();
		public List<String> tags = new ArrayList<>();
	}

	public static class Reply {
		public long srl, target, member;
		public String board, text;
		public List<String> mentions = new ArrayList<>();
		public LocalDateTime time;
	}

	public static class Like {
		public long srl, target, member;
		public String board;
		public LocalDateTime time;
	}

	/** Hearts sent to a support campaign or an event. */
	public static class Gift {
		public long member, target, heart;
		public String board;
		public LocalDateTime time;
	}

	public static class Support {
		public long srl, star, starMember, goal;
		public String title, text, warning;
		public boolean ready, overFund;
		public Img thumbnail, sns;
		public LocalDateTime begin, end, send;
		public List<Img> images = new ArrayList<>();
	}

	public static class History {
		public long srl, star, starMember;
		public String title, text;
		public Img profile;
		public LocalDateTime time;
		public List<Img> images = new ArrayList<>();
	}

	/** type "y" = event, "e" = heart-support event, "n" = result. */
	public static class Event {
		public long srl, views;
		public String title, text, type, warning;
		public Img thumbnail;
		public LocalDateTime begin, end;
		public List<Img> images = new ArrayList<>();
	}

	/** A news-feed banner notice (category 2 = every board) or, without star, a notice of the setting screen. */
	public static class Notice {
		public long srl, star, category;
		public String title, text;
		public Img thumbnail;
		public LocalDateTime begin, end;
		public List<Img> images = new ArrayList<>();
	}

	/** A timeline photo; year 9999 / month 99 = undated. */
	public static class Photo {
		public long srl, star, member;
		public int year, month;
		public Img image;
		public LocalDateTime time;
	}

	/** A requested star waiting for votes. */
	public static class Standby {
		public long srl, goal;
		public String name;
		public Img thumbnail;
		public LocalDateTime time;
		public Map<Long, LocalDateTime> voters = new LinkedHashMap<>();
	}

	public static class Curation {
		public String title, description;
		public List<Long> supports = new ArrayList<>();
	}

	public final Path root;
	public long seq = 1000;
	public final Map<String, Long> sessions = new HashMap<>();
	public final Map<Long, Member> members = new LinkedHashMap<>();
	public final Map<Long, Star> stars = new LinkedHashMap<>();
	/** News-feed categories: srl → name; 1 = best posts, 2 = all boards. */
	public final Map<Long, String> categories = new LinkedHashMap<>();
	public final List<Follow> follows = new ArrayList<>();
	public final Map<Long, Post> posts = new LinkedHashMap<>();
	public final Map<Long, Reply> replies = new LinkedHashMap<>();
	public final List<Like> likes = new ArrayList<>();
	public final List<Gift> gifts = new ArrayList<>();
	public final Map<Long, Support> supports = new LinkedHashMap<>();
	public final Map<Long, History> histories = new LinkedHashMap<>();
	public final Map<Long, Event> events = new LinkedHashMap<>();
	public final Map<Long, Notice> feedNotices = new LinkedHashMap<>();
	public final List<Notice> notices = new ArrayList<>();
	public final Map<Long, Photo> photos = new LinkedHashMap<>();
	public final Map<Long, Standby> standby = new LinkedHashMap<>();
	public final List<Curation> curations = new ArrayList<>();
	/** Forms and records that no screen reads back: contacts, fan-club requests, star requests, reports, messages, timeline date requests. */
	public final Map<String, List<Map<String, String>>> records = new HashMap<>();
	/** Testin register bodies, in arrival order. */
	public final List<String> registrations = new ArrayList<>();
	/** Uploaded images by path under /static/. */
	public final Map<String, byte[]> uploads = new HashMap<>();
	public String version, versionUrl, versionMove, versionAd;
	public long voteCost;

	public State(Path seed) throws IOException {
		root = seed.toAbsolutePath().getParent();
		try {
			load(new JSONObject(new String(Files.readAllBytes(seed), UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad seed " + seed + ": " + e.getMessage(), e);
		}
	}

	private void load(JSONObject j) throws JSONException, IOException {
		JSONObject v = j.getJSONObject("version");
		version = v.getString("version");
		versionUrl = v.getString("url");
		versionMove = v.getString("move");
		versionAd = v.getString("ad");
		voteCost = j.getLong("vote_cost");
		JSONArray a = j.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			categories.put(a.getJSONArray(i).getLong(0), a.getJSONArray(i).getString(1));
		}
		a = j.getJSONArray("stars");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Star s = new Star();
			s.srl = o.getLong("srl");
			s.name = o.getString("name");
			s.debut = o.getInt("debut");
			s.icon = image(o.getString("icon"));
			JSONArray m = o.getJSONArray("members");
			for (int k = 0; k < m.length(); k++) {
				s.members.put(m.getJSONArray(k).getLong(0), m.getJSONArray(k).getString(1));
			}
			stars.put(s.srl, s);
		}
		Map<Member, Long> balance = new HashMap<>();
		a = j.getJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Member m = new Member();
			m.srl = o.getLong("srl");
			m.email = o.getString("email");
			m.password = o.getString("password");
			m.nick = o.getString("nick");
			m.picture = o.optString("picture", null);
			m.address = o.optString("address", "");
			m.fanName = o.optString("fan_name", null);
			m.star = o.getLong("star");
			m.staff = o.optBoolean("staff");
			m.joined = at(-60);
			for (Object t : list(o, "tags")) {
				m.tags.add((String) t);
			}
			for (Object f : list(o, "favs")) {
				m.favs.add(((Number) f).longValue());
			}
			for (int d = o.optInt("attend"); d > 0; d--) {
				m.attend.add(at(-d));
			}
			balance.put(m, o.getLong("hearts"));
			members.put(m.srl, m);
		}
		for (int i = 0; i < a.length(); i++) {
			for (Object to : list(a.getJSONObject(i), "follows")) {
				follow(a.getJSONObject(i).getLong("srl"), ((Number) to).longValue(), at(-30 + i));
			}
		}
		a = j.getJSONArray("supports");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Support s = new Support();
			s.srl = o.getLong("srl");
			s.star = o.getLong("star");
			s.starMember = o.optLong("star_member");
			s.title = o.getString("title");
			s.text = o.getString("text");
			s.warning = o.getString("warning");
			s.goal = o.getLong("goal");
			s.thumbnail = image(o.getString("thumbnail"));
			s.sns = image(o.getString("sns"));
			s.images = images(o);
			s.begin = at(o.getDouble("begin"));
			s.end = at(o.getDouble("end"));
			s.ready = o.optBoolean("ready");
			s.send = s.ready ? at(o.getDouble("send")) : null;
			s.overFund = o.optBoolean("over_fund");
			supports.put(s.srl, s);
			gifts(o, "support", s.srl, s.begin);
			content(o, "support", s.srl, s.begin);
		}
		a = j.getJSONArray("histories");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			History h = new History();
			h.srl = next();
			h.star = o.getLong("star");
			h.starMember = o.optLong("star_member");
			h.title = o.getString("title");
			h.text = o.getString("text");
			h.profile = image(o.getString("profile"));
			h.images = images(o);
			h.time = at(o.getDouble("days"));
			histories.put(h.srl, h);
			content(o, "history", h.srl, h.time);
		}
		a = j.getJSONArray("events");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Event e = new Event();
			e.srl = next();
			e.title = o.getString("title");
			e.text = o.getString("text");
			e.type = o.getString("type");
			e.warning = o.optString("warning", null);
			e.thumbnail = image(o.getString("thumbnail"));
			e.images = images(o);
			e.begin = at(o.getDouble("begin"));
			e.end = at(o.getDouble("end"));
			e.views = o.optLong("views");
			events.put(e.srl, e);
			gifts(o, "event", e.srl, e.begin);
			content(o, "event", e.srl, e.begin);
		}
		a = j.getJSONArray("feed_notices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Notice n = notice(o);
			n.srl = next();
			n.star = o.getLong("star");
			n.category = o.getLong("category");
			n.thumbnail = image(o.getString("thumbnail"));
			n.images = images(o);
			n.end = at(o.getDouble("end"));
			feedNotices.put(n.srl, n);
			content(o, "newsfeed_notice", n.srl, n.begin);
		}
		a = j.getJSONArray("notices");
		for (int i = 0; i < a.length(); i++) {
			notices.add(notice(a.getJSONObject(i)));
		}
		a = j.getJSONArray("posts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Post p = new Post();
			p.srl = next();
			p.member = o.getLong("member");
			p.star = o.getLong("star");
			p.category = o.getLong("category");
			p.title = o.getString("title");
			p.text = o.getString("text");
			p.best = o.optBoolean("best");
			p.time = at(o.getDouble("days"));
			p.images = images(o);
			for (Object t : list(o, "tags")) {
				p.tags.add((String) t);
			}
			posts.put(p.srl, p);
			content(o, "newsfeed", p.srl, p.time);
			p.bestLike = p.best ? seq : 0;
		}
		a = j.getJSONArray("photos");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Photo p = new Photo();
			p.srl = next();
			p.star = o.getLong("star");
			p.member = o.getLong("member");
			LocalDateTime taken = now().minusMonths(o.optInt("months_ago"));
			p.year = o.has("months_ago") ? taken.getYear() : 9999;
			p.month = o.has("months_ago") ? taken.getMonthValue() : 99;
			p.image = image(o.getString("image"));
			p.time = at(o.getDouble("days"));
			photos.put(p.srl, p);
			content(o, "timeline", p.srl, p.time);
		}
		a = j.getJSONArray("standby");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Standby s = new Standby();
			s.srl = next();
			s.name = o.getString("name");
			s.goal = o.getLong("goal");
			s.thumbnail = image(o.getString("thumbnail"));
			s.time = at(o.getDouble("days"));
			standby.put(s.srl, s);
			for (Object m : list(o, "votes")) {
				vote(members.get(((Number) m).longValue()), s, s.time.plusHours(1));
			}
		}
		a = j.getJSONArray("curations");
		for (int i = 0; i < a.length(); i++) {
			Curation c = new Curation();
			c.title = a.getJSONObject(i).getString("title");
			c.description = a.getJSONObject(i).getString("description");
			for (Object s : list(a.getJSONObject(i), "supports")) {
				c.supports.add(((Number) s).longValue());
			}
			curations.add(c);
		}
		// the seed balance is what remains after the seeded hearts were spent: the joining grant makes it so
		for (Map.Entry<Member, Long> e : balance.entrySet()) {
			addHearts(e.getKey(), e.getValue() - e.getKey().hearts, "가입 축하 하트", e.getKey().joined);
		}
	}

	private Notice notice(JSONObject o) throws JSONException {
		Notice n = new Notice();
		n.title = o.getString("title");
		n.text = o.getString("text");
		n.begin = at(o.getDouble("begin"));
		return n;
	}

	/** Seeded likes and replies (with their likes) of one item. */
	private void content(JSONObject o, String board, long srl, LocalDateTime time) throws JSONException {
		for (Object m : list(o, "likes")) {
			like(board, srl, ((Number) m).longValue(), time.plusHours(1));
		}
		JSONArray a = o.optJSONArray("replies");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject r = a.getJSONObject(i);
			List<String> mentions = new ArrayList<>();
			for (Object n : list(r, "mentions")) {
				mentions.add((String) n);
			}
			Reply reply = reply(board, srl, r.getLong("member"), r.getString("text"), mentions, time.plusHours(2 + i));
			content(r, "reply", reply.srl, reply.time);
		}
	}

	private void gifts(JSONObject o, String board, long srl, LocalDateTime time) throws JSONException {
		JSONArray a = o.optJSONArray("gifts");
		for (int i = 0; a != null && i < a.length(); i++) {
			give(members.get(a.getJSONArray(i).getLong(0)), board, srl, a.getJSONArray(i).getLong(1), time.plusHours(3 + i));
		}
	}

	private static List<Object> list(JSONObject o, String key) throws JSONException {
		List<Object> out = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.get(i));
		}
		return out;
	}

	private List<Img> images(JSONObject o) throws JSONException, IOException {
		List<Img> out = new ArrayList<>();
		for (Object path : list(o, "images")) {
			out.add(image((String) path));
		}
		return out;
	}

	/** A seed image by its path under static/ (its size read from the file). */
	private Img image(String path) throws IOException {
		Img img = new Img();
		img.base = path.substring(0, path.lastIndexOf('/') + 1);
		img.name = path.substring(path.lastIndexOf('/') + 1);
		BufferedImage b = ImageIO.read(root.resolve("static").resolve(path).toFile());
		img.width = b.getWidth();
		img.height = b.getHeight();
		return img;
	}

	/** Keeps an uploaded image under base (e.g. "newsfeed/") and returns it with its size (null when unreadable). */
	public Img store(String base, Server.Part part) {
		Img img = new Img();
		String ext = part.filename.contains(".") ? part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
		img.base = base;
		img.name = next() + ext;
		try {
			BufferedImage b = ImageIO.read(new ByteArrayInputStream(part.data));
			if (b != null) {
				img.width = b.getWidth();
				img.height = b.getHeight();
			}
		} catch (IOException e) {
			// not an image ImageIO reads: stored without a size
		}
		uploads.put(base + img.name, part.data);
		return img;
	}

	private static LocalDateTime at(double days) {
		return now().plusMinutes(Math.round(days * 24 * 60));
	}

	public static LocalDateTime now() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
	}

	public static String time(LocalDateTime t) {
		return t == null ? null : TIME.format(t);
	}

	public long next() {
		return ++seq;
	}

	// ---- members and sessions

	public Member member(long srl) {
		Member m = members.get(srl);
		return m == null || m.deleted ? null : m;
	}

	public Member member(String email) {
		return members.values().stream().filter(m -> !m.deleted && m.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	public Member byNick(String nick) {
		return members.values().stream().filter(m -> !m.deleted && m.nick.equals(nick)).findFirst().orElse(null);
	}

	public List<Member> live() {
		return members.values().stream().filter(m -> !m.deleted).collect(Collectors.toList());
	}

	public Member session(String sskey) {
		Long srl = sessions.get(sskey);
		return srl == null ? null : member(srl);
	}

	public String login(Member m) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, m.srl);
		return key;
	}

	public void addHearts(Member m, long heart, String text, LocalDateTime time) {
		HeartLog l = new HeartLog();
		l.heart = heart;
		l.text = text;
		l.time = time;
		m.hearts += heart;
		m.log.add(l);
	}

	public void record(String kind, Member m, Map<String, String> fields) {
		Map<String, String> row = new LinkedHashMap<>(fields);
		row.put("member_srl", m == null ? "" : String.valueOf(m.srl));
		row.put("time", time(now()));
		records.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
	}

	// ---- follows

	public Follow follow(Member from, Member to) {
		return from == null || to == null ? null : follows.stream().filter(f -> f.from == from.srl && f.to == to.srl).findFirst().orElse(null);
	}

	public Follow follow(long from, long to, LocalDateTime time) {
		Follow f = new Follow();
		f.from = from;
		f.to = to;
		f.time = time;
		follows.add(f);
		return f;
	}

	/** Follow status of `other` seen by `viewer`: 0 none, 1 follows the viewer, 2 followed, 3 mutual, 4 the viewer. */
	public String relation(Member viewer, Member other) {
		if (viewer != null && viewer.srl == other.srl) {
			return "4";
		}
		return String.valueOf((follow(other, viewer) != null ? 1 : 0) + (follow(viewer, other) != null ? 2 : 0));
	}

	/** Members that `m` follows (following) or that follow `m`, newest follow first. */
	public List<Member> follows(Member m, boolean following) {
		List<Member> out = new ArrayList<>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			Follow f = follows.get(i);
			Member other = member(following ? f.to : f.from);
			if ((following ? f.from : f.to) == m.srl && other != null) {
				out.add(other);
			}
		}
		return out;
	}

	// ---- likes, replies and their targets

	/** The item that (board, srl) names, or null. */
	public Object target(String board, long srl) {
		switch (board) {
			case "newsfeed": return posts.get(srl);
			case "newsfeed_notice": return feedNotices.get(srl);
			case "event": return events.get(srl);
			case "history": return histories.get(srl);
			case "support": return supports.get(srl);
			case "timeline": return photos.get(srl);
			case "reply": return replies.get(srl);
			default: return null;
		}
	}

	public List<Like> likes(String board, long srl) {
		return likes.stream().filter(l -> l.target == srl && l.board.equals(board) && member(l.member) != null).collect(Collectors.toList());
	}

	public Like like(String board, long srl, Member m) {
		return m == null ? null : likes.stream().filter(l -> l.target == srl && l.board.equals(board) && l.member == m.srl).findFirst().orElse(null);
	}

	public Like like(String board, long srl, long member, LocalDateTime time) {
		Like l = new Like();
		l.srl = next();
		l.board = board;
		l.target = srl;
		l.member = member;
		l.time = time;
		likes.add(l);
		if (board.equals("newsfeed") && likes(board, srl).size() >= BEST_LIKES && !posts.get(srl).best) {
			posts.get(srl).best = true;
			posts.get(srl).bestLike = l.srl;
		}
		return l;
	}

	/** Replies of (board, srl), newest first. */
	public List<Reply> replies(String board, long srl) {
		List<Reply> out = replies.values().stream().filter(r -> r.target == srl && r.board.equals(board)).collect(Collectors.toList());
		out.sort(Comparator.comparingLong((Reply r) -> r.srl).reversed());
		return out;
	}

	public Reply reply(String board, long srl, long member, String text, List<String> mentions, LocalDateTime time) {
		Reply r = new Reply();
		r.srl = next();
		r.board = board;
		r.target = srl;
		r.member = member;
		r.text = text;
		r.mentions = mentions;
		r.time = time;
		replies.put(r.srl, r);
		return r;
	}

	/** Deletes an item's replies and likes (and the likes of those replies). */
	public void forget(String board, long srl) {
		for (Reply r : replies(board, srl)) {
			replies.remove(r.srl);
			forget("reply", r.srl);
		}
		likes.removeIf(l -> l.target == srl && l.board.equals(board));
	}

	// ---- hearts, love points

	/** Moves hearts from a member to a support campaign or an event. */
	public void give(Member m, String board, long srl, long heart, LocalDateTime time) {
		Gift g = new Gift();
		g.member = m.srl;
		g.board = board;
		g.target = srl;
		g.heart = heart;
		g.time = time;
		gifts.add(g);
		String title = board.equals("support") ? supports.get(srl).title : events.get(srl).title;
		addHearts(m, -heart, (board.equals("support") ? "응원: " : "이벤트 참여: ") + title, time);
	}

	public List<Gift> gifts(String board, long srl) {
		return gifts.stream().filter(g -> g.target == srl && g.board.equals(board)).collect(Collectors.toList());
	}

	public long raised(String board, long srl) {
		return gifts(board, srl).stream().mapToLong(g -> g.heart).sum();
	}

	public long supporters(String board, long srl) {
		return gifts(board, srl).stream().mapToLong(g -> g.member).distinct().count();
	}

	public void vote(Member m, Standby s, LocalDateTime time) {
		s.voters.put(m.srl, time);
		addHearts(m, -voteCost, "스타 요청 투표: " + s.name, time);
	}

	/** {lovepoint, hearts sent to the star's supports, posts, timeline photos} of a member for a star. */
	public long[] love(Member m, long star) {
		long heart = gifts.stream().filter(g -> g.member == m.srl && g.board.equals("support") && supports.get(g.target).star == star).mapToLong(g -> g.heart).sum();
		long feed = posts.values().stream().filter(p -> p.member == m.srl && p.star == star).count();
		long photo = photos.values().stream().filter(p -> p.member == m.srl && p.star == star).count();
		return new long[] { heart + LOVE_PER_POST * (feed + photo), heart, feed, photo };
	}

	/** Fans of a star (love points or the star selected), by love points. */
	public List<Member> fans(long star) {
		List<Member> out = live().stream().filter(m -> !m.staff && (m.star == star || love(m, star)[0] > 0)).collect(Collectors.toList());
		out.sort(Comparator.comparingLong((Member m) -> -love(m, star)[0]).thenComparingLong(m -> m.srl));
		return out;
	}

	/** Members who chose the star or keep it as a favourite. */
	public long fanCount(long star) {
		return live().stream().filter(m -> !m.staff && (m.star == star || m.favs.contains(star))).count();
	}

	// ---- Testin

	/** Answers a Testin registration from the registrations received so far. */
	public JSONObject register(String body) {
		if (body.trim().isEmpty()) {
			return Server.o("en", 1);
		}
		registrations.add(body);
		long same = registrations.stream().filter(body::equals).count();
		long distinct = registrations.stream().distinct().count();
		return Server.o("en", 0, "to", 30, "po", registrations.size(), "rc", same, "mc", distinct, "ep", body.length(),
				"lv", "1", "tag", Integer.toHexString(body.hashCode()),
				"data", Server.o("sw", Server.o("apm", 0, "exc", 0, "crash", 0, "wifi", 0, "rperiod", 0, "rback", 0, "http", 0)));
	}
}
