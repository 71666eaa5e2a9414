package com.lenovo.lsf.lenovoid;

import com.lenovo.lsf.lenovoid.data2.HttpClient;
import com.lenovo.lsf.lenovoid.utility.StringCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A stand-in for the passport (sign-in) server of the account SDK: an HTTP server on 127.0.0.1
 * that answers the paths PassportApi posts to, in the JSON the SDK's parsers read (errors are
 * HTTP 400 with {"error":"USS-0nnn"}). Accounts, codes, captchas and tickets live in memory. Codes
 * it "sends" by SMS or mail, and captcha texts, are printed and readable with code(target) and
 * captcha(token); the captcha image shows its text. It also serves, as plain HTML, the terms and
 * privacy pages and the account pages (wauthen2/sdk/select), which link to the callback address
 * the SDK's page clients read the result code from. start() points the SDK at it through
 * HttpClient.BASE_URL_PROPERTY.
 */
public final class PassportServer {
	public static final String WRONG_PASSWORD = "USS-0100";
	public static final String NO_ACCOUNT = "USS-0103";
	public static final String WRONG_CODE = "USS-0105";
	public static final String ACCOUNT_EXISTS = "USS-0111";
	public static final String BAD_TICKET = "USS-0120";
	public static final String WRONG_CAPTCHA = "USS-0140";
	/** The account pages' callback address: 33 characters, then the query with code=. */
	public static final String CALLBACK = "https://passport.example/sdkback?code=";
	private static final String TERMS = "These terms apply to the account service. Keep your password to"
			+ " yourself and give true details. The service may suspend an account that is misused.";
	private static final String PRIVACY = "The account service keeps your account name, contact details"
			+ " and sign-in records to run your account. They are not sold or shared for advertising.";

	/** An account; tests may change its fields. */
	public static final class Account {
		public final String id;
		public String name, password, bound, alias = "", gender = "0", realMobile = "";
		public String thirdParty = "", appkey = "";
		public boolean verified, safeQuestion, realName, half;
		byte[] avatar;

