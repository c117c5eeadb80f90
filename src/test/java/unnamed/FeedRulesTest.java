/*
 * Checks the share feed's paging, list merging, cache layout and comment times against a local
 * HttpServer. The server records each request URI and answers every request with the shared
 * `reply` text: 200 when the body is longer than two bytes, 400 otherwise. `start` points
 * ApiRequest.baseUrl at that server under "/m" and gives the app in-memory record stores before
 * ShareManager is first built. Each test sets `reply` and triggers a call through ShareManager or
 * NewsItem. `answered` then takes the listener's status from `results` first and the matching URI
 * from `requests` second. Holding `gate` stalls the server, so a test can send two requests before
 * either is answered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules the share feed rests on, without the app: the paging cursors ShareManager sends and
 * how a page joins the list, the momoNewsList record layout, and comment times (seconds padded
 * with "0000", then divided by 10 as milliseconds).
 */
public class FeedRulesTest {
	private static HttpServer server;
	/**
	 * Path and query of each request in arrival order; `answered` takes one per listener result,
	 * so the two queues stay paired.
	 */
	private static final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private static final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	/**
	 * Written by the test thread and read by the server thread, hence volatile; the same body
	 * answers every request until a test changes it.
	 */
	private static volatile String reply = "";
	/** Held by a test, it keeps the server from answering until the test lets it go. */
	private static final Object gate = new Object();
	private static final String HER = "{\"id\":\"2\",\"name\":\"韩梅梅\",\"avatar\":\"http://127.0.0.1/img/1.png\"}";
	/**
	 * Ignores the request type and message; only the status reaches the tests, through `results`.
	 */
	private static final ResponseListener listener = new ResponseListener() {
		public void onResult(int requestType, int statusCode, String message) {
			results.add(new Integer(statusCode));
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, read back when baseUrl is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The whole answer happens under `gate`, so a test that holds it delays every reply
			// until it lets go.
			synchronized (gate) {
				requests.add(exchange.getRequestURI().toString());
				byte[] body = reply.getBytes("UTF-8");
				exchange.getRequestBody().close();
				// An empty `reply` yields 400, which the tests use to check a failed page; a
				// two-byte body such as "{}" would also get 400.
				exchange.sendResponseHeaders(body.length > 2 ? 200 : 400, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		ApiRequest.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/m";
		// The in-memory stores are set up before ShareManager.getInstance() runs, so the manager
		// is first built with them already in place.
		Phone.memoryStores();
		ShareManager.getInstance();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** A status of shape S by 韩梅梅, modified 7 s after it was made. */
	private static String status(int id, String more) {
		// created_at is 1300000000 + id and modified_at is 7 more; for id 101 that gives
		// 1300000101 and 1300000108, the downtime expected later.
		return "{\"id\":\"" + id + "\",\"type\":\"1\",\"allow_rt\":\"1\",\"allow_comment\":\"1\","
				+ "\"allow_praise\":\"1\",\"allow_at_sms\":\"0\",\"allow_del\":\"0\",\"allow_hide\":\"1\","
				+ "\"rt_status_id\":\"\",\"user\":" + HER + ",\"text\":\"分享" + id + "\",\"is_long_text\":\"0\","
				+ "\"long_text_url\":\"\",\"storaged\":false,\"comment_count\":0,\"like_count\":0,\"like_list\":\"\","
				+ "\"created_at\":\"" + (1300000000 + id) + "\",\"modified_at\":\"" + (1300000007 + id) + "\","
				+ "\"source_name\":\"MO\"" + more + "}";
	}

	private static String page(int... ids) {
		StringBuffer data = new StringBuffer("{\"data\":[");
		for (int i = 0; i < ids.length; i++) {
			// Every status in a page carries an empty mention list and an empty comment_list, and
			// the caller passes the ids in the order the server should list them.
			data.append(i > 0 ? "," : "").append(status(ids[i], ",\"at\":[],\"comment_list\":{}"));
		}
		return data.append("]}").toString();
	}

	/** The request the app sent (path and query) and the status its listener got. */
	private static String answered(int status) throws Exception {
		// The 20 s wait covers the app's network thread; the status comes first because the
		// listener runs only after the response, by which time the URI is queued.
		Integer result = results.poll(20, TimeUnit.SECONDS);
		assertEquals(new Integer(status), result);
		// Only "/m/statuses" is cut, so feed paths read as "/index.json…" while comment paths keep
		// their full "/m/comment…" form.
		return requests.poll(1, TimeUnit.SECONDS).replace("/m/statuses", "");
	}

	@Test
	public void feedPagesGoByTheModifiedTimeOfTheEdgeStatus() throws Exception {
		ShareManager feed = ShareManager.getInstance();
		reply = page(105, 104, 103, 102, 101);
		// A first refresh carries empty uptime and downtime, and the index feed asks for 5
		// statuses.
		feed.refresh(listener, ShareManager.MO_INDEX);
		assertEquals("/index.json?pagesize=5&uptime=&downtime=&new_format=1", answered(200));
		// Older page: downtime is the last status's modified_at; the repeated status is kept once.
		reply = page(101, 100);
		feed.startLoad(listener, ShareManager.MO_INDEX, new ListCursor());
		// 101 was the last of the first page: 1300000101 + 7 = 1300000108 becomes downtime, and
		// uptime stays empty.
		assertEquals("/index.json?pagesize=5&uptime=&downtime=1300000108&new_format=1", answered(200));
		Vector index = ShareManager.getList(ShareManager.MO_INDEX, "");
		assertEquals("分享105 分享104 分享103 分享102 分享101 分享100", Phone.texts(index));

		// A user's feed pages upward: uptime is the first status's modified_at, and the newer page
		// goes on top in the server's order.
		Vector user = ShareManager.getList(ShareManager.MO_USER, "7");
		reply = page(203, 202);
		// The user id given to getList just before, "7", is sent as user_id.
		feed.refresh(listener, ShareManager.MO_USER);
		assertEquals("/user.json?user_id=7&pagesize=5&uptime=&downtime=&new_format=1", answered(200));
		reply = page(205, 204);
		feed.startLoad(listener, ShareManager.MO_USER, new ListCursor());
		// 203 heads the list: 1300000203 + 7 = 1300000210 becomes uptime, and downtime stays
		// empty.
		assertEquals("/user.json?user_id=7&pagesize=5&uptime=1300000210&downtime=&new_format=1", answered(200));
		// `user` was fetched before either page arrived, so the pages are merged into that same
		// Vector in place.
		assertEquals("分享205 分享204 分享203 分享202", Phone.texts(user));

		reply = "";
		// The empty reply makes the server answer 400, and the listener is expected to receive
		// that status.
		feed.startLoad(listener, ShareManager.MO_USER, new ListCursor());
		answered(400);
	}

	/** The fields a cached row is drawn and acted on from. */
	private static String describe(NewsItem item) {
		// All drawn and acted-on fields go into one string, so two equal results mean every listed
		// field, picture, mention and comment matched.
		StringBuffer s = new StringBuffer().append(item.statusId).append(item.authorId).append(item.authorName)
				.append(item.authorAvatar).append(item.text).append(item.commentCount).append(item.likeCount)
				.append(item.timestamp).append(item.modifiedAt).append(item.displayTime).append(item.favorited)
				.append(item.allowRepost).append(item.allowPraise).append(item.allowDelete).append(item.allowHide)
				.append(item.imageCount);
		for (int i = 0; i < item.images.size(); i++) {
			Attachment image = (Attachment) item.images.elementAt(i);
			s.append('|').append(image.sid).append(image.type).append(image.url).append(image.size);
		}
		for (int i = 0; i < item.mentions.size(); i++) {
			ContactRecord at = (ContactRecord) item.mentions.elementAt(i);
			s.append('|').append(at.userId).append(at.displayName);
		}
		for (int i = 0; i < item.comments.size(); i++) {
			ProfileData comment = (ProfileData) item.comments.elementAt(i);
			s.append('|').append(comment.nickname).append(comment.mobile).append(comment.city)
					.append(comment.birthday).append(comment.remark).append(comment.valid);
		}
		return s.toString();
	}

	@Test
	public void cachedFeedReadsBackAsWritten() throws Exception {
		String comment = "{\"id\":\"31\",\"user\":" + HER + ",\"text\":\"评论[@0]\",\"created_at\":\"1300000500\","
				+ "\"source_name\":\"MO\",\"at\":[{\"id\":\"1\",\"name\":\"李雷\"}]}";
		// The status mentions 李雷 through "[@0]" in its text, carries a single comment object and
		// one picture attachment, and is marked as stored.
		String rich = status(302, ",\"at\":[{\"id\":\"1\",\"name\":\"李雷\"}],\"comment_list\":" + comment
				+ ",\"accessory\":[{\"id\":\"8\",\"title\":\"\",\"type\":\"pic\",\"meta\":{\"size\":\"4696\"},"
				+ "\"url\":\"http://127.0.0.1/img/8.png\",\"duration\":0}]").replace("分享302", "看[@0]")
				.replace("\"storaged\":false", "\"storaged\":true");
		// listType is set first, because the answer below is delivered without a request that
		// would choose the list.
		ShareManager.listType = ShareManager.MO_INDEX;
		// The packet goes straight to ShareManager's handler with request code 6006; substring(9)
		// drops the leading `{"data":[` of page(301), so 301's status follows the rich one inside
		// a single data array.
		Phone.answer(ShareManager.getInstance(), 6006, "{\"data\":[" + rich + "," + page(301).substring(9));
		Vector feed = ShareManager.getList(ShareManager.MO_INDEX, "");
		String[] before = { describe((NewsItem) feed.elementAt(0)), describe((NewsItem) feed.elementAt(1)) };
		// The "[@0]" marks in the status and in its comment come out as "@李雷", and the picture
		// appears in the image part.
		assertTrue(before[0], before[0].contains("看@李雷") && before[0].contains("|82http://127.0.0.1/img/8.png")
				&& before[0].contains("评论@李雷"));

		// As destroyApp stores it and the next start's splash reads it.
		RecordStoreManager.writeRecordStore("momoNewsList", ShareManager.getInstance().saveToStore());
		// The list is emptied in place, so loadFromStore must refill this same Vector from the
		// record for the checks below to pass.
		feed.removeAllElements();
		assertTrue(ShareManager.getInstance().loadFromStore());
		assertEquals(2, feed.size());
		assertEquals(before[0], describe((NewsItem) feed.elementAt(0)));
		assertEquals(before[1], describe((NewsItem) feed.elementAt(1)));
	}

	@Test
	public void aCommentDeleteAnsweredAfterTheNextRequestWasSentRemovesThatComment() throws Exception {
		NewsItem item = new NewsItem();
		item.statusId = "9";
		reply = "[{\"id\":\"41\",\"user\":" + HER + ",\"text\":\"早\",\"created_at\":\"1300000000\","
				+ "\"source_name\":\"MO\",\"at\":[]},{\"id\":\"42\",\"user\":" + HER + ",\"text\":\"晚\","
				+ "\"created_at\":\"1300000001\",\"source_name\":\"MO\",\"at\":[]}]";
		item.refreshComments(listener);
		answered(200);
		// The comment is posted before the server answers the delete.
		synchronized (gate) {
			reply = "{\"id\":\"43\"}";
			item.deleteComment(listener, "41");
			item.postComment(listener, "好");
		}
		// The delete is answered first because the server takes requests one at a time under
		// `gate`.
		assertEquals("/m/comment/destroy/41.json", answered(200));
		answered(200);
		// Comment texts are read from ProfileData.city; only 42's "晚" is left, so the delete's
		// late answer still removed 41.
		assertEquals("晚", Phone.texts(item.comments));
	}

	@Test
	public void commentTimesInSecondsArePaddedForTheCursor() throws Exception {
		NewsItem item = new NewsItem();
		item.statusId = "9";
		reply = "[{\"id\":\"41\",\"user\":" + HER + ",\"text\":\"早\",\"created_at\":\"1300000000\","
				+ "\"source_name\":\"MO\",\"at\":[]}]";
		item.refreshComments(listener);
		answered(200);
		ProfileData comment = (ProfileData) item.comments.elementAt(0);
		// The seconds value 1300000000 gains "0000", giving 13000000000000.
		assertEquals("13000000000000", comment.birthday);
		// The remark is the calendar day of that padded value divided by 10, read as milliseconds:
		// 1300000000000 ms.
		assertEquals("2011-03-13", comment.remark);

		reply = "";
		item.loadPrevPage(listener, new ListCursor());
		// Loading older comments sends the oldest comment's padded time as `next`, an empty `pre`,
		// and a page size of 10; the empty reply gives 400.
		assertEquals("/m/comment.json?statuses_id=9&pagesize=10&pre=&next=13000000000000", answered(400));
	}
}
