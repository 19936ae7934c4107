// Part of the replacement of the app's backend (stubs/server): login, cluster servlet, captcha, register and SMS
// codes, forgotten/changed password, personal info and head picture, upgrade, index ads, function-open apply,
// phone binding and error report, written from the client code that calls them; perfectUserInfo is also
// answered over TLS on 443 (the client uses https there) with a self-signed certificate made at start.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import javax.imageio.ImageIO;

import static stubserver.StubServer.FILE_HOST;
import static stubserver.StubServer.env;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.route;
import static stubserver.StubServer.signed;

public class StartApi {

	/** 短信验证码有效期 */
	static final long SMS_VALID_MILLIS = 30 * 60 * 1000L;
	/** 个人资料里回给客户端的字段（客户端键名 = 存储键名） */
	static final String[] PROFILE = {"username", "name", "mobile", "isBoundMobile", "company", "address", "position",
			"email", "fax", "postcode", "tel", "idCard", "sex"};

	static void register() {
		tls();
		route("ClusterNode/servlet/assignLoginIpServlet", StartApi::openfireIp);
		route("SunInterface/getLoginV02.do", StartApi::login);
		route("SunInterface/getRandomImg.do", StartApi::randomImg);
		route("files/", StartApi::file);
		route("SunInterface/getForgetPwd.do", StartApi::sendAuthCode);
		route("SunInterface/getAuthCode.do", StartApi::checkAuthCode);
		route("SunInterface/userRegister.do", StartApi::userRegister);
		route("SunInterface/getResetPwd.do", StartApi::resetPwd);
		route("SunInterface/getSetPwd.do", StartApi::setPwd);
		route("SunInterface/getPersonalInfo.do", StartApi::personalInfo);
		route("SunInterface/getUserInformation.do", StartApi::userInformation);
		route("SunInterface/perfectUserInfo.do", StartApi::perfectUserInfo);
		route("SunInterface/uploadPersonHeadImgAction.do", StartApi::uploadHead);
		route("SunInterface/getHeadPic.do", StartApi::headPic);
		route("SunInterface/getUpgrade.do", StartApi::upgrade);
		route("SunInterface/getIndexAd.do", StartApi::indexAd);
		route("SunInterface/applyOpenBusiness.do", StartApi::applyOpen);
		route("SunInterface/getBindVeriCode.do", StartApi::bindVeriCode);
		route("SunInterface/veriBindPhone.do", StartApi::veriBindPhone);
		route("SunInterface/saveErrorReport.do", StartApi::errorReport);
	}

