// Part of the replacement for the app's backend, which can't be had (see ReplacementServer.java).
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.map;

/** Members, sessions and profile; app version; reminders; feedback, notices, contacts and games. */
class Accounts {

	static void register(ReplacementServer s) {
		s.route("/client/member/getMessageCode.html", Accounts::smsCode);
		s.route("/client/member/login.html", Accounts::quickLogin);
		s.route("/client/member/memberLogin.html", Accounts::login);
		s.route("/client/member/memerRegister", Accounts::register);
		s.route("/client/member/loginOut.html", Accounts::logout);
		s.route("/client/member/getMemberInfo.html", Accounts::memberInfo);
		s.route("/client/member/updateNickName.html", Accounts::updateInfo);
		s.route("/client/member/updateMemberInfo.html", Accounts::updateInfo);
		s.route("/client/member/updateMemberPassword", Accounts::password);
		s.route("/getVersion", (sv, r) -> map("version", sv.data.version));
		s.route("/remind/getScene", (sv, r) -> map("sceneMap", sv.data.scenes));
		s.route("/remind/insertRemind.html", Accounts::addRemind);
		s.route("/remind/getRemindByUserId.html", Accounts::reminders);
		s.route("/remind/delRemind.html", Accounts::deleteRemind);
		s.route("/client/member/insertOpinionTickling.html", Accounts::addFeedback);
		s.route("/client/member/getOpinionTickling.html", Accounts::feedback);
		s.route("/notice/getNoticeList", Accounts::notices);
		s.route("/client/member/getUnreadNum", Accounts::unread);
		s.route("/goods/insertContact", Accounts::contact);
		s.route("/game/getShareLike", Accounts::gameShare);
		s.route("/game/openGame", Accounts::openGame);
	}

	static Object smsCode(ReplacementServer s, ReplacementServer.Req r) {
		String phone = r.get("memberPhone");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
		s.smsCodes.put(phone, code);
		return map("success", true, "msg", "验证码已发送");
	}

	static Model.Member byAccount(ReplacementServer s, String platform, String account) {
		return ReplacementServer.find(s.members, m -> m.platform.equals(platform) && m.account.equals(account));
	}

	static Map<String, Object> loggedIn(ReplacementServer s, Model.Member m, String msg) {
		return map("success", true, "msg", msg, "sessionId", s.login(m),
				"memberInfo", map("id", m.id, "taobaoUserId", m.taobaoUserId, "nickname", m.nickname, "portrait", m.portrait));
	}

	/** Phone + SMS code (platform "0"), or a QQ / WeChat / Weibo account: gets or creates the member. */
	static Object quickLogin(ReplacementServer s, ReplacementServer.Req r) {
		String platform = r.get("platform"), account = r.get("account");
		if (account.isEmpty()) {
			return fail("账号不能为空");
		}
		if (platform.equals("0")) {
			String code = s.smsCodes.get(account);
			if (code == null || !code.equalsIgnoreCase(r.get("smsCode"))) {
				return fail("验证码输入有误或验证码已失效");
			}
			s.smsCodes.remove(account);
		}
		Model.Member m = byAccount(s, platform, account);
		if (m == null) {
			m = s.newMember(platform, account, null, r.get("nickname"), r.get("portrait"));
		}
		return loggedIn(s, m, "登录成功");
	}

	static Object login(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = byAccount(s, "0", r.get("account"));
		if (m == null || m.password == null || !m.password.equals(r.params.get("password"))) {
			return fail("账号或密码错误");
		}
		return loggedIn(s, m, "登录成功");
	}

	static Object register(ReplacementServer s, ReplacementServer.Req r) {
		String phone = r.get("account"), password = r.params.get("password");
		String code = s.smsCodes.get(phone);
		if (code == null || !code.equalsIgnoreCase(r.get("smsCode"))) {
			return fail("验证码输入有误或验证码已失效");
		}
		if (password == null || password.isEmpty()) {
			return fail("请输入密码");
		}
		Model.Member m = byAccount(s, "0", phone);
		if (m != null && m.password != null) {
			return fail("该手机号已注册");
		}
		if (m == null) {
			m = s.newMember("0", phone, password, "", "");
		}
		m.password = password;
		m.sex = r.get("sex");
		s.smsCodes.remove(phone);
		return map("success", true, "msg", "注册成功", "sessionId", s.login(m));
	}

