// Part of the replacement for the app's backend, which can't be had (see ReplacementServer.java).
package server;

import java.util.ArrayList;
import java.util.List;

/** What the replacement server keeps in memory, and the seed it reads from data.json. */
public class Model {

	/** data.json: the catalogue and everything else that is not written by the app. */
	public static class Seed {
		public String version;
		public String defaultPortrait;
		public String serviceImage;
		public List<String> feedbackWelcome;
		public String feedbackReply;
		public List<java.util.Map<String, String>> hotWords;
		public List<java.util.Map<String, String>> banner;
		public List<Scene> scenes;
		/** The recipients ("送给谁") and the other label groups. */
		public List<Label> objects;
		public List<LabelGroup> labelGroups;
		public List<Special> specials;
		public List<Goods> goods;
		public List<ScoreGoods> scoreGoods;
		public List<Game> games;
	}

	public static class Scene { public String labelId, labelName; }

	/** A group of labels: its name and image, and its labels. */
	public static class LabelGroup {
		public String label_name, label_url;
		public List<Label> labels;
	}

	public static class Label { public String label_id, label_name, label_url; }

	public static class Special {
		public String special_id, special_name, special_intro, special_image;
		public List<String> labels, goods;
	}

	public static class Goods {
		public String goods_id, goods_name, goods_intro, goods_price, goods_image, goods_aliId, goods_taobao;
		public int cost_price;
		/** type "1" = carousel image, "3" = content / detail image. */
		public List<Image> images;
		public List<java.util.Map<String, String>> goods_parameter;
	}

	public static class Image { public String type, url, width, height; }

	public static class ScoreGoods {
		public int id, score;
		public String name, image, price;
	}

	public static class Game { public String gameName, title, text; }

	/** A member: registered with a phone, or created by a quick / third-party login. */
	public static class Member {
		public int id;
		/** "0" = phone (account is the phone), "1" QQ, "2" WeChat, "3" Weibo (account is the platform user id). */
		public String platform, account, password, nickname, portrait, sex = "0", taobaoUserId = "";
		public int score, signNumber;
		public String lastSignTime = "";
	}

	public static class Reminder {
		public int id, memberId;
		public String name, time, type, labelName, remark, remindPhone, useless;
		public List<String> twoTime = new ArrayList<String>();
	}

	public static class Address {
		public int id, memberId, isDefault;
		public String userName, userPhone, province, city, country, street, address;
	}

	public static class Collect {
		public int id, memberId;
		public String goodsId;
	}

	public static class Post {
		public int id, memberId, type;
		public String text, createTime;
		public List<String> images = new ArrayList<String>();
		/** For shares (type 2): the special shared; link is the special id. */
		public String shareTitle = "", shareLink = "", shareImage = "";
	}

	public static class Comment {
		public int id, postId, parentId, memberId, replyMemberId;
		public String comment, createTime;
	}

	public static class Confession {
		public int id, memberId;
		public String content, createTime;
	}

	/** One line of a member's feedback thread: status "1" from the service, "2" from the member. */
	public static class Feedback {
		public int id, memberId;
		public String status, grade, text, createTime;
	}

	public static class Notice {
		public int id, memberId;
		public String title, content, time;
		public boolean read;
	}

	public static class ScoreRecord {
		public int id, memberId, score;
		public String content, createTime;
	}

	public static class Order {
		public int id, memberId, addressId, score, goodsNum;
		public String goodsId, goodsPrice, orderType, createTime;
	}

	public static class Contact {
		public int id, memberId;
		public String phone, content, createTime;
	}
}
