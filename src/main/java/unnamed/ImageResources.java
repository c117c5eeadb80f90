/*
 * Maps short string keys to PNG resource paths and loads each image at most once into a static
 * cache shared by all callers. getInstance creates the single instance. Its constructor fills
 * imageNames and also loads the first spinner frame to set spinnerHeight. loadImage turns a key
 * into a path under the resource root, caches the Image, and records the key in loadedKeys only
 * when the image was newly created. clearCache uses that record to evict images, so a cached image
 * survives the first sweep after it is created and is evicted by the next one, whatever lookups
 * happen in between.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageResources {

	/**
	 * Keys whose images were created since the last clearCache; a key is added only after
	 * Image.createImage succeeds, never on a cache hit.
	 */
	private static Vector loadedKeys;
	/**
	 * Key to resource path relative to the resource root; only the constructor writes to it.
	 */
	private static Hashtable imageNames;
	/**
	 * Key to loaded Image, shared through the static field and pruned only by clearCache.
	 */
	private static Hashtable imageCache;
	/**
	 * Created on the first getInstance call; the maps above are static, so they exist before it.
	 */
	private static ImageResources instance;
	/**
	 * Height in pixels of the first spinner frame, set while the constructor runs; it stays 0
	 * until getInstance has been called once.
	 */
	public static int spinnerHeight;
	/**
	 * Keys of the eight spinner frames in display order; the constructor maps index i to
	 * process/dynamic(i+1).png, e.g. dynamicFrameNames[2] is "dy3" and resolves to
	 * process/dynamic3.png.
	 */
	public static final String[] dynamicFrameNames = { "dy1", "dy2", "dy3",
			"dy4", "dy5", "dy6", "dy7", "dy8" };

	static {
		loadedKeys = new Vector();
		imageNames = new Hashtable();
		imageCache = new Hashtable();
	}

	private ImageResources() {
		// Keys are plain lookup strings, not numbers: "-1", "2011" and "mlo" are all just keys,
		// and each key is put once, so no later entry overwrites an earlier one.
		imageNames.put("-1", "face.png");
		imageNames.put("v1", "bottom_border.png");
		imageNames.put("0", "white_arrow.png");
		imageNames.put("1", "arrowhead.png");
		imageNames.put("2", "call.png");
		imageNames.put("3", "contact.png");
		imageNames.put("4", "dolphin.png");
		imageNames.put("5", "dynamic.png");
		imageNames.put("10", "item_bg.png");
		imageNames.put("12", "logo.png");
		imageNames.put("13", "msg.png");
		imageNames.put("14", "scroll.png");
		imageNames.put("15", "topbar_bg.png");
		imageNames.put("16", "bottombar_bg.png");
		imageNames.put("18", "tran.png");
		imageNames.put("19", "logo_dolphin.png");
		imageNames.put("21", "progress_left.png");
		imageNames.put("22", "progress_mid.png");
		imageNames.put("23", "progress_left_blue.png");
		imageNames.put("24", "progress_mid_blue.png");
		imageNames.put("29", "selected_bg.png");
		imageNames.put("33", "upload.png");
		imageNames.put("35", "register.png");
		imageNames.put("34", "sign_bg.png");
		imageNames.put("44", "success.png");
		imageNames.put("45", "address.png");
		imageNames.put("46", "warning.png");
		imageNames.put("47", "contact/a0.png");
		imageNames.put("48", "contact/b0.png");
		imageNames.put("49", "contact/a1.png");
		imageNames.put("50", "contact/b1.png");
		imageNames.put("51", "dir.png");
		imageNames.put("52", "file.png");
		imageNames.put("59", "synchronization.png");
		imageNames.put("60", "bottomShadow_thin.png");
		imageNames.put("61", "ImageSelects.png");
		imageNames.put("68", "news/scomment_tl.png");
		imageNames.put("69", "news/scomment_tr.png");
		imageNames.put("71", "news/scomment_bl.png");
		imageNames.put("72", "news/scomment_br.png");
		imageNames.put("75", "notice_btns.png");
		imageNames.put("76", "notice.png");
		imageNames.put("77", "picture.png");
		imageNames.put("78", "audio.png");
		imageNames.put("79", "place.png");
		imageNames.put("80", "document.png");
		imageNames.put("81", "imgSign.png");
		imageNames.put("82", "imgSignMore.png");
		imageNames.put("86", "draft.png");
		imageNames.put("87", "aboutme.png");
		imageNames.put("88", "meabout.png");
		imageNames.put("95", "menu_black_top.png");
		imageNames.put("96", "menu_black_bottom.png");
		imageNames.put("97", "fromMobliePhone.png");
		imageNames.put("98", "sns/a1.png");
		imageNames.put("99", "sns/b1.png");
		imageNames.put("a0", "sns/a2.png");
		imageNames.put("a1", "sns/b2.png");
		imageNames.put("a2", "sns/a3.png");
		imageNames.put("a3", "sns/b3.png");
		imageNames.put("a4", "sns/a4.png");
		imageNames.put("a5", "sns/b4.png");
		imageNames.put("a6", "sns/a5.png");
		imageNames.put("a7", "sns/b5.png");
		imageNames.put("a8", "sns/a6.png");
		imageNames.put("a9", "sns/b6.png");
		imageNames.put("b1", "sns/a7.png");
		imageNames.put("b2", "sns/b7.png");
		imageNames.put("b3", "sns/a8.png");
		imageNames.put("b4", "sns/b8.png");
		imageNames.put("b5", "sns/a9.png");
		imageNames.put("b6", "sns/b9.png");
		imageNames.put("b7", "sns/a10.png");
		imageNames.put("b8", "sns/b10.png");
		imageNames.put("b9", "sns/a11.png");
		imageNames.put("b0", "sns/b11.png");
		imageNames.put("c1", "sns/a12.png");
		imageNames.put("c2", "sns/b12.png");
		imageNames.put("c3", "sns/a13.png");
		imageNames.put("c4", "sns/b13.png");
		imageNames.put("c5", "sns/a14.png");
		imageNames.put("c6", "sns/b14.png");
		imageNames.put("c7", "sns/a15.png");
		imageNames.put("c8", "sns/b15.png");
		imageNames.put("2011", "sns/a16.png");
		imageNames.put("2012", "sns/b16.png");
		imageNames.put("r10", "role/momo_friend_on.png");
		imageNames.put("r11", "role/momo_friend_lost.png");
		imageNames.put("r20", "role/momo_user_on.png");
		imageNames.put("r21", "role/momo_user_lost.png");
		imageNames.put(dynamicFrameNames[0], "process/dynamic1.png");
		// Runs after dy1 is registered on the line above, because loadImage looks the path up by
		// key; moved earlier, the lookup would miss and the load would fail.
		spinnerHeight = loadImage(dynamicFrameNames[0]).getHeight();
		imageNames.put(dynamicFrameNames[1], "process/dynamic2.png");
		imageNames.put(dynamicFrameNames[2], "process/dynamic3.png");
		imageNames.put(dynamicFrameNames[3], "process/dynamic4.png");
		imageNames.put(dynamicFrameNames[4], "process/dynamic5.png");
		imageNames.put(dynamicFrameNames[5], "process/dynamic6.png");
		imageNames.put(dynamicFrameNames[6], "process/dynamic7.png");
		imageNames.put(dynamicFrameNames[7], "process/dynamic8.png");
		imageNames.put("z1", "sina_press_lost.png");
		imageNames.put("z0", "sina_normal_lost.png");
		imageNames.put("rc1", "input_left.png");
		imageNames.put("rc2", "input_middle.png");
		imageNames.put("rc3", "input_right.png");
		imageNames.put("v2", "renovate.png");
		imageNames.put("mlo", "media_left_on.png");
		imageNames.put("mll", "media_left_lost.png");
		imageNames.put("mro", "media_right_on.png");
		imageNames.put("mrl", "media_right_lost.png");
		imageNames.put("clo", "chat_left_on.png");
		imageNames.put("cll", "chat_left_lost.png");
		imageNames.put("cro", "chat_right_on.png");
		imageNames.put("crl", "chat_right_lost.png");
		imageNames.put("bbc", "buttons/button_blue_center.png");
		imageNames.put("bbl", "buttons/button_blue_left.png");
		imageNames.put("bbr", "buttons/button_blue_right.png");
		imageNames.put("bgc", "buttons/button_green_center.png");
		imageNames.put("bgl", "buttons/button_green_left.png");
		imageNames.put("bgr", "buttons/button_green_right.png");
		imageNames.put("boc", "buttons/button_orange_center.png");
		imageNames.put("bol", "buttons/button_orange_left.png");
		imageNames.put("bor", "buttons/button_orange_right.png");

		// Each pair differs only by the _b/_g suffix and maps to the a/b file of the same number
		// under main/.
		imageNames.put("main_edava_b","main/a0.png");
		imageNames.put("main_edava_g","main/b0.png");
		imageNames.put("main_mycard_b","main/a1.png");
		imageNames.put("main_mycard_g","main/b1.png");
		imageNames.put("main_update_b","main/a2.png");
		imageNames.put("main_update_g","main/b2.png");
		imageNames.put("to_about_b","main/a3.png");
		imageNames.put("to_about_g","main/b3.png");
		imageNames.put("to_replay_b","main/a4.png");
		imageNames.put("to_replay_g","main/b4.png");
		imageNames.put("sync_to_server_b","main/a5.png");
		imageNames.put("sync_to_server_g","main/b5.png");
		imageNames.put("sync_to_pim_b","main/a6.png");
		imageNames.put("sync_to_pim_g","main/b6.png");
		imageNames.put("main_post_b","main/a7.png");
		imageNames.put("main_post_g","main/b7.png");
	}

	/**
	 * Only the first call builds the instance, so the table filling and the spinner load in the
	 * constructor happen once.
	 */
	public static ImageResources getInstance() {
		if (instance == null) {
			instance = new ImageResources();
		}
		return instance;
	}

	public final Image loadImage(String key) {
		// Only a cache miss triggers a load, so repeated lookups of one key return the same Image
		// object.
		if (imageCache.get(key) == null) {
			try {
				// The path is "/" plus the mapped name, e.g. key "bbc" gives
				// "/buttons/button_blue_center.png"; for a key with no mapping, append(null) adds
				// the text "null", the load throws, and nothing is cached.
				imageCache.put(key,
						Image.createImage(new StringBuffer("/").append(
								(String) imageNames.get(key)).toString()));
				if (!loadedKeys.contains(key)) {
					loadedKeys.addElement(key);
				}
			} catch (Exception ex) {
				// A failed load is only logged: the method then returns null, and a later call
				// with the same key tries the load again.
				ex.printStackTrace();
			}
		}
		return (Image) imageCache.get(key);
	}

	// Drops cached images not loaded since the previous call, then starts a new round.
	public static void clearCache() {
		// Example: load A, sweep (A kept, record cleared), look A up from the cache, sweep again:
		// A is now evicted because the cache hit did not record it.
		Enumeration enumeration = imageCache.keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			if (!loadedKeys.contains(key)) {
				imageCache.remove(key);
			}
		}
		// Clearing the record means every image kept by this sweep is evicted by the next one
		// unless it is removed and created again in between.
		loadedKeys.removeAllElements();
	}
}