		Account(String id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	private static final class Fail extends Exception {
		Fail(String code) {
			super(code);
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, String> captchas = new ConcurrentHashMap<>();
	private final Map<String, Account> tgts = new ConcurrentHashMap<>();
	private final Map<String, Account> sts = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private final HttpServer server;
	private int nextId = 10001;

	private PassportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static PassportServer start() throws IOException {
		PassportServer passport = new PassportServer();
		System.setProperty(HttpClient.BASE_URL_PROPERTY, passport.url());
		return passport;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		System.clearProperty(HttpClient.BASE_URL_PROPERTY);
		server.stop(0);
	}

	public synchronized Account addAccount(String name, String password) {
		Account account = new Account(String.valueOf(nextId++), name, password);
		accounts.put(name, account);
		return account;
	}

	/** The last code sent to a phone number or e-mail address. */
	public String code(String target) {
		return codes.get(target);
	}

	public String captcha(String token) {
		return captchas.get(token);
	}

	private String digits(int n) {
		StringBuilder text = new StringBuilder();
		while (text.length() < n)
			text.append(random.nextInt(10));
		return text.toString();
	}

	private void send(String target) {
		String code = digits(6);
		codes.put(target, code);
		System.out.println("passport stand-in: code " + code + " sent to " + target);
	}

	private void checkCode(String target, String code) throws Fail {
		if (code == null || !code.equals(codes.get(target)))
			throw new Fail(WRONG_CODE);
	}

	private void checkCaptcha(String token, String text) throws Fail {
		if (text == null || !text.equalsIgnoreCase(captchas.remove(token)))
			throw new Fail(WRONG_CAPTCHA);
	}

	private Account named(String name) throws Fail {
		Account account = name == null ? null : accounts.get(name);
		if (account == null)
			throw new Fail(NO_ACCOUNT);
		return account;
	}

	private Account ticket(Map<String, Account> tickets, String ticket) throws Fail {
		Account account = ticket == null ? null : tickets.get(ticket);
		if (account == null)
			throw new Fail(BAD_TICKET);
		return account;
	}

	private Account create(String name, String password) throws Fail {
		if (accounts.containsKey(name))
			throw new Fail(ACCOUNT_EXISTS);
		return addAccount(name, password);
	}

	private JSONObject tgt(Account account) throws Exception {
		String tgt = "TGT-" + digits(16);
		tgts.put(tgt, account);
		return new JSONObject().put("tgt", tgt).put("ttl", "3456000").put("userId", account.id)
				.put("username", account.name);
	}

	private JSONObject user(Account account) throws Exception {
		return new JSONObject().put("userId", account.id).put("username", account.name)
				.put("verified", account.verified).put("bindAccount", account.bound);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> values = new HashMap<>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	/** The text drawn dark on light, 120x60 pixels: the 2:1 shape the captcha dialog shows it in. */
	private static byte[] image(String text) throws IOException {
		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF5F5F5));
		g.fillRect(0, 0, 120, 60);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.setColor(new Color(0x212121));
		g.drawString(text, (120 - g.getFontMetrics().stringWidth(text)) / 2, 42);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	/**
	 * A page the SDK loads in a WebView (GET, values in the query). The account page checks the
	 * ticket and, where the address carries one, that the verify code is one it sent; its link
	 * gives code=200 when both hold, else the error's number (0120 for the ticket, 0105 for the code).
	 */
	private String page(String path, Map<String, String> q) throws Fail {
		if (path.matches("staticid/[^/]+/rule\\.html"))
			return html("Terms of service", "<p>" + TERMS + "</p>");
		if (path.matches("staticid/[^/]+/privacy\\.html"))
			return html("Privacy", "<p>" + PRIVACY + "</p>");
		if (!path.equals("wauthen2/sdk/select"))
			throw new Fail("USS-0404");
		String code = "200";
		try {
			ticket(sts, q.get("lpsust"));
			if (q.containsKey("verifycode") && !codes.containsValue(q.get("verifycode")))
				throw new Fail(WRONG_CODE);
		} catch (Fail fail) {
			code = fail.getMessage().substring(4);
		}
		return html("Account", "<p><a href=\"" + CALLBACK + code + "\">Continue</a></p>");
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
		Map<String, String> p = form(body.toString("UTF-8"));
		String target = q.containsKey("email") ? q.get("email") : q.get("msisdn");
		boolean page = path.startsWith("staticid/") || path.equals("wauthen2/sdk/select");
		int status = 200;
		byte[] answer;
		try {
			Object result = page ? page(path, q) : answer(path, target, p);
			answer = result instanceof byte[] ? (byte[]) result : result.toString().getBytes("UTF-8");
		} catch (Fail fail) {
			status = 400;
			answer = ("{\"error\":\"" + fail.getMessage() + "\"}").getBytes("UTF-8");
		} catch (Exception e) {
			status = 500;
			answer = ("{\"error\":\"USS-0500\",\"message\":\"" + e + "\"}").getBytes("UTF-8");
		}
		if (page)
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private synchronized Object answer(String path, String target, Map<String, String> p)
			throws Exception {
		JSONObject ok = new JSONObject();
		Account a;
		if (path.startsWith("uki/avatar/")) {
			for (Account each : accounts.values())
				if (path.endsWith("/" + each.id) && each.avatar != null)
					return each.avatar;
			throw new Fail(NO_ACCOUNT);
		}
		switch (path) {
		case "accounts/1.2/user/newdevice":
			checkCaptcha(p.get("t"), p.get("c"));
			create(target, p.get("password"));
			return ok;
		case "authen/1.2/tgt/user/get":
			a = named(target);
			if (!p.get("password").equals(a.password))
				throw new Fail(WRONG_PASSWORD);
			return tgt(a);
		case "user/account/thirdParty/thirdLoginBind":
		case "authenthird/1.0/thirdLoginBind":
			if (p.containsKey("verifyCode"))
				checkCode(target, p.get("verifyCode"));
			a = accounts.containsKey(target) ? named(target) : create(target, p.get("password"));
			if (!p.get("password").equals(a.password))
				throw new Fail(WRONG_PASSWORD);
			a.thirdParty = p.get("thirdpartyname");
			a.appkey = p.get("appkey");
			return tgt(a);
		case "authenthird/1.0/tgt/getTgtRegBind":
		case "user/account/thirdParty/loginByThirdParty":
			String third = p.containsKey("thirdpartyname") ? p.get("thirdpartyname") : p.get("thirdPartyName");
			String token = p.containsKey("accesstoken") ? p.get("accesstoken") : p.get("accessToken");
			a = accounts.get(third + "_" + token);
			if (a == null) {
				a = addAccount(third + "_" + token, null);
				a.half = true;
				a.thirdParty = third;
				a.appkey = p.containsKey("appkey") ? p.get("appkey") : p.get("appKey");
			}
			return tgt(a);
		case "authen/1.2/tgt/renew":
			return tgt(ticket(tgts, p.get("lpsutgt")));
		case "authen/1.2/st/getbycredential":
		case "authen/1.2/st/get":
			a = ticket(tgts, p.get("lpsutgt"));
			String st = "ST-" + digits(16);
			sts.put(st, a);
			return ok.put("st", st).put("ttl", "3600");
		case "accounts/1.2/passwd/modify":
			a = named(target);
			if (!p.get("password").equals(a.password))
				throw new Fail(WRONG_PASSWORD);
			a.password = p.get("newpassword");
			return ok;
		case "verifyst/1.2/getuserinfo":
			return user(ticket(sts, p.get("lpsust")));
		case "autheninfo/1.2/getuserinfobytgt":
			return user(ticket(tgts, p.get("lpsutgt")));
		case "authen/1.2/clientlogout":
			ticket(tgts, p.get("lpsutgt"));
			tgts.remove(p.get("lpsutgt"));
			return ok;
		case "capt/1.2/getimage":
			String text = Integer.toString(10000 + random.nextInt(90000));
			captchas.put(p.get("t"), text);
			System.out.println("passport stand-in: captcha " + text + " for token " + p.get("t"));
			return image(text);
		case "accounts/1.4/mpwd":
			a = named(target);
			checkCode(target, p.get("verifycode"));
			a.password = p.get("password");
			return ok;
		case "accounts/1.4/sendSmsCode":
		case "accounts1.2/1.4/sendRegLoginVoiceCode":
		case "accounts1.2/1.4/sendRegLoginClientCode":
			if (p.get("t") != null && p.get("t").length() > 0)
				checkCaptcha(p.get("t"), p.get("code"));
			if (p.get("serialKey") != null && p.get("serialKey").length() > 0)
				checkCaptcha(p.get("serialKey"), p.get("code"));
			send(target != null ? target : p.get("mobile"));
			return path.startsWith("accounts1.2") ? ok.put("status", "1") : ok;
		case "accounts/1.4/verifySendCode":
			checkCode(target, p.get("code"));
			return ok;
		case "accounts/1.4/changeAccount":
			a = named(p.get("oaccount"));
			if (!p.get("password").equals(a.password))
				throw new Fail(WRONG_PASSWORD);
			checkCode(p.get("naccount"), p.get("ncode"));
			if (accounts.containsKey(p.get("naccount")))
				throw new Fail(ACCOUNT_EXISTS);
			accounts.remove(a.name);
			a.name = p.get("naccount");
			accounts.put(a.name, a);
			return ok;
		case "accounts/1.4/bindAccount":
			a = ticket(tgts, p.get("lpsutgt"));
			checkCode(p.get("asaccount"), p.get("ascode"));
			a.bound = p.get("asaccount");
			return ok;
		case "accounts/1.4/regLogin":
			checkCode(target, p.get("code"));
			return tgt(create(target, p.get("password")));
		case "accounts/1.4/getIsExistBtName":
			named(target);
			return ok;
		case "accounts/1.4/unbindAccount":
			a = ticket(tgts, p.get("lpsutgt"));
			if (p.get("asaccount").equals(a.bound))
				a.bound = null;
			return ok;
		case "authen/1.2/user/checkLgState":
			a = named(target);
			if (ticket(tgts, p.get("lpsust")) != a || !p.get("password").equals(a.password))
				throw new Fail(WRONG_PASSWORD);
			return ok;
		case "accounts/1.2/v/gotoverify":
			ticket(tgts, p.get("lpsutgt"));
			send(p.get("verifyobject"));
			return ok;
		case "accounts/1.2/v/verifymsisdn":
			a = ticket(tgts, p.get("lpsutgt"));
			checkCode(p.get("msisdn"), p.get("c"));
			a.verified = true;
			return ok;
		case "uki/1.0/uploadjhtml":
			ticket(sts, p.get("lpsust")).avatar = Base64.getMimeDecoder().decode(p.get("imagedata"));
			// fall through: answers with the avatar's address
		case "uki/1.0/getimageinfo":
			a = ticket(sts, p.get("lpsust"));
			return a.avatar == null ? ok : ok.put("url", url() + "uki/avatar/" + a.id);
		case "uki/1.0/getukiuserinfohtml":
			a = ticket(sts, p.get("lpsust"));
			return ok.put("INFO", new JSONObject().put("USERNAME", a.name).put("SEX", a.gender)
					.put("NICKNAME", a.alias));
		case "userkeyinfo/1.0/get":
			a = ticket(sts, p.get("lpsust"));
			return ok.put("username", a.name).put("gender", a.gender).put("nickname", a.alias);
		case "accounts1.2/1.4/regLoginClientByCode":
			checkCode(p.get("mobile"), p.get("code"));
			a = accounts.containsKey(p.get("mobile")) ? named(p.get("mobile"))
					: addAccount(p.get("mobile"), null);
			JSONObject login = tgt(a);
			return ok.put("status", 1).put("data", new JSONObject().put("accountId", a.id)
					.put("tgt", login.get("tgt")).put("tgtTtl", login.get("ttl")));
		case "user/ifUserAuthenticated":
			a = ticket(sts, p.get("lpsust"));
			return ok.put("result", a.realName ? "1" : "0").put("realMobile", a.realMobile);
		case "user/userRealNameAuthenticate":
			a = ticket(sts, p.get("lpsust"));
			checkCode(p.get("RealMobile"), p.get("verifyCode"));
			a.realName = true;
			a.realMobile = p.get("RealMobile");
			return ok.put("result", "1");
		case "wauthen2/sdk/code":
			a = ticket(sts, p.get("lpsust"));
			return ok.put("data", StringCipher.encrypt("secret-" + a.id, p.get("realm")));
		case "user/authen/safe/hasSafeQuestion":
			a = ticket(sts, p.get("lpsust"));
			return ok.put("status", a.safeQuestion ? "1" : "0");
		case "user/getUserExtraInfo":
			a = ticket(sts, p.get("lpsust"));
			return ok.put("uid", a.id).put("thirdPartyName", a.thirdParty)
					.put("isHalf", String.valueOf(a.half)).put("userName", a.name)
					.put("aliasName", a.alias).put("enabled", "true")
					.put("verified", String.valueOf(a.verified))
					.put("hasSafeQuestions", String.valueOf(a.safeQuestion))
					.put("realNameAuthenticated", String.valueOf(a.realName))
					.put("appkey", a.appkey);
		default:
			throw new Fail("USS-0404");
		}
	}
}
