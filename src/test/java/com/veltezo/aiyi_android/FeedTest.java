/*
 * Robolectric tests for the feed screen, the member's post list, the publish screen and the
 * picture pager, all run against the in-JVM replacement server. Each test first fills the server's
 * lists (members, posts, comments, wall lines) directly, then opens a screen and works its views
 * by id. It waits on the main looper until the answers arrive. The list helpers count adapter
 * positions with the header included, so row 1 is the newest post. The nested Gallery provider
 * answers the media queries made by the gallery and camera flows.
 */
package com.veltezo.aiyi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.aiyispeak.AiyiSpeakActivity;
import com.veltezo.aiyi_android.aiyispeak.AiyiSpeakBigImageActivity;
import com.veltezo.aiyi_android.aiyispeak.MyAiyiSpeakActivity;
import com.veltezo.aiyi_android.aiyispeak.PublishContentActivity;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import server.Model;
import server.ReplacementServer;

public class FeedTest extends AppTest {

	/**
	 * Prefix of the picture addresses the server serves; post images and share images are built
	 * from it.
	 */
	static final String IMG = ReplacementServer.IMAGES;

	/**
	 * Ids follow the list size: the first seeded post gets 100, the next 101. Type 1 is a normal
	 * post, and the creation time is now, so the member page files it under today. Because the
	 * post object itself sits in server.posts, a caller can still change it after the call, as the
	 * tests do with createTime and type.
	 */
	static Model.Post post(Model.Member by, String text, String... images) {
		Model.Post p = new Model.Post();
		p.id = 100 + server.posts.size();
		p.memberId = by.id;
		p.type = 1;
		p.text = text;
		p.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		p.images.addAll(Arrays.asList(images));
		server.posts.add(p);
		return p;
	}

	static void comment(Model.Post on, Model.Member by, String text) {
		Model.Comment c = new Model.Comment();
		// Comment ids start at 500, which is why a reply to the first seeded comment must carry
		// parentId 500.
		c.id = 500 + server.comments.size();
		c.postId = on.id;
		c.memberId = by.id;
		c.comment = text;
		server.comments.add(c);
	}

	static Model.Member other() {
		// A second member whose nickname is 小红. The feed's wall line and reply assertions expect
		// this name, e.g. "小红:爱你四".
		return server.newMember("0", "13900000002", "654321", "小红", "");
	}

	/** The feed as the user opens it: main screen, mine tab, row 爱意说; waits for page 1. */
	static AiyiSpeakActivity openFeed() throws Exception {
		// Follows the user's path through the app; next(main) then builds the screen that the row
		// click started.
		Activity main = start(MainActivity.class, null);
		main.findViewById(R.id.ll_mineButton).performClick();
		main.findViewById(R.id.tv_aiyishuo).performClick();
		return loaded((AiyiSpeakActivity) next(main));
	}

	static <T extends Activity> T loaded(T a) throws Exception {
		// Any activity that is not the feed is treated as the member page, so its spinner id is
		// the one used.
		int spinner = a instanceof AiyiSpeakActivity ? R.id.iv_progress_anim_aiyi_speak : R.id.my_aiyi_speak_iv_progress_anim;
		// The spinner goes to GONE only once page 1 has been answered and shown.
		waitUntil(() -> a.findViewById(spinner).getVisibility() == View.GONE);
		return a;
	}

	static AiyiSpeakActivity feed() throws Exception {
		return loaded(start(AiyiSpeakActivity.class, null));
	}

