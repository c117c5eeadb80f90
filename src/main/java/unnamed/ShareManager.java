/*
 * Keeps the in-memory share feeds, sends the network requests that fill them, and merges each
 * reply into the right list before telling the caller through a ResponseListener. The index,
 * storage and hidden feeds each have their own list; the action, group and user feeds share one
 * list that is tied to the id in currentKey. A caller starts a request with startLoad, refresh,
 * publish or uploadPhoto. The singleton records the listener, requestCode and the static listType,
 * and the reply comes back through handle, which parses it, updates lists through insertItem and
 * updateList, and then calls onResult. Only one listener and request code are tracked at a time,
 * and every list is static. The same class also saves the newest index items to a byte array and
 * restores them from a record store, and it keeps a lazily loaded cache of draft items stored
 * through RecordStoreManager.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * MO分享管理中心
 */
final public class ShareManager implements ActionHandler {

	/**
	 * 单件SINGLETON
	 */
	private static ShareManager instance;

	/**
	 * 页面大小
	 */
	private int pageSize = 5;

	/**
	 * MO分享列表
	 */
	public static final byte MO_INDEX = 0;
	/**
	 * Types 0 to 2 each have their own list. Types 3 to 5 all use userList.
	 */
	public static final byte MO_STORAGE = 1;
	public static final byte MO_HIDDEN = 2;
	public static final byte MO_ACTION = 3;
	public static final byte MO_GROUP = 4;
	public static final byte MO_USER = 5;

	/**
	 * MO分享集合的引用
	 */
	private static Vector indexList
	, storageList
	, hiddenList
	, userList;

	/**
	 * 当前列表所属编号
	 */
	private static String currentKey;

	/**
	 * 本地保存的动态缓存
	 */
	private static Vector allItems;

	/**
	 * 存放成员列表所需的参数
	 */
	private Vector requestParams;

	/**
	 * 回调接口以通知调用者
	 */
	private ResponseListener listener;

	/**
	 * 协议代码REF
	 */
	private int requestCode;

	/**
	 * 列表指针REF
	 */
	private ListCursor pager;

	/**
	 * MO分享列表类型
	 */
	public static byte listType;
	/**
	 * Records which of MO_ACTION, MO_GROUP or MO_USER userList currently holds. It starts at 0,
	 * which is MO_INDEX, so the first getList call for any of the three clears userList.
	 */
	private static byte loadedType;

	/**
	 * 原图数据
	 */
	private byte[] photoData;
	/**
	 * 上传图片的标题与编号
	 */
	private String photoTitle, imageType;
	/**
	 * 上传返回的数据
	 */
	private UploadResult uploadResult;
	/**
	 * 上传照片的进展
	 */
	private int uploadOffset = 0, chunkSize = 1024;
	/**
	 * 上传成功后返回的图片信息
	 */
	private static String imageId, imageSrc;

	/**
	 * 图片上传错误重连次数计数
	 */
	private int retryCount = 0;

	/**
	 * 待发送或失败缓存REF
	 */
	private NewsItem pendingItem;

	/**
	 * 私有构造防止外来引用
	 */
	private ShareManager() {
	}

	/**
	 * 获取静态私有单例
	 */
	public static ShareManager getInstance() {
		// The static lists are created only here. reset, findItem, and getList for types 3 to 5
		// dereference them, so getInstance must run before any of those.
		if (instance == null) {
			instance = new ShareManager();

			indexList = new Vector();
			storageList = new Vector();
			hiddenList = new Vector();
			userList = new Vector();

			instance.requestParams = new Vector();
		}
		return instance;
	}

	/**
	 * Builds the attachment for the last finished upload. imageId and imageSrc are static and are
	 * set only by a successful upload reply in handle; the title and type come from the most
	 * recent uploadPhoto call.
	 */
	public final Attachment createInfo() {
		Attachment attachment = new Attachment();
		attachment.sid = imageId;
		attachment.title = photoTitle;
		attachment.url = imageSrc;

		// imageType must be a decimal integer; null or other text throws NumberFormatException. The
		// value -1 selects type 6; anything else selects type 2.
		int type = Integer.parseInt(imageType);
		if (type != -1) {
			attachment.type = 2;
		} else {
			attachment.type = 6;
		}

		return attachment;
	}