	/** Ends the session (an unknown session is already ended). */
	static Object logout(ReplacementServer s, ReplacementServer.Req r) {
		s.sessions.remove(r.get("sessionId"));
		return map("success", true, "msg", "已退出登录");
	}

	static Object memberInfo(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Object> info = new ArrayList<Object>();
		info.add(map("member_id", m.id, "member_nickname", m.nickname, "member_portrait", m.portrait, "member_score", m.score));
		return map("success", true, "memberInfo", info);
	}

	/** updateNickName (form) and updateMemberInfo (multipart with the new avatar in part "file"). */
	static Object updateInfo(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (!r.get("nickname").isEmpty()) {
			m.nickname = r.get("nickname");
		}
		ReplacementServer.Req.Part file = r.files.get("file");
		if (file != null) {
			m.portrait = s.store("portrait", file);
		}
		return map("success", true, "msg", "修改成功", "portrait", m.portrait);
	}

	static Object password(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		String password = r.params.get("password");
		if (password == null || password.trim().isEmpty()) {
			return map("success", false, "message", "密码不能为空", "msg", "密码不能为空");
		}
		m.password = password;
		return map("success", true, "message", "密码修改成功", "msg", "密码修改成功");
	}

	// ---- reminders ----

	static Object addRemind(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (!r.get("time").matches("\\d{4}年\\d{2}月\\d{2}日")) {
			return fail("请选择提醒日期");
		}
		Model.Reminder x = new Model.Reminder();
		x.id = s.nextId();
		x.memberId = m.id;
		x.name = r.get("name");
		x.time = r.get("time");
		x.type = r.get("type");
		x.labelName = "";
		for (Model.Scene scene : s.data.scenes) {
			if (scene.labelId.equals(x.type)) {
				x.labelName = scene.labelName;
			}
		}
		x.remark = r.get("remark");
		for (String t : r.get("twoTime").split(",")) {
			if (!t.isEmpty()) {
				x.twoTime.add(t);
			}
		}
		x.remindPhone = r.get("remindPhone");
		x.useless = r.get("useless");
		s.reminders.add(x);
		return map("success", true, "msg", "提醒已添加");
	}

	static Object reminders(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Object> list = new ArrayList<Object>();
		for (Model.Reminder x : s.reminders) {
			if (x.memberId == m.id) {
				list.add(map("remind_id", String.valueOf(x.id), "remind_name", x.name, "remind_time", x.time,
						"remind_type", x.type, "labelName", x.labelName, "remind_twoTime", x.twoTime,
						"remind_remark", x.remark, "remind_phone", x.remindPhone, "remark_useless", x.useless, "alertTime", ""));
			}
		}
		return map("success", true, "msg", "", "ramindLst", list);
	}

	/** The app sends the reminder id as memberId, without a session. */
	static Object deleteRemind(ReplacementServer s, ReplacementServer.Req r) {
		for (Iterator<Model.Reminder> it = s.reminders.iterator(); it.hasNext(); ) {
			if (String.valueOf(it.next().id).equals(r.get("memberId"))) {
				it.remove();
				return map("success", true, "msg", "提醒已删除");
			}
		}
		return fail("提醒不存在");
	}

	// ---- feedback, notices, contacts ----

	static void addFeedback(ReplacementServer s, int memberId, String status, String grade, String text) {
		Model.Feedback f = new Model.Feedback();
		f.id = s.nextId();
		f.memberId = memberId;
		f.status = status;
		f.grade = grade;
		f.text = text;
		f.createTime = ReplacementServer.now();
		s.feedback.add(f);
	}