	/**
	 * 完善资料（EditInfoActivity）请求的是 https://api.example/…：在 443 端口用启动时（keytool）生成的自签名证书应答，
	 * 并把信任它的 SSLSocketFactory 设为本 JVM 的 HTTPS 默认（服务器与应用在同一 JVM：测试与启动命令）
	 */
	static void tls() {
		try {
			File ks = File.createTempFile("stubserver", ".p12");
			ks.delete();
			char[] pass = "stubserver".toCharArray();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example",
					"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "stubserver").redirectErrorStream(true).start();
			StubServer.readAll(p.getInputStream());
			p.waitFor();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(ks)) {
				store.load(in, pass);
			}
			ks.delete();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			s.createContext("/", StubServer::dispatch);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("stub server TLS: " + e, e);
		}
	}

	/** "imei=…&username=…"：客户端签名串的开头 */
	static String base(StubServer.Req r) {
		return "imei=" + r.p("imei") + "&username=" + r.p("username");
	}

	/** 集群节点：分配 XMPP 服务器地址 */
	static void openfireIp(StubServer.Req r) throws IOException {
		JSONObject o = new JSONObject(true);
		o.put("code", 0);
		o.put("msg", "success");
		o.put("ip", Store.setting("xmppIp"));
		r.json(o);
	}

	/** 登录：code = MD5(imei&username&pwd=MD5(密码))；连错 3 次起要图形验证码 */
	static void login(StubServer.Req r) throws IOException {
		String account = r.p("username");
		JSONObject u = Store.user(account);
		JSONObject failures = Store.map("loginFailures");
		JSONObject captchas = Store.map("captcha");
		int count = failures.getIntValue(account);
		String msg = "用户名或密码错误";
		boolean ok = u != null && (signed(r, base(r) + "&pwd=" + u.getString("pwd"))
				|| signed(r, base(r) + "&pwd=" + u.getString("pwd").toUpperCase()));
		if (ok && count >= 3 && !String.valueOf(r.p("randomCode")).equalsIgnoreCase(captchas.getString(account))) {
			ok = false;
			msg = "验证码错误";
		}
		if (!ok) {
			failures.put(account, ++count);
			JSONObject o = fail(204, msg);
			o.put("count", count);
			o.put("jsessionid", r.session(true).getString("id"));
			o.put("randomCode", count >= 3 ? newCaptcha(account, 100, 50) : "");
			o.put("imgPath", count >= 3 ? captchas.getString(account + "_url") : "");
			r.json(o);
			return;
		}
		failures.remove(account);
		captchas.remove(account);
		u.put("imei", r.p("imei"));
		JSONObject c = Store.company(u.getString("companyId"));
		JSONObject o = env();
		o.put("username", u.getString("username"));
		o.put("name", u.getString("name"));
		o.put("telePhone", u.getString("mobile"));
		o.put("upgrade", newer(Store.setting("latestVersion"), r.p("version")) ? 1 : 0);
		o.put("upgradeContent", Store.setting("upgradeContent"));
		o.put("isCreateGroup", u.getIntValue("canCreateGroup"));
		o.put("isOpenCompany", c == null ? "0" : c.getString("isOpenCompany"));
		o.put("isCreditUser", c == null ? 0 : c.getIntValue("isCreditUser"));
		o.put("maxgroupnum", Store.map("settings").getIntValue("maxgroupnum"));
		o.put("offlinemsgmind", Store.map("settings").getIntValue("offlinemsgmind"));
		o.put("index_pic", Store.map("settings").getIntValue("index_pic"));
		o.put("userupdatetime", c == null ? "" : c.getString("userupdatetime"));
		o.put("orgupdatetime", c == null ? "" : c.getString("orgupdatetime"));
		r.json(o);
	}

	/** 生成某账号的图形验证码，图片放进文件存储，地址记在 captcha 表的 account_url 下 */
	static String newCaptcha(String account, int w, int h) throws IOException {
		String code = Store.randomDigits(4);
		String key = "captcha/" + account + "_" + System.nanoTime() + ".png";
		Store.putFile(key, png(w, h, 0xEEEEEE, code), "image/png");
		Store.map("captcha").put(account, code);
		Store.map("captcha").put(account + "_url", FILE_HOST + "files/" + key);
		return code;
	}

	static void randomImg(StubServer.Req r) throws IOException {
		String account = r.p("username");
		int w = Integer.parseInt(r.p("w")), h = Integer.parseInt(r.p("h"));
		JSONObject o = env();
		o.put("randomCode", newCaptcha(account, w, h));
		o.put("url", Store.map("captcha").getString(account + "_url"));
		r.json(o);
	}

	/** 服务器上的文件（验证码、广告图、头像……）：FILE_HOST + "files/" + key */
	static void file(StubServer.Req r) throws IOException {
		Object[] f = Store.file(r.path.substring(r.path.indexOf("/files/") + 7));
		if (f == null) {
			r.text(404, "not found");
		} else {
			r.bytes(200, (String) f[1], (byte[]) f[0]);
		}
	}

	/** 发短信验证码：type 1 注册（手机号须未注册），2 找回密码（须已注册） */
	static void sendAuthCode(StubServer.Req r) throws IOException {
		String mobile = r.p("username");
		JSONObject u = Store.find("users", "mobile", mobile);
		String msg = null;
		if (!signed(r, base(r))) {
			msg = "校验码错误";
		} else if ("1".equals(r.p("type")) && u != null) {
			msg = "该手机号已注册";
		} else if (!"1".equals(r.p("type")) && u == null) {
			msg = "该手机号未注册";
		}
		if (msg != null) {
			JSONObject o = fail(404, msg);
			o.put("result", 0);
			r.json(o);
			return;
		}
		JSONObject s = r.session(true);
		s.put("mobile", mobile);
		s.remove("vericode");
		Store.newAuthCode(mobile);
		JSONObject o = env();
		o.put("result", 1);
		o.put("jsessionid", s.getString("id"));
		r.json(o);
	}

	/** 核对短信验证码：code = MD5(imei&username&vericode=…) */
	static void checkAuthCode(StubServer.Req r) throws IOException {
		String mobile = r.p("username"), vericode = r.p("vericode");
		JSONObject s = r.session(false);
		if (!signed(r, base(r) + "&vericode=" + vericode)) {
			r.json(fail(404, "校验码错误"));
		} else if (s == null || !mobile.equals(s.getString("mobile"))) {
			r.json(fail(404, "会话已失效，请重新获取验证码"));
		} else {
			int c = Store.checkAuthCode(mobile, vericode, SMS_VALID_MILLIS);
			if (c == 1) {
				s.put("vericode", vericode);
				r.json(env());
			} else {
				r.json(fail(404, c == 2 ? "验证码已过期，请重新获取" : "验证码错误"));
			}
		}
	}

	/** 注册：code = MD5(imei&mobile&pwd=MD5(密码)&vericode)，须先过 getAuthCode */
	static void userRegister(StubServer.Req r) throws IOException {
		String mobile = r.p("mobile"), pwd = r.p("pwd"), vericode = r.p("vericode");
		JSONObject s = r.session(false);
		if (!signed(r, "imei=" + r.p("imei") + "&mobile=" + mobile + "&pwd=" + pwd + "&vericode=" + vericode)) {
			r.json(fail(404, "校验码错误"));
		} else if (s == null || !mobile.equals(s.getString("mobile")) || !vericode.equals(s.getString("vericode"))) {
			r.json(fail(404, "验证码错误"));
		} else if (Store.find("users", "mobile", mobile) != null) {
			r.json(fail(404, "该手机号已注册"));
		} else {
			JSONObject u = new JSONObject(true);
			for (String k : PROFILE) {
				u.put(k, "");
			}
			u.put("username", Store.newMembershipNum());
			u.put("name", r.p("name"));
			u.put("mobile", mobile);
			u.put("isBoundMobile", 1);
			u.put("pwd", pwd.toLowerCase());
			u.put("companyId", "");
			u.put("orgId", "");
			u.put("headPic", "");
			u.put("canCreateGroup", 0);
			Store.list("users").add(u);
			Store.map("sms").remove(mobile);
			s.remove("vericode");
			JSONObject o = env();
			o.put("result", 1);
			o.put("username", u.getString("username"));
			r.json(o);
		}
	}

	/** 找回密码后重设：np = MD5(新密码)，code = MD5(imei&username&pwd=np)；result 1 成功、2 验证码过期、0 失败 */
	static void resetPwd(StubServer.Req r) throws IOException {
		String mobile = r.p("username"), np = r.p("np");
		JSONObject u = Store.find("users", "mobile", mobile);
		JSONObject s = r.session(false);
		if (!signed(r, base(r) + "&pwd=" + np)) {
			r.json(fail(404, "校验码错误"));
		} else if (u == null) {
			r.json(fail(404, "该手机号未注册"));
		} else {
			int c = s == null || !mobile.equals(s.getString("mobile")) ? 0
					: Store.checkAuthCode(mobile, r.p("vericode"), SMS_VALID_MILLIS);
			if (c == 1) {
				u.put("pwd", np.toLowerCase());
				Store.map("sms").remove(mobile);
				Store.map("loginFailures").remove(mobile);
			}
			JSONObject o = env();
			o.put("result", c);
			r.json(o);
		}
	}

	/** 修改密码：pwd 旧、np 新（都是 MD5），code = MD5(imei&username&pwd=旧) */
	static void setPwd(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		String pwd = r.p("pwd");
		if (u == null || !signed(r, base(r) + "&pwd=" + pwd)) {
			r.json(fail(404, "校验码错误"));
		} else if (!u.getString("pwd").equalsIgnoreCase(pwd)) {
			JSONObject o = fail(404, "原密码错误");
			o.put("result", 0);
			r.json(o);
		} else {
			u.put("pwd", r.p("np").toLowerCase());
			JSONObject o = env();
			o.put("result", 1);
			r.json(o);
		}
	}

	static void putProfile(JSONObject o, JSONObject u) {
		for (String k : PROFILE) {
			o.put(k, u.get(k) == null ? "" : u.get(k));
		}
	}

	/** 个人资料：id 0 = 自己，否则 id 为对方会员号；code = MD5(imei&username&id=…) */
	static void personalInfo(StubServer.Req r) throws IOException {
		JSONObject me = Store.user(r.p("username"));
		String id = r.p("id");
		JSONObject target = "0".equals(id) ? me : Store.user(id);
		if (me == null || !signed(r, base(r) + "&id=" + id)) {
			r.json(fail(404, "校验码错误"));
		} else if (target == null) {
			r.json(fail(404, "用户不存在"));
		} else {
			JSONObject o = env();
			putProfile(o, target);
			r.json(o);
		}
	}

	/** 系统分组里的人员信息：username = 对方会员号 */
	static void userInformation(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		if (u == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONObject bean = new JSONObject(true);
		for (String k : new String[]{"username", "name", "position", "mobile", "email"}) {
			bean.put(k, u.getString(k));
		}
		JSONObject o = env();
		o.put("bean", bean);
		r.json(o);
	}

	/** 完善个人资料（POST）：code = MD5(imei&username&pwd=MD5 密码)；手机号只经绑定流程修改 */
	static void perfectUserInfo(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		String pwd = r.p("pwd");
		if (u == null || !signed(r, base(r) + "&pwd=" + pwd) || !u.getString("pwd").equalsIgnoreCase(pwd)) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		String[][] fields = {{"name", "name"}, {"position", "position"}, {"email", "email"}, {"corpName", "company"},
				{"fax", "fax"}, {"address", "address"}, {"postcode", "postcode"}};
		for (String[] f : fields) {
			if (r.p(f[0]) != null) {
				u.put(f[1], r.p(f[0]));
			}
		}
		r.json(env());
	}

	/** 上传头像：请求头 username、filename、filetype，正文 part "file"；result "0" 为失败 */
	static void uploadHead(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.header("username"));
		byte[] b = r.files.get("file");
		JSONObject o = env();
		if (u == null || b == null || b.length == 0) {
			o.put("result", "0");
		} else {
			String type = String.valueOf(r.header("filetype")) + r.header("filename");
			String key = "head/" + u.getString("username");
			Store.putFile(key, b, type.toLowerCase().contains("png") ? "image/png" : "image/jpeg");
			u.put("headPic", key);
			o.put("result", "1");
			o.put("path", FILE_HOST + "files/" + key);
		}
		r.json(o);
	}

	/** 头像图片：id = 会员号；没有头像时 404（客户端显示默认头像） */
	static void headPic(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("id"));
		Object[] f = u == null ? null : Store.file(u.getString("headPic"));
		if (f == null) {
			r.text(404, "no head picture");
		} else {
			r.bytes(200, (String) f[1], (byte[]) f[0]);
		}
	}

	/** a 比 b 新？（按点分数字比较） */
	static boolean newer(String a, String b) {
		if (a == null || a.isEmpty() || b == null) {
			return false;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** 升级包：有新版本时 302 到安装包地址 */
	static void upgrade(StubServer.Req r) throws IOException {
		if (newer(Store.setting("latestVersion"), r.p("version"))) {
			r.redirect(Store.setting("apkUrl"));
		} else {
			r.json(404, fail(404, "已是最新版本"));
		}
	}

	/** 首页广告：图片按 seed 中的颜色生成，放在文件存储里 */
	static void indexAd(StubServer.Req r) throws IOException {
		if (Store.user(r.p("username")) == null || !signed(r, base(r))) {
			r.json(fail(404, "校验码错误"));
			return;
		}
		com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
		for (Object a : Store.list("ads")) {
			JSONObject ad = (JSONObject) a;
			String key = "ad/ad_" + ad.getString("id") + ".png";
			if (Store.file(key) == null) {
				Store.putFile(key, png(720, 300, Integer.parseInt(ad.getString("color").substring(1), 16), null), "image/png");
			}
			JSONObject item = new JSONObject(true);
			item.put("img_path", FILE_HOST + "files/" + key);
			item.put("title", StubServer.encode(ad.getString("title")));
			list.add(item);
		}
		JSONObject o = env();
		o.put("list", list);
		r.json(o);
	}

	/** 申请开通企业功能：记下申请；seed 的 autoOpenOnApply 为真时立即开通，否则等 approveOpen */
	static void applyOpen(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		if (u == null) {
			r.json(fail(404, "用户不存在"));
			return;
		}
		JSONObject a = new JSONObject(true);
		for (String k : new String[]{"username", "mobile", "name", "company", "telephone"}) {
			a.put(k, r.p(k));
		}
		a.put("time", System.currentTimeMillis());
		a.put("state", "0");
		Store.list("applications").add(a);
		if ("true".equals(Store.setting("autoOpenOnApply"))) {
			approveOpen(u.getString("username"));
		}
		JSONObject o = env();
		o.put("result", 1);
		r.json(o);
	}

	/** 管理员批准某用户最近一次的开通申请：开通其所在公司；不在公司的，开通申请里写的公司（没有就新建）并加入 */
	public static void approveOpen(String username) {
		synchronized (Store.class) {
			JSONObject a = null;
			for (Object o : Store.list("applications")) {
				if (username.equals(((JSONObject) o).getString("username"))) {
					a = (JSONObject) o;
				}
			}
			if (a == null) {
				return;
			}
			JSONObject u = Store.user(username);
			JSONObject c = Store.company(u.getString("companyId"));
			if (c == null) {
				c = Store.find("companies", "name", a.getString("company"));
			}
			if (c == null) {
				long id = 1000;
				for (Object o : Store.list("companies")) {
					id = Math.max(id, Long.parseLong(((JSONObject) o).getString("id")));
				}
				c = new JSONObject(true);
				c.put("id", String.valueOf(id + 1));
				c.put("name", a.getString("company"));
				c.put("isCreditUser", 0);
				c.put("userupdatetime", "");
				c.put("orgupdatetime", "");
				Store.list("companies").add(c);
				JSONObject node = new JSONObject(true);
				node.put("id", c.getString("id"));
				node.put("name", c.getString("name"));
				node.put("fatherid", "0");
				node.put("companyId", c.getString("id"));
				Store.list("org").add(node);
			}
			c.put("isOpenCompany", "1");
			if (!c.getString("id").equals(u.getString("companyId"))) {
				u.put("companyId", c.getString("id"));
				u.put("orgId", c.getString("id"));
				u.put("company", c.getString("name"));
			}
			a.put("state", "1");
		}
	}

	/** 绑定手机第一步：发验证码，回 jsessionid */
	static void bindVeriCode(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		String mobile = r.p("mobile");
		JSONObject other = Store.find("users", "mobile", mobile);
		if (u == null) {
			r.json(fail(404, "用户不存在"));
		} else if (other != null && other != u) {
			r.json(fail(404, "该手机号已被其他账号绑定"));
		} else {
			JSONObject s = r.session(true);
			s.put("mobile", mobile);
			Store.newAuthCode(mobile);
			JSONObject o = env();
			o.put("result", 1);
			o.put("jsessionid", s.getString("id"));
			r.json(o);
		}
	}

	/** 绑定手机第二步：code = MD5(imei&username)，核对验证码后改手机号并标为已绑定 */
	static void veriBindPhone(StubServer.Req r) throws IOException {
		JSONObject u = Store.user(r.p("username"));
		JSONObject s = r.session(false);
		String mobile = r.p("mobile");
		if (u == null || !signed(r, base(r)) || s == null || !String.valueOf(mobile).equals(s.getString("mobile"))
				|| Store.checkAuthCode(mobile, r.p("vericode"), SMS_VALID_MILLIS) != 1) {
			JSONObject o = new JSONObject(true);
			o.put("code", 404);
			o.put("info", "code or vericode no match");
			r.json(o);
			return;
		}
		u.put("mobile", mobile);
		u.put("isBoundMobile", 1);
		Store.map("sms").remove(mobile);
		JSONObject o = env();
		o.put("result", 1);
		r.json(o);
	}

	/** 错误报告：参数原样记下 */
	static void errorReport(StubServer.Req r) throws IOException {
		JSONObject rep = new JSONObject(true);
		rep.putAll(r.p);
		rep.put("time", System.currentTimeMillis());
		Store.list("errorReports").add(rep);
		JSONObject o = env();
		o.put("result", 1);
		r.json(o);
	}

	/** 数字位图字体（3×5） */
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	/** 生成 PNG：底色 rgb，digits 不为空时用点阵画出数字（不依赖系统字体） */
	static byte[] png(int w, int h, int rgb, String digits) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		if (digits != null) {
			int s = Math.max(1, Math.min(h / 7, w / (digits.length() * 4 + 1)));
			int x0 = (w - s * (digits.length() * 4 - 1)) / 2, y0 = (h - 5 * s) / 2;
			for (int i = 0; i < digits.length(); i++) {
				String g = DIGITS[digits.charAt(i) - '0'];
				for (int b = 0; b < 15; b++) {
					if (g.charAt(b) == '1') {
						for (int dx = 0; dx < s; dx++) {
							for (int dy = 0; dy < s; dy++) {
								img.setRGB(x0 + (i * 4 + b % 3) * s + dx, y0 + (b / 3) * s + dy, 0x333333);
							}
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