	/** The view with the id in an activity, a dialog or a view. */
	static View find(Object in, int id) {
		// Anything that is neither an Activity nor a Dialog is cast to View, so another type
		// throws ClassCastException.
		return in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	/**
	 * With an Activity argument, AppTest's more specific click(Activity, int) is chosen instead;
	 * this overload adds dialogs and views.
	 */
	static void click(Object in, int id) {
		find(in, id).performClick();
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static String opened(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call checks a
		// later start. If nothing was started, the chained call fails.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static GridView grid(Object in, int id) {
		return (GridView) find(in, id);
	}

	static ListView list(Activity a) {
		// Both screens hold their posts in a list, but under different ids.
		return (ListView) a.findViewById(a instanceof AiyiSpeakActivity ? R.id.listview_aiyi_speak : R.id.my_aiyi_speak_listview);
	}

	/** Scrolls the list to the row and lays it out; returns the row's view. */
	static View row(ListView list, int position) {
		// Robolectric lays nothing out by itself. Measuring and laying out at the list's current
		// size is what creates the child view for the selected position.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Children are indexed from the first visible position, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Comment i of the first post. */
	static View comment(ListView feed, int i) {
		// Comments are a nested list inside the first post's row. getChildAt gives null until that
		// row is laid out, and the reply test's wait relies on that.
		return ((ListView) row(feed, 1).findViewById(R.id.listView_type_1)).getChildAt(i);
	}

	static int posts(Activity feed) {
		ListView list = list(feed);
		// Only post rows are counted, so 10 means exactly one page of posts.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger pulling the view up by 200 px. */
	static void pullUp(View v) {
		// All three events share down time t. The finger goes from y 300 to 200 to 100, an upward
		// drag that starts load-more when the list is at its last row.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Types into the comment dialog and sends. */
	static void say(String text) {
		// The latest dialog is the comment or reply dialog that the caller's click just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_dialog_content)).setText(text);
		click(d, R.id.dialog_confirm);
	}

	@Test
	public void feedShowsMemberWallPostsCommentsAndSharesAndPages() throws Exception {
		// Seeds four wall lines, ten numbered posts, a share post and a two-picture post with my
		// comment, which makes 12 posts: one page of 10 plus 2 more.
		Model.Member me = login("13800000001", "123456");
		Model.Member ta = other();
		for (String line : new String[] { "一", "二", "三", "四" }) {
			Model.Confession c = new Model.Confession();
			c.memberId = ta.id;
			c.content = "爱你" + line;
			server.confessions.add(c);
		}
		for (int i = 1; i <= 10; i++) {
			post(ta, "第" + i + "条");
		}
		Model.Post shared = post(ta, "推荐这个");
		shared.type = 2;
		shared.shareTitle = server.data.specials.get(0).special_name;
		shared.shareLink = server.data.specials.get(0).special_id;
		shared.shareImage = IMG + "special1.png";
		comment(post(ta, "看花", IMG + "goods1.png", IMG + "goods2.png"), me, "真好看");

		AiyiSpeakActivity feed = openFeed();
		ListView list = list(feed);
		assertEquals(me.nickname, text(feed, R.id.aiyi_speak_user_name));
		// Wall lines show newest first: the fourth one added fills slot 1 and the second fills
		// slot 3.
		assertEquals("小红:爱你四", text(feed, R.id.tv_aiyi_speak_1));
		assertEquals("小红:爱你二", text(feed, R.id.tv_aiyi_speak_3));
		// The feed stores in preferences the id of the member whose feed it shows.
		assertEquals(String.valueOf(me.id), CommonUtil.getSP(feed).getString("AiYiSpeakId", ""));
		assertEquals(10, posts(feed));

		// Row 1 is the last post seeded (看花), with its two pictures and my comment under it.
		View pics = row(list, 1);
		assertTrue(texts(pics).containsAll(Arrays.asList("小红", "看花", "赞", me.nickname, "真好看")));
		assertEquals(2, grid(pics, R.id.gridview_type_1).getAdapter().getCount());
		View share = row(list, 2);
		assertTrue(texts(share).contains(shared.shareTitle));
		click(share, R.id.ll_share_type_1);
		// The intent is peeked first because opened(feed) then takes it off the queue.
		Intent special = shadowOf(feed).peekNextStartedActivity();
		assertEquals(AiyiShuoActivity.class.getName(), opened(feed));
		assertEquals(shared.shareLink, special.getStringExtra("special_id"));

		// Load-more needs the list scrolled to its last adapter position before the pull.
		row(list, list.getAdapter().getCount() - 1);
		pullUp(feed.findViewById(R.id.swipe_container_aiyi_speak));
		waitUntil(() -> posts(feed) == 12);
		// With 12 posts newest first, row 12 is the first one seeded.
		assertTrue(texts(row(list, 12)).contains("第1条"));

		post(ta, "刚刚发的");
		feed.onRefresh(); // what the pull-down spinner calls once its animation ends
		// A refresh reloads page 1 only, so the count falls back from 12 to 10 and the new post
		// comes first.
		waitUntil(() -> posts(feed) == 10);
		assertTrue(texts(row(list, 1)).contains("刚刚发的"));
	}

	@Test
	public void likeUnlikeCommentReplyAndDeleteOwnComment() throws Exception {
		Model.Member me = login("13800000001", "123456");
		Model.Member ta = other();
		Model.Post p = post(ta, "今天好开心");
		comment(p, ta, "谢谢大家");
		AiyiSpeakActivity feed = feed();
		ListView list = list(feed);

		click(row(list, 1), R.id.tv_praise_type_1);
		// The praise view shows the like count after a like and the word 赞 when there are none.
		waitUntil(() -> "1".equals(text(row(list, 1), R.id.tv_praise_type_1)));
		// Likes on posts are kept on the server under "3:" followed by the post id.
		assertTrue(server.liked("3:" + p.id, me.id));
		click(row(list, 1), R.id.tv_praise_type_1);
		waitUntil(() -> "赞".equals(text(row(list, 1), R.id.tv_praise_type_1)));
		assertFalse(server.liked("3:" + p.id, me.id));

		click(row(list, 1), R.id.tv_comment_type_1);
		say("恭喜");
		waitUntil(() -> texts(row(list, 1)).contains("恭喜"));
		// Tapping a comment opens the reply dialog for it. The reply is stored as the third
		// comment, pointing to comment 500 and its writer.
		click(comment(list, 0), R.id.ll_listView_item);
		say("同喜");
		waitUntil(() -> server.comments.size() == 3 && comment(list, 2) != null);
		assertEquals(500, server.comments.get(2).parentId);
		assertEquals(ta.id, server.comments.get(2).replyMemberId);
		assertEquals(Arrays.asList(me.nickname, "回复", "小红"), texts(comment(list, 2)).subList(0, 3));

		// Comment 0 was written by the other member, so its delete button is hidden; comment 1 is
		// mine.
		assertEquals(View.GONE, comment(list, 0).findViewById(R.id.tv_delete_comment_mine).getVisibility());
		click(comment(list, 1), R.id.tv_delete_comment_mine);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_confirm);
		waitUntil(() -> "已删除".equals(toast()));
		assertEquals(2, server.comments.size());
		assertFalse(texts(row(list, 1)).contains("恭喜"));
	}

	@Test
	public void withoutLoginTheFeedShowsNoMemberAndEveryActionOpensLogin() throws Exception {
		// No login is made, so the feed runs without a session.
		post(other(), "大家好");
		AiyiSpeakActivity feed = feed();
		assertEquals("未登录", text(feed, R.id.aiyi_speak_user_name));
		View row = row(list(feed), 1);
		for (int id : new int[] { R.id.aiyi_speak_edit_image, R.id.aiyi_speak_publish_borad, R.id.aiyi_speak_user_name, R.id.tv_praise_type_1 }) {
			// The root view lets one lookup reach both the header buttons and the row's praise
			// button. opened() takes each start off the queue, so every click is checked on its
			// own.
			click(row.getRootView(), id);
			assertEquals(LoginActivity.class.getName(), opened(feed));
		}
		// The comment dialog still opens without a login; only sending it leads to the login
		// screen, and nothing reaches the server.
		click(row, R.id.tv_comment_type_1);
		say("你好");
		assertEquals(LoginActivity.class.getName(), opened(feed));
		assertTrue(server.comments.isEmpty());
	}

	@Test
	public void anExpiredSessionOrAVanishedPostIsToldByTheServer() throws Exception {
		login("13800000001", "123456");
		Model.Post p = post(other(), "大家好");
		AiyiSpeakActivity feed = feed();
		ListView list = list(feed);
		// The post leaves the server after the feed has shown it, so the comment is refused by the
		// server, not by the app.
		server.posts.remove(p);
		click(row(list, 1), R.id.tv_comment_type_1);
		say("你好");
		waitUntil(() -> "该爱意说已删除".equals(toast()));
		// Clearing the sessions makes the stored session id unknown; the refused like must leave
		// the praise view unchanged.
		server.sessions.clear();
		click(row(list, 1), R.id.tv_praise_type_1);
		waitUntil(() -> "用户未登录".equals(toast()));
		assertEquals("赞", text(row(list, 1), R.id.tv_praise_type_1));
	}

	static PublishContentActivity compose(AiyiSpeakActivity feed, int button, String text) throws Exception {
		// The button decides the kind: the edit image starts a normal post, the board button
		// starts a wall line.
		click(feed, button);
		PublishContentActivity publish = (PublishContentActivity) next(feed);
		((EditText) publish.findViewById(R.id.aiyi_publish_editText)).setText(text);
		return publish;
	}

	/** Add-picture cell, then the gallery or the camera; the camera writes the picture where it was asked to. */
	static void addPicture(PublishContentActivity publish, int button, Intent result, File picture) throws Exception {
		// Grid cell 0 is the add-picture cell. The alert's buttons choose between gallery and
		// camera.
		GridView grid = grid(publish, R.id.aiyi_publish_gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
		Intent asked = shadowOf(publish).getNextStartedActivity();
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the camera intent carries an output address. The picture is copied there before the
		// result is delivered, as a camera app would.
		if (out != null) {
			Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(publish).receiveResult(asked, Activity.RESULT_OK, result);
	}

	@Test
	public void publishTextPicturesAndAWallLineThenSeeThemInTheFeed() throws Exception {
		Model.Member me = login("13800000001", "123456");
		AiyiSpeakActivity feed = feed();

		PublishContentActivity publish = compose(feed, R.id.aiyi_speak_edit_image, "只有文字");
		click(publish, R.id.aiyi_publish_content);
		waitUntil(publish::isFinishing);
		assertEquals("发布成功", toast());

		publish = compose(feed, R.id.aiyi_speak_edit_image, "两张照片");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flower.png");
		// The file sits in the app's cache dir, and the registered provider reports that path for
		// every gallery row.
		Files.copy(new File(ReplacementServer.dir, "goods1.png").toPath(), picture.toPath());
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		addPicture(publish, R.id.aiyi_publish_select_pic, new Intent().setData(Uri.parse("content://media/external/images/media/7")), picture);
		addPicture(publish, R.id.aiyi_publish_take_pic, null, picture);
		// Two pictures plus the add cell make 3 cells.
		assertEquals(3, grid(publish, R.id.aiyi_publish_gridView).getAdapter().getCount());
		click(publish, R.id.aiyi_publish_content);
		waitUntil(publish::isFinishing);
		// Index 1 is the second post published, the one with two pictures.
		assertEquals(2, server.posts.get(1).images.size());

		publish = compose(feed, R.id.aiyi_speak_publish_borad, "我喜欢你");
		click(publish, R.id.aiyi_publish_content);
		waitUntil(publish::isFinishing);
		// A wall line goes to the confession list, not to posts, which is why the refreshed feed
		// counts only 2 posts.
		assertEquals("我喜欢你", server.confessions.get(0).content);

		feed.onRefresh();
		waitUntil(() -> posts(feed) == 2);
		ListView list = list(feed);
		assertEquals(me.nickname + ":我喜欢你", text(feed, R.id.tv_aiyi_speak_1));
		assertTrue(texts(row(list, 1)).contains("两张照片"));
		assertEquals(2, grid(row(list, 1), R.id.gridview_type_1).getAdapter().getCount());
		assertTrue(texts(row(list, 2)).contains("只有文字"));
	}

	@Test
	public void publishRulesEmptyWallLineNoWallPicturesEmptyPost() throws Exception {
		login("13800000001", "123456");
		AiyiSpeakActivity feed = feed();
		// Only spaces count as empty for a wall line.
		PublishContentActivity publish = compose(feed, R.id.aiyi_speak_publish_borad, "  ");
		click(publish, R.id.aiyi_publish_content);
		assertEquals("信息未完善", toast());
		GridView grid = grid(publish, R.id.aiyi_publish_gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("发布到表白墙不能添加图片", toast());

		// Switching back to a normal post leaves the text blank. Nothing is sent, and since there
		// is no signal to wait on, settle() gives any request time to show up.
		click(publish, R.id.aiyi_speak_heart_select); // back to a normal post
		click(publish, R.id.aiyi_publish_content);
		settle();
		assertFalse(publish.isFinishing());
		assertTrue(server.posts.isEmpty() && server.confessions.isEmpty());
	}

	@Test
	public void theAddCellStaysACancelledPhotoAddsNothingAndTheWallDropsPictures() throws Exception {
		login("13800000001", "123456");
		// The camera flow asks the media provider about the file it gets, so the provider must be
		// registered even though no gallery pick is made.
		Robolectric.setupContentProvider(Gallery.class, "media"); // the media scanner the camera intent asks
		PublishContentActivity publish = compose(feed(), R.id.aiyi_speak_edit_image, "不要照片了");
		GridView grid = grid(publish, R.id.aiyi_publish_gridView);
		// A long click on any other cell asks whether to delete the picture; on the add cell no
		// alert may appear.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "delete?" for the add cell
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), R.id.aiyi_publish_take_pic);
		// A cancelled capture must not add a cell; the grid keeps only the add cell.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(1, grid.getAdapter().getCount());
		String[] photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
		assertFalse(Arrays.toString(photos), Arrays.toString(photos).contains(":")); // the file the camera was given

		// Null picture: the copy happens only if the intent carries an output address; the result
		// still reports success.
		addPicture(publish, R.id.aiyi_publish_take_pic, null, null);
		assertEquals(2, grid.getAdapter().getCount());
		// Switching to the wall drops the chosen picture, and switching back does not bring it
		// back, so the post is saved with no images.
		click(publish, R.id.aiyi_speak_heart_select); // to the wall, which takes no pictures
		assertEquals(1, grid.getAdapter().getCount());
		click(publish, R.id.aiyi_speak_heart_select); // back to a normal post
		click(publish, R.id.aiyi_publish_content);
		waitUntil(publish::isFinishing);
		assertTrue(server.posts.get(0).images.isEmpty());
	}

	/** What the system tells the screens when the network comes (back). */
	static void networkReturns() {
		// Screens listening for connectivity changes react to this broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void aNetworkReturnDuringTheFirstLoadKeepsThePagesInOrder() throws Exception {
		Model.Member me = login("13800000001", "123456");
		for (int i = 1; i <= 12; i++) {
			post(me, "第" + i + "条");
		}
		// Both controllers are only created, started and resumed inside the lock; they are made
		// visible after it, once loading can finish.
		ActivityController<AiyiSpeakActivity> feedScreen = Robolectric.buildActivity(AiyiSpeakActivity.class);
		ActivityController<MyAiyiSpeakActivity> mineScreen = Robolectric.buildActivity(MyAiyiSpeakActivity.class);
		synchronized (server) { // the server answers no first load before the network returns
			feedScreen.create().start().resume();
			mineScreen.create().start().resume();
			// The lock is released at the end of the block, and only then are the two pairs of
			// page-1 requests answered.
			networkReturns(); // both screens load page 1 a second time
			shadowOf(Looper.getMainLooper()).idle();
		}
		AiyiSpeakActivity feed = feedScreen.visible().get();
		MyAiyiSpeakActivity mine = mineScreen.visible().get();
		waitUntil(() -> posts(feed) == 10 && posts(mine) == 10);
		// settle() lets any late duplicate answer land; the member page must still hold 10, not
		// 20.
		settle();
		assertEquals(10, posts(mine));
		for (Activity a : new Activity[] { feed, mine }) {
			ListView list = list(a);
			row(list, list.getAdapter().getCount() - 1);
			pullUp(a.findViewById(a == feed ? R.id.swipe_container_aiyi_speak : R.id.my_aiyi_speak_swipe_container));
			// Page 2 must continue after page 1: 10 plus the last 2 makes 12.
			waitUntil(() -> posts(a) == 12);
		}
	}

	@Test
	public void myPostsByDayAndDeletingOne() throws Exception {
		Model.Member me = login("13800000001", "123456");
		// createTime is changed after post() returns, so this post falls on a past day, shown as
		// day 14 in 02月.
		post(me, "去年的话").createTime = "2023-02-14 20:30:00";
		post(me, "今天的话", IMG + "goods1.png");
		AiyiSpeakActivity feed = feed();
		click(feed, R.id.aiyi_speak_user_name);
		MyAiyiSpeakActivity mine = loaded((MyAiyiSpeakActivity) next(feed));
		ListView list = list(mine);
		// Row 1 is today's post, shown under 今天 with its one picture and a delete button.
		assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("今天", "今天的话", "删除")));
		assertEquals(1, grid(row(list, 1), R.id.my_aiyi_type_gridView).getAdapter().getCount());
		View old = row(list, 2);
		assertTrue(texts(old).containsAll(Arrays.asList("14", "02月", "去年的话", "02月14日  20:30")));

		click(old, R.id.my_aiyi_speak_type_dele);
		click(ShadowAlertDialog.getLatestAlertDialog(), R.id.my_aiyi_dele_text);
		waitUntil(() -> "删除成功".equals(toast()));
		assertEquals(1, server.posts.size());
		// After the delete the list drops the removed row and no reload is needed.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void myPostsLoadMoreAddsToTheSameList() throws Exception {
		Model.Member me = login("13800000001", "123456");
		for (int i = 1; i <= 12; i++) {
			post(me, "第" + i + "条");
		}
		AiyiSpeakActivity feed = feed();
		click(feed, R.id.aiyi_speak_user_name);
		MyAiyiSpeakActivity mine = loaded((MyAiyiSpeakActivity) next(feed));
		ListView list = list(mine);
		ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		row(list, list.getAdapter().getCount() - 1);
		pullUp(mine.findViewById(R.id.my_aiyi_speak_swipe_container));
		waitUntil(() -> posts(mine) == 12);
		// The same adapter instance must still be wrapped, so the second page is added to it, not
		// loaded into a new one.
		assertSame(shown, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
	}

	@Test
	public void othersPostsHaveNoDeleteAnEmptyTodaySaysSoAndAnExpiredSessionKeepsThePostAndEndsARefresh() throws Exception {
		Model.Member me = login("13800000001", "123456");
		// The other member's only post is dated in the past, so their page has nothing for today.
		post(other(), "旧的话").createTime = "2023-02-14 20:30:00";
		post(me, "我的话");
		AiyiSpeakActivity feed = feed();
		// Row 2 holds the other member's older post; its avatar opens that member's page.
		click(row(list(feed), 2), R.id.head_portrait_type_1);
		MyAiyiSpeakActivity theirs = loaded((MyAiyiSpeakActivity) next(feed));
		ListView list = list(theirs);
		assertTrue(texts(row(list, 1)).contains("今天还没有发表爱意说"));
		assertTrue(texts(row(list, 2)).contains("旧的话"));
		assertFalse(texts(row(list, 2)).contains("删除"));

		click(feed, R.id.aiyi_speak_circleIV);
		MyAiyiSpeakActivity mine = loaded((MyAiyiSpeakActivity) next(feed));
		// Sessions are cleared, so the delete is refused; the dialog still closes and both posts
		// stay on the server.
		server.sessions.clear();
		click(row(list(mine), 1), R.id.my_aiyi_speak_type_dele);
		Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
		click(ask, R.id.my_aiyi_dele_text);
		waitUntil(() -> !ask.isShowing());
		assertEquals(2, server.posts.size());

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) mine.findViewById(R.id.my_aiyi_speak_swipe_container);
		// Turning the spinner on first lets the wait below see the refresh end.
		refresh.setRefreshing(true);
		mine.onRefresh(); // the reply is the server's "用户未登录", without the member and the posts
		waitUntil(() -> !refresh.isRefreshing());
		assertEquals("连接服务器失败，请稍后重试", toast());
		assertEquals(0, posts(mine));
		// Laying out the emptied list must not fail.
		row(list(mine), 0); // lays the emptied list out
	}

	@Test
	public void aTappedPictureOpensThePagerWhoseTapTogglesItsBar() throws Exception {
		post(other(), "两张", IMG + "goods1.png", IMG + "goods2.png");
		AiyiSpeakActivity feed = feed();
		GridView grid = grid(row(list(feed), 1), R.id.gridview_type_1);
		// Tapping the second picture opens the pager at index 1, with the counter reading 2/2.
		click(grid.getChildAt(1), R.id.iv_gridview_aiyi_speak);
		AiyiSpeakBigImageActivity big = (AiyiSpeakBigImageActivity) next(feed);
		ViewPager pager = (ViewPager) big.findViewById(R.id.vp_image_recommend);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", text(big, R.id.tv_count_recommend));
		View bar = big.findViewById(R.id.ll_top_recommend);
		// The pager's fragment at index 1 holds the tapped image; each tap on it toggles the top
		// bar.
		View image = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.iv_fragment_image_big);
		image.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		pager.setCurrentItem(0);
		assertEquals("1/2", text(big, R.id.tv_count_recommend));
		click(bar, R.id.iv_back_recommend);
		assertTrue(big.isFinishing());
	}

	/** The gallery's media provider: every picture is the file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set before a gallery pick; each query answers one row whose data column is this path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The data column is what the app reads to find the picked picture's file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		/** A scanned file gets no content address, so the camera keeps writing to the file. */
		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		/**
		 * Returning true lets Robolectric finish setting the provider up.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}
