// Part of the replacement for the app's backend, which can't be had (see ReplacementServer.java).
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.map;

/** 爱意说: posts (text, pictures, shared specials), comments, likes and the confession wall. */
class Feed {

	static final int POSTS_PER_PAGE = 10;

	static void register(ReplacementServer s) {
		s.route("/queryAiyiSayIndex", Feed::index);
		s.route("/queryMyAiyiSay", Feed::userPosts);
		s.route("/insertAiyiSaysNoImage", Feed::publish);
		s.route("/insertAiyiSays", Feed::publish);
		s.route("/insertAiyiShare", Feed::share);
		s.route("/deleteAiyisay", Feed::deletePost);
		s.route("/insertAiyiComment", Feed::comment);
		s.route("/deleteCommentById", Feed::deleteComment);
		s.route("/insertConfessionWall", Feed::confess);
	}

	static Model.Post post(ReplacementServer s, int id) {
		return ReplacementServer.find(s.posts, p -> p.id == id);
	}

	static String name(ReplacementServer s, int memberId) {
		Model.Member m = s.memberById(memberId);
		return m == null ? "" : m.nickname;
	}

	/** The feed: the viewer ({} when not logged in), the latest three confessions, and a page of all posts. */
	static Object index(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member me = s.member(r);
		List<Object> wall = new ArrayList<Object>();
		for (Model.Confession c : ReplacementServer.page(ReplacementServer.reversed(s.confessions), 1, 3)) {
			wall.add(map("member_nickname", name(s, c.memberId), "confession_content", c.content));
		}
		List<Object> list = new ArrayList<Object>();
		for (Model.Post p : ReplacementServer.page(ReplacementServer.reversed(s.posts), r.getInt("pageNum", 1), POSTS_PER_PAGE)) {
			Model.Member author = s.memberById(p.memberId);
			List<Object> comments = new ArrayList<Object>();
			for (Model.Comment c : s.comments) {
				if (c.postId == p.id) {
					Model.Member by = s.memberById(c.memberId);
					comments.add(map("cId", c.id, "sId", c.postId, "parentId", c.parentId, "comment", c.comment,
							"commentCreateTime", c.createTime, "commentUserId", c.memberId, "commentUserName", by.nickname,
							"commentUserPortrait", by.portrait, "saidUserId", p.memberId, "replyUserName", name(s, c.replyMemberId)));
				}
			}
			list.add(map("sId", p.id, "userId", p.memberId, "username", author.nickname, "userPortrait", author.portrait,
					"createTime", p.createTime, "praiseCount", s.likeCount("3:" + p.id),
					"isPraise", me != null && s.liked("3:" + p.id, me.id) ? 1 : 0, "text", p.text, "type", p.type,
					"littleImagesList", p.images, "imagesList", p.images, "shareEntity", share(p), "commentList", comments));
		}
		Object member = me == null ? map() : map("id", me.id, "nickname", me.nickname, "portrait", me.portrait);
		return map("member", member, "confessionList", wall, "aiyiSayList", list);
	}

	static Map<String, Object> share(Model.Post p) {
		return map("title", p.shareTitle, "link", p.shareLink, "image", p.shareImage);
	}

	/** One member's posts, own (by session) or someone else's (userId), grouped by day, newest first. */
	static Object userPosts(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = r.params.containsKey("userId") ? s.memberById(r.getInt("userId", -1)) : s.loggedIn(r);
		if (m == null) {
			return fail("用户不存在");
		}
		String now = ReplacementServer.now();
		List<Model.Post> mine = ReplacementServer.reversed(ReplacementServer.filter(s.posts, p -> p.memberId == m.id));
		boolean today = !mine.isEmpty() && mine.get(0).createTime.startsWith(now.substring(0, 10));
		List<List<Object>> days = new ArrayList<List<Object>>();
		String day = null;
		for (Model.Post p : ReplacementServer.page(mine, r.getInt("pageNum", 1), POSTS_PER_PAGE)) {
			if (!p.createTime.substring(0, 10).equals(day)) {
				day = p.createTime.substring(0, 10);
				days.add(new ArrayList<Object>());
			}
			days.get(days.size() - 1).add(map("type", p.type, "sId", p.id, "createTime", p.createTime, "text", p.text,
					"littleImagesList", p.images, "shareEntity", share(p)));
		}
		return map("member", map("id", m.id, "nickname", m.nickname, "portrait", m.portrait, "nowTime", now,
				"isPublish", today ? "1" : "0"), "aiyiSayList", days);
	}

