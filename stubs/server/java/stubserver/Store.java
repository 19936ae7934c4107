// Part of the replacement of the app's backend (stubs/server): the in-memory store, loaded from seed.json
// (path from -Dstubserver.seed, default stubs/server/seed.json); what one call changes, the next call reads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 全部数据放在一个 JSONObject 里：seed 中的各个列表（users、companies、org、ads…）原样载入，
 * 运行中新增的记录（申请、错误报告、会话、验证码…）也挂在同一个对象上。
 * 所有方法都以 Store.class 为锁；StubServer 在同一把锁内执行每个接口。
 */
public class Store {

	private static JSONObject data;
	/** 上传的文件：key → {bytes, contentType} */
	private static final Map<String, Object[]> files = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();

	/** 重新载入 seed（测试在每个任务之间调用） */
	public static synchronized void reset() {
		String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Feature.OrderedField);
			// 各业务区的数据放在 seed/ 下的各自文件中，顶层键并入
			java.io.File[] more = Paths.get(path).resolveSibling("seed").toFile().listFiles();
			if (more != null) {
				java.util.Arrays.sort(more);
				for (java.io.File f : more) {
					data.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField));
				}
			}
			// seed/address.json 另带的节点与人员（orgMore、usersMore）从载入起就在 org、users 里
			list("org").addAll(list("orgMore"));
			list("users").addAll(list("usersMore"));
		} catch (IOException e) {
			throw new IllegalStateException("stub server seed " + path + ": " + e, e);
		}
		files.clear();
	}

	private static JSONObject data() {
		if (data == null) {
			reset();
		}
		return data;
	}

	/** 顶层列表（没有就建一个空的） */
	public static synchronized JSONArray list(String name) {
		JSONArray a = data().getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			data.put(name, a);
		}
		return a;
	}

	/** 顶层对象（没有就建一个空的） */
	public static synchronized JSONObject map(String name) {
		JSONObject o = data().getJSONObject(name);
		if (o == null) {
			o = new JSONObject(true);
			data.put(name, o);
		}
		return o;
	}

	public static synchronized String setting(String key) {
		return map("settings").getString(key);
	}

	/** 列表中 key 等于 value 的第一项 */
	public static synchronized JSONObject find(String list, String key, String value) {
		if (value == null) {
			return null;
		}
		for (Object o : list(list)) {
			JSONObject j = (JSONObject) o;
			if (value.equals(j.getString(key))) {
				return j;
			}
		}
		return null;
	}

	/** 按会员号或手机号找用户 */
	public static synchronized JSONObject user(String account) {
		JSONObject u = find("users", "username", account);
		return u != null ? u : find("users", "mobile", account);
	}

	public static synchronized JSONObject company(String id) {
		return find("companies", "id", id);
	}

	/** 新会员号：现有最大号加一 */
	public static synchronized String newMembershipNum() {
		long max = 100000;
		for (Object o : list("users")) {
			max = Math.max(max, Long.parseLong(((JSONObject) o).getString("username")));
		}
		return String.valueOf(max + 1);
	}

	/** 生成并记下发给某手机的短信验证码（没有真短信：打印到 stderr，测试用 authCode 读） */
	public static synchronized String newAuthCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject sms = new JSONObject(true);
		sms.put("code", code);
		sms.put("time", System.currentTimeMillis());
		map("sms").put(mobile, sms);
		System.err.println("[stub] SMS to " + mobile + ": " + code);
		return code;
	}

	/** 最近一次发给该手机的验证码，没有则 null */
	public static synchronized String authCode(String mobile) {
		JSONObject sms = map("sms").getJSONObject(mobile);
		return sms == null ? null : sms.getString("code");
	}

	/** 验证码校验：0 不符，1 正确，2 已过期 */
	public static synchronized int checkAuthCode(String mobile, String code, long validMillis) {
		JSONObject sms = map("sms").getJSONObject(mobile);
		if (sms == null || code == null || !code.equals(sms.getString("code"))) {
			return 0;
		}
		return System.currentTimeMillis() - sms.getLongValue("time") > validMillis ? 2 : 1;
	}

	public static synchronized String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static synchronized void putFile(String key, byte[] bytes, String contentType) {
		files.put(key, new Object[]{bytes, contentType});
	}

	/** {bytes, contentType} 或 null */
	public static synchronized Object[] file(String key) {
		return files.get(key);
	}
}
