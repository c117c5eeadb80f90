/*
 * Holds the app-wide settings and session state as static fields that any class reads and writes
 * directly. Field initializers and the static block set the defaults. The MoMoMIDlet constructor
 * then replaces the capability flags and the JAD-driven values, and record-store loading and the
 * screens update the rest. The fields marked volatile are ones that are read from more than one
 * thread.
 */
package unnamed;

import java.util.Hashtable;

public final class AppConfig {
	public static boolean syncToWeibo = false;
	public static boolean weiboBound = false;
	public static boolean isLoggedIn = false;
	public static String appName = "momo";
	public static int freeSmsCount = 0;
	public static boolean hasPimApi = false;
	public static boolean hasVideoCapture = false;
	public static boolean hasFileConnection = false;
	public static String qname = "";
	public static boolean adapterQbSupport = false;
	public static boolean adapterTbirthdayContainChars = true;
	public static boolean adapterMoreAdrSupport = true;
	public static int uploadFileSizeLimit = 0;
	public static int uploadAvatarSizeLimit = 0;
	/**
	 * The default of 1024 is replaced at startup by the ADAPTER_MAX_DATASIZE value times 1024.
	 */
	public static int maxDataSize = 1024;
	public static int displayFlags = 0;
	public static String clientName = "j2me V0.3";
	public static volatile boolean compressed = false;
	public static String midletVersion = "0.3";
	private static String platformName;
	public static boolean hasPendingUpdate;
	public static volatile boolean useGateway;
	private static volatile boolean initDone;
	public static int retryCount;
	public static boolean connectedOnce;
	public static String versionCheckHours;
	public static String userPassword;
	public static boolean autoLogin;
	public static String loginMobile;
	public static String sessionId;
	public static String userId;
	public static String sexCode;
	public static String birthdayText;
	public static String gender;
	public static String birthday;
	public static String avatarUrl;
	public static long lastSyncTime;
	public static String deviceId;
	public static String pendingMobile;
	public static String pendingPassword;
	public static String mobileNumber;
	public static String selectedGender;
	/**
	 * One shared table created in the static block, so every user of it sees the same entries.
	 */
	public static volatile Hashtable requestCache;
	public static volatile boolean myMoReloadPending;
	/**
	 * MainCanvas's constructor reads awaitingVerifyCode and oauthTokenSecret to choose its first screen.
	 */
	public static boolean awaitingVerifyCode;
	public static String defaultCountry;
	public static int anchorFlags;
	public static String aboutMeCount;
	public static String lastMessage;
	public static boolean syncRequested;
	public static String oauthTokenSecret;
	public static String oauthToken;
	public static String oauthVerifier;
	public static boolean changingAccount;
	/**
	 * JAD GATEWAY_URL: the gateway HttpWorker switches to after a network failure; null or empty
	 * means it never switches.
	 */
	public static String gatewayUrl;
	/**
	 * Header pairs OAuthRequester sends, and the texts it shows for a refused connection, a
	 * timeout and a network error.
	 */
	public static String[] userAgentHeader, acceptHeader, networkErrors;

	static {
		// microedition.platform may be null, in which case the User-Agent value falls back to a
		// fixed device name.
		platformName = System.getProperty("microedition.platform");
		System.getProperty("microedition.pim.version");
		String.valueOf(Runtime.getRuntime().totalMemory());
		// Each array is a {header name, value} pair.
		userAgentHeader = new String[] { "User-Agent",
				platformName == null ? "Nokia7610" : platformName };
		acceptHeader = new String[] { "Accept", "*/*" };
		networkErrors = new String[] {
				"\u60a8\u6ca1\u6709\u540c\u610f\u8fde\u63a5\u7f51\u7edc,\u8bf7\u91cd\u65b0\u542f\u52a8\u7a0b\u5e8f\u540e\u9009\u62e9\u8fde\u63a5\u7f51\u7edc!",
				"\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5!", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef." };
		hasPendingUpdate = false;
		useGateway = false;
		initDone = false;
		retryCount = 0;
		connectedOnce = false;
		versionCheckHours = "";
		userPassword = "";
		autoLogin = false;
		loginMobile = "";
		// sessionId starts as null, while the other account strings start empty.
		sessionId = null;
		userId = "";
		sexCode = "2";
		birthdayText = "";
		gender = "1";
		birthday = "";
		avatarUrl = "";
		lastSyncTime = 0L;
		deviceId = "";
		pendingMobile = "";
		pendingPassword = "";
		mobileNumber = "";
		selectedGender = "1";
		// The static block runs once when the class is first used, so these defaults hold only
		// until the constructor or a stored-data load overwrites them.
		requestCache = new Hashtable();
		myMoReloadPending = false;
		awaitingVerifyCode = false;
		defaultCountry = "\u4e2d\u56fd(86)";
		// 17 equals Graphics.TOP (16) OR Graphics.HCENTER (1).
		anchorFlags = 17;
		aboutMeCount = "";
		lastMessage = "";
		syncRequested = false;
		// If loadMainData leaves this empty and awaitingVerifyCode is false, MainCanvas opens
		// screen 5.
		oauthTokenSecret = "";
		oauthToken = "YOUR_SIGN_KEY";
		oauthVerifier = "";
	}
}