	static Model.Post newPost(ReplacementServer s, Model.Member m, int type, String text) {
		Model.Post p = new Model.Post();
		p.id = s.nextId();
		p.memberId = m.id;
		p.type = type;
		p.text = text;
		p.createTime = ReplacementServer.now();
		return p;
	}

	/** insertAiyiSaysNoImage (text) and insertAiyiSays (multipart, pictures in parts files0..filesN). */
	static Object publish(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (r.get("text").isEmpty() && r.files.isEmpty()) {
			return map("msg", "内容不能为空");
		}
		Model.Post p = newPost(s, m, 1, r.get("text"));
		for (ReplacementServer.Req.Part part : r.files.values()) {
			p.images.add(s.store("speak", part));
		}
		s.posts.add(p);
		return map("msg", "success", "sId", p.id);
	}

	/** Shares a special into the feed: a type 2 post whose link is the special id. */
	static Object share(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (r.get("title").isEmpty() || r.get("link").isEmpty()) {
			return map("msg", "参数不正确");
		}
		Model.Post p = newPost(s, m, 2, r.get("text"));
		p.shareTitle = r.get("title");
		p.shareLink = r.get("link");
		p.shareImage = r.get("image");
		s.posts.add(p);
		return map("msg", "success", "sId", p.id);
	}

	static Object deletePost(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		Model.Post p = post(s, r.getInt("sId", -1));
		if (p == null || p.memberId != m.id) {
			return map("msg", "error");
		}
		s.posts.remove(p);
		for (Iterator<Model.Comment> it = s.comments.iterator(); it.hasNext(); ) {
			if (it.next().postId == p.id) {
				it.remove();
			}
		}
		s.likes.remove("3:" + p.id);
		return map("msg", "success");
	}

	/** A comment (parentId 0) or a reply to a comment; the one replied to gets a notice. */
	static Object comment(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		Model.Post p = post(s, r.getInt("sId", -1));
		if (p == null) {
			return map("msg", "该爱意说已删除");
		}
		if (r.get("comment").isEmpty()) {
			return map("msg", "评论不能为空");
		}
		Model.Comment c = new Model.Comment();
		c.id = s.nextId();
		c.postId = p.id;
		c.parentId = r.getInt("parentId", 0);
		c.memberId = m.id;
		c.replyMemberId = r.getInt("replyUserId", p.memberId);
		c.comment = r.get("comment");
		c.createTime = ReplacementServer.now();
		s.comments.add(c);
		if (c.replyMemberId != m.id && s.memberById(c.replyMemberId) != null) {
			s.notice(c.replyMemberId, c.parentId == 0 ? "新的评论" : "新的回复", m.nickname + "：" + c.comment);
		}
		return map("msg", "success", "createTime", c.createTime, "cId", String.valueOf(c.id));
	}

	static Object deleteComment(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		for (Iterator<Model.Comment> it = s.comments.iterator(); it.hasNext(); ) {
			Model.Comment c = it.next();
			if (String.valueOf(c.id).equals(r.get("cId"))) {
				if (c.memberId != m.id) {
					return map("msg", "只能删除自己的评论");
				}
				it.remove();
				return map("msg", "success");
			}
		}
		return map("msg", "评论不存在");
	}

	static Object confess(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (r.get("confession_content").isEmpty()) {
			return map("msg", "内容不能为空");
		}
		Model.Confession c = new Model.Confession();
		c.id = s.nextId();
		c.memberId = m.id;
		c.content = r.get("confession_content");
		c.createTime = ReplacementServer.now();
		s.confessions.add(c);
		return map("msg", "success");
	}
}