	static Object addFeedback(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (r.get("text").isEmpty()) {
			return fail("请输入反馈内容");
		}
		int grade = Math.max(0, Math.min(5, r.getInt("grade", 0)));
		addFeedback(s, m.id, "2", String.valueOf(grade), r.get("text"));
		addFeedback(s, m.id, "1", "0", s.data.feedbackReply);
		return map("success", true, "msg", "反馈已提交");
	}

	/** The app treats any "success" key here as an error, so the normal answer has none. */
	static Object feedback(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Object> list = new ArrayList<Object>();
		for (Model.Feedback f : s.feedback) {
			if (f.memberId == m.id) {
				list.add(map("opinion_id", String.valueOf(f.id), "opinion_text", f.text, "opinion_status", f.status,
						"opinion_grade", f.grade, "opinion_time", f.createTime,
						"member_portrait", f.status.equals("1") ? s.data.serviceImage : m.portrait));
			}
		}
		return map("opinionList", list);
	}

	/** With "page": a page of the member's notices (newest first, marked read). Without: deletes them all. */
	static Object notices(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Model.Notice> mine = ReplacementServer.filter(s.notices, n -> n.memberId == m.id);
		if (!r.params.containsKey("page")) {
			s.notices.removeAll(mine);
			return map("status", "success", "msg", "消息已删除");
		}
		List<Object> list = new ArrayList<Object>();
		for (Model.Notice n : ReplacementServer.page(ReplacementServer.reversed(mine), r.getInt("page", 1), 10)) {
			n.read = true;
			list.add(map("notice_id", String.valueOf(n.id), "title", n.title, "content", n.content, "time", n.time));
		}
		return map("status", "success", "noticeList", list);
	}

	static Object unread(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		int n = 0;
		for (Model.Notice x : s.notices) {
			if (x.memberId == m.id && !x.read) {
				n++;
			}
		}
		return map("success", true, "unreadNum", n);
	}

	/** A receive-goods notification: kept, and delivered as a notice to the member with that phone. */
	static Object contact(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (!r.get("contact_phone").matches("1\\d{10}") || r.get("contact_content").isEmpty()) {
			return map("msg", "参数不正确");
		}
		Model.Contact c = new Model.Contact();
		c.id = s.nextId();
		c.memberId = m.id;
		c.phone = r.get("contact_phone");
		c.content = r.get("contact_content");
		c.createTime = ReplacementServer.now();
		s.contacts.add(c);
		Model.Member to = byAccount(s, "0", c.phone);
		if (to != null) {
			s.notice(to.id, "收货通知", m.nickname + "：" + c.content);
		}
		return map("msg", "success");
	}

	// ---- games ----

	static Model.Game game(ReplacementServer s, String name) {
		return ReplacementServer.find(s.data.games, g -> g.gameName.equals(name));
	}

	static Object gameShare(ReplacementServer s, ReplacementServer.Req r) {
		s.loggedIn(r);
		Model.Game g = game(s, r.get("gameName"));
		if (g == null) {
			return fail("游戏不存在");
		}
		return map("status", "success", "link", "http://api.example/app/game/openGame?gameName=" + g.gameName + "&type=share",
				"title", g.title, "text", g.text);
	}

	/** The game page (HTML). Played in the app it needs the member's session; a shared link (type=share) does not. */
	static Object openGame(ReplacementServer s, ReplacementServer.Req r) {
		Model.Game g = game(s, r.get("gameName"));
		Model.Member m = s.member(r);
		String body;
		if (g == null) {
			body = "<h2>游戏不存在</h2>";
		} else if (m == null && !r.get("type").equals("share")) {
			body = "<h2>" + g.title + "</h2><p>请先登录爱意再来玩。</p>";
		} else {
			body = "<h2>" + g.title + "</h2><p>" + g.text + "</p>"
					+ (m == null ? "" : "<p>玩家：" + m.nickname + "</p>")
					+ "<p>得分：<b id=\"n\">0</b></p>"
					+ "<button style=\"font-size:20px\" onclick=\"document.getElementById('n').innerHTML++\">点我加分</button>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + (g == null ? "爱意游戏" : g.title) + "</title></head><body style=\"text-align:center\">" + body + "</body></html>";
	}
}
