// Part of the replacement for the app's backend, which can't be had (see ReplacementServer.java).
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.map;

/** Daily sign-in and scores, the score mall, delivery addresses and score orders. */
class SignIn {

	/** Points for the n-th consecutive day. */
	static int points(int day) {
		return Math.min(day, 20);
	}

	static void register(ReplacementServer s) {
		s.route("/sign/getSignRecord", SignIn::state);
		s.route("/sign/addSign", SignIn::sign);
		s.route("/scoreRecord/getScoreRecord", SignIn::records);
		s.route("/scoreGoods/getScoreGoodsList", SignIn::scoreGoods);
		s.route("/address/selectAddress", SignIn::addresses);
		s.route("/address/insertAddress", SignIn::saveAddress);
		s.route("/address/updateUserAddress", SignIn::saveAddress);
		s.route("/address/deleteAddressById", SignIn::deleteAddress);
		s.route("/order/saveTaoBaoOrder", SignIn::order);
	}

	static Map<String, Object> signState(ReplacementServer s, Model.Member m, String msg) {
		List<Object> steps = new ArrayList<Object>();
		for (Model.ScoreGoods g : s.data.scoreGoods) {
			steps.add(map("score", g.score, "goodsName", g.name));
		}
		return map("success", true, "msg", msg, "signRecord",
				map("lastSignTime", m.lastSignTime, "number", m.signNumber, "score", m.score), "obtainedScoreGoods", steps);
	}

	static Object state(ReplacementServer s, ReplacementServer.Req r) {
		return signState(s, s.loggedIn(r), "");
	}

	/** Signs in for clientDate (yyyy-MM-dd): the streak goes on from yesterday or starts again. */
	static Object sign(ReplacementServer s, ReplacementServer.Req r) throws ParseException {
		Model.Member m = s.loggedIn(r);
		String date = r.get("clientDate");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(date));
		if (date.equals(m.lastSignTime)) {
			return fail("今天已经签到过了");
		}
		c.add(Calendar.DAY_OF_MONTH, -1);
		m.signNumber = f.format(c.getTime()).equals(m.lastSignTime) ? m.signNumber + 1 : 1;
		m.lastSignTime = date;
		addScore(s, m, points(m.signNumber), "签到第" + m.signNumber + "天");
		return signState(s, m, "签到成功");
	}

	static void addScore(ReplacementServer s, Model.Member m, int score, String content) {
		m.score += score;
		Model.ScoreRecord x = new Model.ScoreRecord();
		x.id = s.nextId();
		x.memberId = m.id;
		x.score = score;
		x.content = content;
		x.createTime = ReplacementServer.now();
		s.scoreRecords.add(x);
	}

	static Object records(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Model.ScoreRecord> mine = ReplacementServer.reversed(ReplacementServer.filter(s.scoreRecords, x -> x.memberId == m.id));
		List<Object> list = new ArrayList<Object>();
		for (Model.ScoreRecord x : ReplacementServer.page(mine, r.getInt("current", 1), r.getInt("pageSize", 10))) {
			list.add(map("score", x.score, "reason", x.content, "createTime", x.createTime));
		}
		return map("success", true, "scoreRecord", list);
	}

	/** The score mall; totalScore is the member's score (0 when not logged in). */
	static Object scoreGoods(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.member(r);
		return map("totalScore", m == null ? 0 : m.score, "success", true,
				"scoreGoodsList", ReplacementServer.page(s.data.scoreGoods, r.getInt("current", 1), r.getInt("pageSize", 10)));
	}

	static Object addresses(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Object> list = new ArrayList<Object>();
		for (Model.Address a : s.addresses) {
			if (a.memberId == m.id) {
				list.add(map("id", String.valueOf(a.id), "isDefault", a.isDefault, "userName", a.userName, "userPhone", a.userPhone,
						"province", a.province, "city", a.city, "country", a.country, "street", a.street, "address", a.address));
			}
		}
		return map("success", true, "addrList", list);
	}

	static Model.Address address(ReplacementServer s, String id) {
		return ReplacementServer.find(s.addresses, a -> String.valueOf(a.id).equals(id));
	}

	/** insertAddress, and updateUserAddress with the address id. isDefault "1" makes it the only default. */
	static Object saveAddress(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		Model.Address a;
		if (r.params.containsKey("id")) {
			a = address(s, r.get("id"));
			if (a == null || a.memberId != m.id) {
				return fail("地址不存在");
			}
		} else {
			a = new Model.Address();
			a.id = s.nextId();
			a.memberId = m.id;
			s.addresses.add(a);
		}
		a.userName = r.get("userName");
		a.userPhone = r.get("userPhone");
		a.province = r.get("province");
		a.city = r.get("city");
		a.country = r.get("country");
		a.street = r.get("street");
		a.address = r.get("address");
		a.isDefault = r.getInt("isDefault", 0) == 1 ? 1 : 0;
		if (a.isDefault == 1) {
			for (Model.Address other : s.addresses) {
				if (other.memberId == m.id && other != a) {
					other.isDefault = 0;
				}
			}
		}
		return map("success", true, "msg", "success", "id", String.valueOf(a.id));
	}

	/** By id only (the app sends no session). */
	static Object deleteAddress(ReplacementServer s, ReplacementServer.Req r) {
		Model.Address a = address(s, r.get("id"));
		if (a == null) {
			return map("msg", "地址不存在");
		}
		s.addresses.remove(a);
		return map("msg", "success");
	}

	/** Redeems a score-mall goods to an address of the member: the score is taken off. */
	static Object order(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		Model.ScoreGoods g = null;
		for (Model.ScoreGoods x : s.data.scoreGoods) {
			if (String.valueOf(x.id).equals(r.get("goodsId"))) {
				g = x;
			}
		}
		Model.Address a = address(s, r.get("addresId"));
		if (g == null) {
			return fail("商品不存在");
		}
		if (a == null || a.memberId != m.id) {
			return fail("请选择收货地址");
		}
		int num = Math.max(1, r.getInt("goodsNum", 1));
		if (m.score < g.score * num) {
			return fail("积分不足");
		}
		Model.Order o = new Model.Order();
		o.id = s.nextId();
		o.memberId = m.id;
		o.addressId = a.id;
		o.goodsId = r.get("goodsId");
		o.goodsPrice = g.price;
		o.goodsNum = num;
		o.score = g.score * num;
		o.orderType = r.get("orderType");
		o.createTime = ReplacementServer.now();
		s.orders.add(o);
		addScore(s, m, -o.score, "兑换" + g.name);
		s.notice(m.id, "兑换成功", "您已用" + o.score + "积分兑换" + g.name + "，将寄往" + a.province + a.city + a.country + a.street + a.address + "。");
		return map("success", true, "msg", "兑换成功", "orderId", String.valueOf(o.id));
	}
}