	/**
	 * 启动获取某个分享列表
	 */
	public final void startLoad(ResponseListener l, byte type, ListCursor pager) {
		/* 保存cursor指针以便后继操作 */
		this.listener = l;
		// listType is static and is read later by sendListRequest, insertItem and handle, so it
		// must still hold this type when the reply arrives. updateList needs pager for codes 6004
		// and 6005.
		listType = type;
		this.pager = pager;

		// Index, storage and hidden page down from the last loaded item with code 6004. The three
		// userList types go through requestUpdates with code 6005. Any other type sends nothing.
		switch (type) {
		case MO_INDEX:
			loadNextPage(indexList);
			break;
		case MO_STORAGE:
			loadNextPage(storageList);
			break;
		case MO_HIDDEN:
			loadNextPage(hiddenList);
			break;

			/* 请求上一页 */
		case MO_ACTION:
		case MO_GROUP:
		case MO_USER:
			requestUpdates();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取下一批MO动态
	 */
	final private void loadNextPage(Vector v) {
		String firstId = "";
		String lastId = "";
		// When the list is empty, both times stay empty and the first page is requested from the
		// start.
		int length = v.size();

		System.out.println("请求下一页数据");
		requestCode = 6004;
		if (length > 0) {
			NewsItem item = (NewsItem) v.lastElement();
			// Paging down sends the modifiedAt of the last item as downtime and leaves uptime empty.
			lastId = item.modifiedAt;
		}

		// pageSize goes back to 5 because loadFromStore sets it to 0, and handle tests pageSize
		// against 5 when a list request returns 400.
		pageSize = 5;
		sendListRequest(requestCode, firstId, lastId);
	}

	/**
	 * 获取我的MO分享最新更新
	 */
	final private void requestUpdates() {
		String firstId = "";
		String lastId = "";
		int length = 0;

		System.out.println("请求上一页数据");
		requestCode = 6005;

		// Always reads userList, because startLoad calls this only for types 3 to 5.
		Vector v = userList;
		if (listType == MO_INDEX) {
			/* 清除之前标记过的项目 */
			removeMarked(v);
		}
		// When userList is empty, uptime stays empty.
		if ((length = v.size()) > 0) {
			NewsItem item = (NewsItem) v.firstElement();
			// Paging up sends the modifiedAt of the first item as uptime.
			firstId = item.modifiedAt;
		}

		pageSize = 5;
		sendListRequest(requestCode, firstId, lastId);
	}

	/**
	 * 移除带标记的项目
	 */
	static final private void removeMarked(Vector a) {
		int i, length = a.size();
		// Walks backwards so that removing an element does not shift items not yet visited. Any
		// nonzero sendState counts as marked: publish sets 1, and a reply sets 3 or 2.
		for (i = length - 1; i >= 0; i--) {
			NewsItem item = (NewsItem) a.elementAt(i);
			if (item.sendState != 0) {
				a.removeElementAt(i);
			}
		}
	}

	/**
	 * 更新某个分享列表
	 */
	public final void refresh(ResponseListener l, byte type) {
		System.out.println("刷新数据");

		/* 保存监听器以便后继操作 */
		this.listener = l;
		listType = type;

		// Both times are empty, so the newest page is asked for. When a 200 reply arrives, handle
		// empties the list for listType before adding the items. For types 3 to 5 the id is the
		// currentKey left by the last getList call.
		requestCode = 6006;
		pageSize = 5;
		/* 向网络发送新数据请求 */
		sendListRequest(requestCode, "", "");
	}

	/**
	 * 获取分享列表
	 */
	public static Vector getList(byte type, String key) {
		// Returns the live shared Vector, so later replies change what the caller holds. An
		// unknown type returns null. Setting listType here also redirects later insertItem and
		// sendListRequest calls to this type.
		Vector v = null;
		/* 记录列表类型 */
		listType = type;

		switch (type) {
		case MO_INDEX:
			v = indexList;
			break;
		case MO_STORAGE:
			v = storageList;
			break;
		case MO_HIDDEN:
			v = hiddenList;
			break;

			/* 编号或类型变化时清空列表 */
		case MO_ACTION:
			// MO_ACTION, MO_GROUP and MO_USER share userList. It is emptied whenever the type or
			// the key changes, and loadedType records which of the three it currently holds.
			if (loadedType != MO_ACTION || currentKey == null
			|| !currentKey.equals(key)) {
				/* 记入当前编号 */
				currentKey = key;
				userList.removeAllElements();
				loadedType = MO_ACTION;
			}
			v = userList;
			break;
		case MO_GROUP:
			if (loadedType != MO_GROUP || currentKey == null
			|| !currentKey.equals(key)) {
				/* 记入当前编号 */
				currentKey = key;
				userList.removeAllElements();
				loadedType = MO_GROUP;
			}
			v = userList;
			break;
		case MO_USER:
			if (loadedType != MO_USER || currentKey == null
			|| !currentKey.equals(key)) {
				/* 记入当前编号 */
				currentKey = key;
				userList.removeAllElements();
				loadedType = MO_USER;
			}
			v = userList;
			break;

		default:
			break;
		}

		return v;
	}

	/**
	 * 组织网络请求，发送获取MO最新分享
	 */
	final private void sendListRequest(int code, String firstId, String lastId) {
		/* 保存请求信令 */
		requestCode = code;

		requestParams.removeAllElements();
		requestParams.addElement(new Integer(pageSize));
		requestParams.addElement(firstId);
		requestParams.addElement(lastId);

		/* 传给网络处理中心请求 */
		ApiRequest req = new StatusesRequest();
		OAuthRequester getter = new OAuthRequester(this);
		// The base URL comes from StatusesRequest, and listType picks the path. Types 3 to 5 add
		// an id parameter from currentKey. For example, MO_USER with currentKey "42", pageSize 5
		// and both times empty gives base +
		// "/user.json?user_id=42&pagesize=5&uptime=&downtime=&new_format=1".
		String url = req.getUrl();
		/* 按列表类型拼接地址 */
		switch (listType) {
		case MO_INDEX:
			url = new StringBuffer(String.valueOf(url)).append("/index.json?")
			.toString();
			break;
		case MO_STORAGE:
			url = new StringBuffer(String.valueOf(url))
			.append("/storage.json?").toString();
			break;
		case MO_HIDDEN:
			url = new StringBuffer(String.valueOf(url)).append("/hidden.json?")
			.toString();
			break;
		case MO_ACTION:
			url = new StringBuffer(String.valueOf(url))
			.append("/action.json?action_id=").append(currentKey)
			.append("&").toString();
			break;
		case MO_GROUP:
			url = new StringBuffer(String.valueOf(url))
			.append("/group.json?group_id=").append(currentKey)
			.append("&").toString();
			break;
		case MO_USER:
			url = new StringBuffer(String.valueOf(url))
			.append("/user.json?user_id=").append(currentKey).append("&")
			.toString();
			break;
		default:
			break;
		}
		url = new StringBuffer(url).append("pagesize=").append(pageSize)
		.append("&uptime=").append(firstId).append("&downtime=")
		.append(lastId).append("&new_format=1").toString();
		// code is passed with the request, and handle chooses its branch from message.requestCode,
		// which uses the same values.
		getter.send(req.body, req.getMethod(), url, code);
	}

	/**
	 * 按当前列表类型放入一条动态
	 */
	public final void insertItem(int code, NewsItem item, int index) {
		// Routes by the static listType, not by the code. If another getList or startLoad runs
		// between a request and its reply, the reply's items go to that other type's list.
		switch (listType) {
		case MO_INDEX:
			updateList(code, item, indexList, index, MO_INDEX);
			break;
		case MO_STORAGE:
			updateList(code, item, storageList, index, MO_STORAGE);
			break;
		case MO_HIDDEN:
			updateList(code, item, hiddenList, index, MO_HIDDEN);
			break;
		case MO_ACTION:
			updateList(code, item, userList, index, MO_ACTION);
			break;
		case MO_GROUP:
			updateList(code, item, userList, index, MO_GROUP);
			break;
		case MO_USER:
			updateList(code, item, userList, index, MO_USER);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据请求代码将动态放入或移出列表
	 */
	final private void updateList(int code, NewsItem item, Vector v,
	int index, int type) {
		// Each code changes the list differently. 6002 inserts a new post at index minus 1 and
		// keeps at most 15 items. 6003 and 6010 delete the item everywhere it is found. 6004 and
		// 6005 merge a page. 6006 appends. 6009 updates the favorite state.
		item.formatFields();
		switch (code) {
		case 6002:
			// index must be at least 1, since insertElementAt(index - 1) with index 0 throws
			// ArrayIndexOutOfBoundsException. For example, with 15 items the last one is dropped
			// and the new post goes to position 0 when index is 1.
			if (v.size() >= 15) {
				v.removeElementAt(v.size() - 1);
			}
			v.insertElementAt(item, index - 1);
			break;
		case 6003:
		case 6010: {
			/* 从各列表中删除该动态 */
			int pos;
			// hiddenList is not searched. Each of the last three checks searches userList again,
			// so up to three entries with this statusId are removed from it.
			if ((pos = indexOf(item.statusId, MO_INDEX)) != -1) {
				indexList.removeElementAt(pos);
			}
			if ((pos = indexOf(item.statusId, MO_STORAGE)) != -1) {
				storageList.removeElementAt(pos);
			}
			if ((pos = indexOf(item.statusId, MO_ACTION)) != -1) {
				userList.removeElementAt(pos);
			}
			if ((pos = indexOf(item.statusId, MO_GROUP)) != -1) {
				userList.removeElementAt(pos);
			}
			if ((pos = indexOf(item.statusId, MO_USER)) != -1) {
				userList.removeElementAt(pos);
			}
			break;
		}
		case 6004:
		case 6005: {
			/* 先移除重复的旧条目，并同步可见区域 */
			String id = item.statusId;
			// Scans from the end and removes the first entry with the same statusId. If that entry
			// sat before the visible start, both pager fields drop by one so the window keeps the
			// same items. For example, a duplicate at 2 with pageStart 5 makes pageStart 4.
			for (int i = v.size() - 1; i >= 0; i--) {
				if (((NewsItem) v.elementAt(i)).statusId.equals(id)) {
					v.removeElementAt(i);
					if (pager.pageStart > i && pager.pageStart > 0) {
						pager.pageStart--;
						pager.pageSize--;
					}
					break;
				}
			}
			/* 超出上限时丢弃另一端的条目 */
			if (v.size() >= 15) {
				if (code == 6004) {
					v.removeElementAt(0);
					if (pager.pageStart > 0) {
						pager.pageStart--;
						pager.pageSize--;
					}
				} else {
					v.removeElementAt(v.size() - 1);
				}
			}
			// 6004 appends at the end. 6005 inserts at index minus 1, and handle passes i starting
			// at 1, so items 1, 2, 3 go to positions 0, 1, 2 and keep the reply's order at the
			// top.
			if (code == 6004) {
				v.addElement(item);
				break;
			}
			v.insertElementAt(item, index - 1);
			// pageStart and pageSize always change together here, so the gap between them stays
			// the same.
			if (pager.pageSize < v.size() - 1) {
				pager.pageStart++;
				pager.pageSize++;
			}
			break;
		}
		// Appends in arrival order. refresh replies reach this point after handle has emptied the
		// list, and loadFromStore uses it to rebuild indexList.
		case 6006:
			v.addElement(item);
			break;
		case 6009: {
			int pos;
			// An item that is no longer favorited leaves the storage list. When the change comes
			// from MO_STORAGE (type 1), the copy in the MO_INDEX list gets the same flag.
			if (!item.favorited
			&& (pos = indexOf(item.statusId, MO_STORAGE)) >= 0
			&& storageList.size() > 0) {
				storageList.removeElementAt(pos);
			}
			NewsItem cached;
			if (type == MO_STORAGE && (cached = findItem(item.statusId, MO_INDEX)) != null) {
				cached.favorited = item.favorited;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 在指定列表中查找动态
	 */
	public static NewsItem findItem(String id, byte type) {
		// userList is searched only if it currently holds the requested type; otherwise the result
		// is null. A missing id also gives null.
		NewsItem result = null;
		Vector v;
		switch (type) {
		case MO_INDEX:
			v = indexList;
			break;
		case MO_STORAGE:
			v = storageList;
			break;
		case MO_HIDDEN:
			v = hiddenList;
			break;
		case MO_ACTION:
			if (loadedType == MO_ACTION) {
				v = userList;
				break;
			}
			return null;
		case MO_GROUP:
			if (loadedType == MO_GROUP) {
				v = userList;
				break;
			}
			return null;
		case MO_USER:
			if (loadedType == MO_USER) {
				v = userList;
				break;
			}
			return null;
		default:
			return null;
		}
		for (int i = 0; i < v.size(); i++) {
			NewsItem item = (NewsItem) v.elementAt(i);
			if (item.statusId.equals(id)) {
				// displayTime is recomputed from timestamp on every lookup. A timestamp that is not a
				// number throws NumberFormatException.
				item.displayTime = CommonUtils.describeTimeSinceSeconds(Long
				.parseLong(item.timestamp));
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * 查找动态在列表中的位置，未找到返回-1
	 */
	private static int indexOf(String id, byte type) {
		// Returns the first position of the id, skipping null elements. Unlike findItem, types 3
		// to 5 search userList whatever loadedType is.
		int index = -1;
		Vector v = null;
		switch (type) {
		case MO_INDEX:
			v = indexList;
			break;
		case MO_STORAGE:
			v = storageList;
			break;
		case MO_HIDDEN:
			v = hiddenList;
			break;
		case MO_ACTION:
		case MO_GROUP:
		case MO_USER:
			v = userList;
			break;
		default:
			break;
		}
		for (int i = 0; i < v.size(); i++) {
			NewsItem item;
			if ((item = (NewsItem) v.elementAt(i)) != null
			&& item.statusId.equals(id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 上传照片：先提交照片的校验信息
	 */
	public final void uploadPhoto(ResponseListener l, String title,
	byte[] data, String imageType) {
		// The first step sends the photo's MD5 and size with code 6021. The reply decides whether
		// chunks must follow.
		this.listener = l;
		requestCode = 6020;
		// Progress and retries are reset so nothing from an earlier upload carries over.
		uploadOffset = 0;
		retryCount = 0;
		this.photoTitle = title;
		this.imageType = imageType;
		this.photoData = null;
		this.photoData = data;

		requestCode = 6021;
		FileRequest info = new FileRequest();
		// The checksum is the lower-case hex MD5 of the bytes after they are turned into a String
		// with the platform's default encoding.
		info.md5 = Md5.md5Hex(new String(photoData)).toLowerCase();
		System.out.println(info.md5);
		info.size = new StringBuffer(String.valueOf(photoData.length))
		.toString();
		// If the encoding is not supported, the exception is only printed and body is sent as
		// null.
		byte[] body = null;
		try {
			body = info.toJson().getBytes(
			RecordStoreManager.getEncodingName());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new PhotoUploadRequester(this).send(body, "POST", new StringBuffer(String
		.valueOf(ApiRequest.baseUrl)).append("/photo/bp_upload.json")
		.toString(), requestCode);
	}

	/**
	 * 继续上传下一块
	 */
	public final void continueUpload() {
		// Sends the chunk at the current uploadOffset again without moving forward. uploadResult
		// must already hold a session from a 6021 reply.
		uploadChunk();
	}

	/**
	 * 从当前偏移上传一块照片数据
	 */
	private void uploadChunk() {
		// Each chunk is the smaller of AppConfig.maxDataSize and the bytes still left. For
		// example, 2500 bytes with a maximum of 1024 go as offsets 0, 1024 and 2048 with lengths
		// 1024, 1024 and 452. uploadOffset moves forward only in handle, after a 200 reply.
		requestCode = 6022;
		chunkSize = Math.min(AppConfig.maxDataSize, photoData.length
		- uploadOffset);
		byte[] chunk = new byte[chunkSize];
		System.arraycopy(photoData, uploadOffset, chunk, 0, chunkSize);
		String url = new StringBuffer(String.valueOf(ApiRequest.baseUrl))
		.append("/photo/bp_upload.json?upload_id=")
		.append(uploadResult.sessionId).append("&offset=")
		.append(uploadOffset).append("&length=").append(chunkSize)
		.toString();
		new PhotoUploadRequester(this).send(chunk, "POST", url, requestCode);
	}

	/**
	 * 发布分享
	 */
	public final void publish(/* 监听网络请求的结果 */ResponseListener l,
	/* 发送的微评内容 */String text,
	/* 是否同步到其他平台 */boolean syncWithPlatforms) {
		publish(l, text, null, null, syncWithPlatforms);
	}

	/**
	 * Passes null as originalId, so the post goes out with code 6002 rather than as a forward.
	 */
	public final void publish(ResponseListener l, String text,
	/* 当前数据集合中的文件附件 */
	Vector attachments, boolean syncWithPlatforms) {
		publish(l, text, null, attachments, syncWithPlatforms);
	};

	/**
	 * 微评分享云存储服务器的方法并指定是否转发
	 */
	public final void publish(/* 监听网络请求的结果 */ResponseListener l,
	/* 发送的微评内容 */String text,
	/* 如果指定转发的转发编号 */String originalId, Vector attachments,
	boolean syncWithPlatforms) {

		/* 准备暂存数据，避免重复创建 */
		if (pendingItem == null) {
			pendingItem = new NewsItem();
		}
		pendingItem.key = "";
		/* 记入当前内容 */
		pendingItem.text = text;
		pendingItem.authorName = AppConfig.birthdayText;
		/* 附带所有图片附件 */
		pendingItem.images = attachments;
		// pendingItem is reused for every post. sendState 1 means sending; the reply sets 3 on
		// success or 2 on failure.
		pendingItem.sendState = 1;
		/* 记录发布事件的时间戳 */
		pendingItem.timestamp = new StringBuffer().append(
		System.currentTimeMillis() / 1000).toString();
		// Replaces the listener, so any reply still pending from an earlier request is reported to
		// this caller.
		this.listener = l;
		/* 发布或转发 */
		if (originalId == null) {
			// handle treats the replies to 6002 and 6017 the same way.
			requestCode = 6002;
			pendingItem.forwardId = "";
		} else {
			requestCode = 6017;
			pendingItem.forwardId = originalId;
		}

		/* 向网络发送请求 */
		ApiRequest request = new CreateRecordRequest();
		StatusUpdate update = new StatusUpdate();

		update.sync = syncWithPlatforms;
		update.text = text;
		update.retweetId = originalId;
		update.attachments = attachments;
		/* 生成请求内容 */
		String body = update.buildPayload();
		/* 将数据保存到请求对象 */
		try {
			// If the encoding is not supported, the exception is only printed and request.body
			// stays as it was.
			request.setBody(body
			.getBytes(RecordStoreManager.getEncodingName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		OAuthRequester getter = new PublishRequester(this);
		getter.send(request.body, request.getMethod(), request.getUrl(),
		requestCode);
	}

	/**
	 * 读取本地云新闻列表存储
	 */
	final public boolean loadFromStore() {
		/* 读取当前 store 所存的缓存信息 */
		RecordStore store = null;
		byte[] data = null;
		try {
			// Creates the store if it is missing, and only record 1 is read. A store error is
			// printed and leaves data null, which below counts as an empty cache and returns true.
			store = RecordStore.openRecordStore("momoNewsList", true);
			/* 获取当前store中的条目个数 */
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/* 是否有缓存的内容要读取 */
		if ((data == null) || (data.length == 0)) {
			// No cached data still counts as success.
			return true;
		}

		/* 解析数据包内容 */
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);

		try {
			/* 读取总条数 */
			int length = dis.readInt();
			System.out.println(new StringBuffer().append("动态个数：").append(length)
			.toString());
			/* 变量 */
			NewsItem item;
			boolean res;

			/* 设定状态值 */
			listType = MO_INDEX;
			// listType is set to MO_INDEX because insertItem routes by it. pageSize stays 0 until
			// a request method resets it to 5. Until then, handle turns a 400 list reply into 200.
			pageSize = 0;

			// The list is cleared before reading, so an IOException part way through leaves only
			// the items read so far and returns false.
			indexList.removeAllElements();

			for (int i = 0; i < length; i++) {
				item = new NewsItem();
				/* 分析各个成员属性 */
				res = item.readFrom(dis);
				// An item whose readFrom returns false is only logged, and the loop goes on to the
				// next one.
				if (res) {
					/* 放入数据集合 */
					insertItem(6006, item, 0);
				} else {
					System.out.println(new StringBuffer().append("news反序列化第")
					.append(i).append("个成员出错").toString());
				}
			}

			dis.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				dis.close();
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * 将数据先序列化至字节流但并不写入store
	 */
	final public byte[] saveToStore() {
		// Returns null when there is nothing to save. The bytes are returned for the caller to
		// store, and loadFromStore expects the same layout: an int count, then that many items.
		if ((indexList == null) || (indexList.size() <= 0)) {
			return null;
		}

		byte[] data = null;
		int length, preservedSize = 5;

		/* 序列化数据 */
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		/* 先移除带标记的项目 */
		removeMarked(indexList);

		// Marked local posts are removed from the live indexList first, then at most five items
		// are written. For example, 8 items with 2 marked leave 6, and the first 5 are written.
		length = Math.min(preservedSize, indexList.size());

		try {
			/* 写入总条数 */
			dos.writeInt(length);
			NewsItem item;
			for (int i = 0; i < length; i++) {
				item = (NewsItem) indexList.elementAt(i);
				/* 将它们的单条序列化结果累加 */
				item.writeTo(dos);
			}

			dos.flush();
			data = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				/* 清理 */
				dos.close();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * 提示认证无效
	 */
	public static void showAuthError() {
		MessageBox.show(0, "认证无效，请重新登录", null, null,
		"确定", null);
	}

	/**
	 * 缓存的条目个数
	 */
	final public int getCount() {
		/* 按需加载历史动态 */
		if (allItems == null) {
			// The history is loaded the first time it is needed.
			loadHistory();
		}

		return allItems.size();
	}

	/**
	 * 缓存的历史动态
	 */
	final public Vector getHistory() {
		/* 按需加载历史动态 */
		if (allItems == null) {
			loadHistory();
		}

		return allItems;
	}

	/**
	 * 查询缓存的条目
	 */
	public static NewsItem findById(String id) {
		// allItems must already be loaded by getCount, getHistory or saveItem; otherwise this
		// throws NullPointerException. Only the first match on key is returned.
		int length = allItems.size();
		NewsItem result = null;
		for (int i = 0; i < length; i++) {
			NewsItem p = (NewsItem) allItems.elementAt(i);
			if (p.key.equals(id)) {
				result = p;
				break;
			}
		}

		return result;
	}

	/**
	 * 删除一条历史动态
	 */
	public static void removeItem(String id, int commentId) {
		// Also needs allItems to be loaded. In both branches the stored draft record is deleted
		// along with the cached entry.
		int length = allItems.size();

		// A non-null id matches on key; otherwise draftId is used. Only the first match is
		// removed.
		if (id != null) {
			for (int i = 0; i < length; i++) {
				NewsItem p = (NewsItem) allItems.elementAt(i);

				if (p.key.equals(id)) {
					allItems.removeElementAt(i);
					/* 根据id删除 */
					RecordStoreManager.deleteDraftRecord(p.draftId);
					break;
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				NewsItem p = (NewsItem) allItems.elementAt(i);

				if (p.draftId == commentId) {
					allItems.removeElementAt(i);
					/* 根据id删除 */
					RecordStoreManager.deleteDraftRecord(commentId);
					break;
				}
			}
		}
	}

	/**
	 * 清除全部历史动态。
	 */
	public static void clearHistory() {
		// Needs allItems to be loaded. It empties both the cache and the draft store.
		allItems.removeAllElements();

		RecordStoreManager.clearDraftStore();
	}

	/**
	 * 保存一条动态，并将其加入到缓存的尾部。
	 */
	final public int saveItem(NewsItem item) {
		boolean incr = false;

		/* 未加载就先加载，在写入新记录之前，以免新记录被加载后又加入一次 */
		if (allItems == null) {
			allItems = new Vector();
			RecordStoreManager.loadDrafts(allItems);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			/* 设置id，如未设置，则是第一次保存 */
			if (item.draftId == 0) {
				// A new item takes its id from nextDraftId, and its key is that id in decimal, for
				// example 7 and "7".
				item.draftId = RecordStoreManager.nextDraftId();
				item.key = new StringBuffer().append(item.draftId)
				.toString();
				/* 是否为新记录 */
				incr = true;
			} else {
				// A re-save drops the old cached entry and its stored record and takes the id of
				// the record appended below, so the written record carries its own id and key.
				removeItem(null, item.draftId);
				item.draftId = RecordStoreManager.nextDraftId();
				item.key = new StringBuffer().append(item.draftId).toString();
			}
			/* 将自己序列化 */
			item.writeBrief(dos);

			dos.flush();
			byte[] data = bos.toByteArray();

			/* 保存动态至持久存储 */
			if (incr) {
				// For a new item, the id returned to the caller is the one given by nextDraftId.
				RecordStoreManager.addDraftRecord(data);
			} else {
				// draftId changes on every save of an existing item.
				item.draftId = RecordStoreManager.appendDraftRecord(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure 0 is returned and the item is not cached. For a re-save, the old
			// entry and record were already removed above.
			return 0;
		} finally {
			try {
				/* 清理 */
				dos.close();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		item.formatFields();
		/* 加入缓存 */
		allItems.addElement(item);

		return item.draftId;
	}

	/**
	 * 加载历史动态
	 */
	private static boolean loadHistory() {
		// Called only while allItems is null, from getCount and getHistory.
		if (allItems == null) {
			allItems = new Vector();
		}

		/* 从store直接加载 */
		RecordStoreManager.loadDrafts(allItems);

		return true;
	}

	/**
	 * 重设所有缓存列表
	 */
	public static void reset() {
		// Needs getInstance to have run first. currentKey becomes "" rather than null, so the next
		// getList for types 3 to 5 still clears userList unless its key is also "".
		indexList.removeAllElements();
		storageList.removeAllElements();
		hiddenList.removeAllElements();
		userList.removeAllElements();

		currentKey = "";

		if (allItems != null) {
			allItems.removeAllElements();
		}

		/* 清除静态列表历史 */
		NewsItem.clearCaches();
		MessageManager.clearConversations();
		MyMoManager.clearMoList();
	}

	/**
	 * 接收网络条目加载的通知
	 */
	public final void handle(int id, Packet message) {
		// id 1 carries network replies, id 7 means the user refused the connection, and id 3 is
		// ignored.
		switch (id) {
		// ==================================================网络请求返回
		case 1:
			switch (message.requestCode) {

			case 6004:
			case 6005:
			case 6006:
				String prompt = "";
				// responseCode carries the response code here: 200 is success, 400 means no more data,
				// 401 means the login is invalid.
				if (message.responseCode == 200) {
					/* 刷新时先清空当前列表 */
					if (message.requestCode == 6006) {
						// A refresh reply empties the list for the current listType before its
						// items are added.
						switch (listType) {
						case MO_INDEX:
							indexList.removeAllElements();
							break;
						case MO_STORAGE:
							storageList.removeAllElements();
							break;
						case MO_HIDDEN:
							hiddenList.removeAllElements();
							break;

						case MO_ACTION:
						case MO_GROUP:
						case MO_USER:
							userList.removeAllElements();
							break;
						default:
							break;
						}
					}
					if (message.requestCode == 6005 && listType == MO_INDEX) {
						removeMarked(indexList);
					}
					try {
						/* 解析返回数据 */
						DataCursor page = new DataCursor(new String(
						message.body, RecordStoreManager
						.getEncodingName()));
						// An empty page is reported as 400 so that the listener stops asking for
						// more.
						if (page.count == 0) {
							/* 修改返回码以避免加载下一页 */
							message.responseCode = 400;
							prompt = "没有更多分享";
						} else {
							NewsItem item = null;
							FeedStatus fs;
							// i starts at 1 and is passed as the insert index. 6005 inserts each
							// item at i minus 1; 6004 and 6006 append.
							for (int i = 1; i <= page.count; i++) {
								fs = new FeedStatus(page.nextLine());
								item = new NewsItem();
								item.images = fs.attachments;
								if (item.images != null) {
									item.imageCount = item.images.size();
									item.hasFile = fs.hasFile;
								}
								// key takes fs.statusId while statusId takes fs.rawId. Lookups and
								// duplicate checks in the lists use statusId.
								item.key = fs.statusId;
								item.statusId = fs.rawId;
								item.type = fs.type;
								item.authorId = fs.userId;
								item.allowRepost = fs.allowRepost;

								item.allowComment = fs.allowComment;
								item.allowPraise = fs.allowPraise;
								item.allowDelete = fs.allowDelete;
								item.allowHide = fs.allowHide;
								item.allowAtSms = fs.allowAtSms;

								item.repostStatusId = fs.repostStatusId;

								item.authorName = fs.userName;
								item.authorAvatar = fs.userAvatar;
								item.text = fs.text;

								item.commentCount = fs.commentCount;
								item.likeCount = fs.likeCount;
								item.timestamp = fs.createdAt;
								item.modifiedAt = fs.modifiedAt;
								item.likeList = fs.likeList;

								item.sourceName = fs.sourceName;
								item.mentions = fs.mentions;
								item.favorited = fs.stored;
								item.longText = fs.longText;
								/* 附带的评论数据 */
								if (fs.commentList != null
								&& fs.commentList.length() > 10) {
									Tweet comment = new Tweet(
									fs.commentList);
									ProfileData commentProfile = new ProfileData();
									commentProfile.nickname = comment.tweetId;
									commentProfile.account = comment.userId;
									commentProfile.mobile = comment.userName;
									commentProfile.region = comment.avatarUrl;
									commentProfile.city = comment.text;
									commentProfile.birthday = comment.createdAt;
									// createdAt is divided by 10 before it is turned into age
									// text. For example, "12345670" becomes 1234567.
									commentProfile.remark = CommonUtils
									.describeTimeSinceMillis(Long
									.parseLong(comment.createdAt)
									/ 10);
									commentProfile.company = comment.sourceName;
									commentProfile.entries = comment.mentions;

									item.comments.addElement(commentProfile);
								}

								/* 放入集合 */
								insertItem(message.requestCode, item, i);
							}
						}
					} catch (DataTransferException e) {
						// After a parse error the box is shown, items already inserted stay, and
						// the listener is still called with the reply's response code.
						MessageBox.show(0,
						"MO分享列表数据传输错误", null, null, "确定", null);
						e.printStackTrace();
					} catch (Exception e) {
						MessageBox.show(0,
						"MO分享列表数据传输错误", null, null, "确定", null);
						e.printStackTrace();
					}

				} else if (message.responseCode == 401) {
					/* 认证无效 */
					showAuthError();
					return;
				} else if (message.responseCode == 400) {
					/* 已经没有更多分享，确保重新获取下一页会有正常的响应 */
					if (pageSize != 5) {
						message.responseCode = 200;
					} else {
						prompt = "没有更多分享";
					}
				} else {
					// For any other code, the prompt is decoded from the server's body.
					new ApiRequest();
					prompt = ApiRequest.decodeResponse(message.body);
				}

				/* 回调监听器，由它完成视图更新 */
				if (listener != null) {
					listener.onResult(message.requestCode, message.responseCode, prompt);
				}

				break;
			// ================================================你发布分享的回复
			case 6002:
			case 6017:
				// A 401 returns without calling the listener, so pendingItem keeps sendState 1.
				int code = message.requestCode;
				prompt = "";
				if (message.responseCode == 200) {
					pendingItem.sendState = 3;
				} else if (message.responseCode == 401) {
					/* 认证无效 */
					showAuthError();
					return;
				} else {
					pendingItem.sendState = 2;
					prompt = "MO分享发送失败";
				}

				if (listener != null) {
					listener.onResult(code, message.responseCode, prompt);
				}
				break;

			// ========================================================上传图片
			case 6021:
				prompt = "";
				if (message.responseCode == 200) {
					// Cleared first, so a reply that cannot be read leaves no earlier upload's
					// session behind.
					uploadResult = null;
					try {
						uploadResult = new UploadResult(new String(
						message.body, RecordStoreManager
						.getEncodingName()));
						System.out.println(uploadResult);
					} catch (DataTransferException e) {
						MessageBox.show(0, "数据传输错误",
						null, null, "确定", null);
						e.printStackTrace();
					} catch (Exception e) {
						MessageBox.show(0, "数据传输错误",
						null, null, "确定", null);
						e.printStackTrace();
					}

					// If the server already holds the photo, no chunks are sent and the stored
					// image id and source are used directly. A reply that cannot be read fails
					// the upload as 400.
					if (uploadResult == null) {
						message.responseCode = 400;
					} else if (!uploadResult.uploaded) {
						uploadChunk();
						return;
					} else {
						imageId = uploadResult.imageId;
						imageSrc = uploadResult.imageSrc;
					}
				} else if (message.responseCode == 401) {
					/* 认证无效 */
					showAuthError();
					return;
				} else {
					new ApiRequest();
					prompt = ApiRequest.decodeResponse(message.body);
				}

				if (listener != null) {
					// This step always reports as 6023, whether it succeeded or failed. When
					// chunks are needed, there is no callback until they finish.
					listener.onResult(6023, message.responseCode, prompt);
				}
				break;
			case 6022:
				code = message.requestCode;
				prompt = "";
				if (message.responseCode == 200) {
					UploadResult result = null;
					try {
						result = new UploadResult(new String(
						message.body, RecordStoreManager
						.getEncodingName()));
						System.out.println(uploadResult);
					} catch (DataTransferException e) {
						MessageBox.show(0, "数据传输错误",
						null, null, "确定", null);
						e.printStackTrace();
					} catch (Exception e) {
						MessageBox.show(0, "数据传输错误",
						null, null, "确定", null);
						e.printStackTrace();
					}

					// If the reply cannot be read, the listener gets 6022 with 200 and an empty
					// prompt, and the offset stays where it was.
					if (result != null) {
						// chunkSize changes only in uploadChunk, so it still holds the length of
						// the chunk that was just sent.
						uploadOffset += chunkSize;
						/* 清空因错误记录的次数 */
						retryCount = 0;
						/* 如果偏移量小于文件长度那么便继续 */
						if (uploadOffset < photoData.length) {
							uploadChunk();
							return;
						}
						/* 图片信息备用 */
						imageId = result.imageId;
						imageSrc = result.imageSrc;
						// The finished upload is reported as 6023, the same code the checksum step
						// uses when no chunks are needed.
						code = 6023;
					}
				} else if (message.responseCode == 401) {
					/* 认证无效 */
					showAuthError();
					return;
				} else {
					/* 重连 */
					retryCount++;
					if (retryCount <= 2) {
						/* 重启上传 */
						uploadChunk();
						return;
					}
					prompt = "上传照片失败";
				}

				if (listener != null) {
					listener.onResult(code, message.responseCode, prompt);
				}
				break;
			case 6023:
				code = message.requestCode;
				prompt = "";
				if (message.responseCode == 200) {
					uploadResult = null;
					try {
						uploadResult = new UploadResult(new String(
						message.body, RecordStoreManager
						.getEncodingName()));
						System.out.println(uploadResult);
					} catch (DataTransferException e) {
						MessageBox.show(0, "数据传输错误",
						null, null, "确定", null);
						e.printStackTrace();
					} catch (Exception e) {
						MessageBox.show(0, "数据传输错误",
						null, null, "确定", null);
						e.printStackTrace();
					}

					if (uploadResult != null && uploadResult.uploaded) {
						/* 图片信息备用 */
						imageId = uploadResult.imageId;
						imageSrc = uploadResult.imageSrc;
					} else {
						// A 200 reply that cannot be read, or whose photo is not marked as
						// uploaded, is reported as 400.
						message.responseCode = 400;
					}
				} else if (message.responseCode == 401) {
					/* 认证无效 */
					showAuthError();
					return;
				} else {
					new ApiRequest();
					prompt = ApiRequest.decodeResponse(message.body);
				}

				if (listener != null) {
					listener.onResult(code, message.responseCode, prompt);
				}
				break;
			default:
			}
			break;
		// Code 3 needs no action.
		case 3:
			break;
		// ===========================================================用户拒绝联网
		case 7:
			MessageBox.show(0, "用户拒绝了联网请求", null, null,
			"确定", null);
			break;

		default:
		}
	}

}
