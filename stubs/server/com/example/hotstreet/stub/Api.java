/*
 * Part of the backend's stand-in for running the app here (see Backend.java); not the real service.
 * Sign-in is a stand-in: passwords and `u` arrive RSA-encrypted with a key whose private half does not exist
 * here, so Login accepts any existing account whatever the password (Err_Normal for an unknown one), every
 * later `u` means the account that logged in last, and before any login the seed's default account.
 *
 * The endpoints the app calls, computed from the state: a map from kind ("accounts", "blogs", ...)
 * to a list of records (String -> String maps; pictures are stored paths such as /images/pic1.png, several
 * joined with '|'), plus "_current" (account id), "_seq" (last id) and "_images" (the seed's image dir).
 * Callers hold the state's lock.
 */
package com.example.hotstreet.stub;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
	static final String HOST = "http://www.app.example";
	static final String NO_FACE = "/images/noface.png";
	private static final List<String> PIC_KEYS = Arrays.asList("i_face", "i_pic", "i_photo_list", "i_weinxin_pic",
			"i_pic_list");
	private static final List<String> TEXT_ITEMS = Arrays.asList("i_name", "i_company", "i_intr", "i_qq",
			"i_weixin", "i_address", "i_web", "i_city", "i_sex", "i_sort", "i_email");
	private static final String[] NSURANCE = { "i_name", "i_sort", "i_age", "i_year", "i_person",
			"i_characteristic", "i_range", "i_notice" };

	private Api() {
	}

	// ---- seed ----

	/** Reads a seed: each top-level key is a kind, either a list of objects or {"cols":[..],"rows":[[..],..]}. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> load(String seed) {
		File f = new File(seed).getAbsoluteFile();
		Map<String, Object> root;
		try {
			root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in: cannot read seed " + f, e);
		}
		Map<String, Object> st = new LinkedHashMap<String, Object>();
		int max = 0;
		String def = null;
		for (Map.Entry<String, Object> e : root.entrySet()) {
			if (e.getKey().startsWith("_"))
				continue;
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Object v = e.getValue();
			if (v instanceof Map) {
				List<Object> cols = (List<Object>) ((Map<String, Object>) v).get("cols");
				for (Object row : (List<Object>) ((Map<String, Object>) v).get("rows")) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					for (int k = 0; k < cols.size(); k++)
						m.put((String) cols.get(k), ((List<Object>) row).get(k));
					rows.add(record(m));
				}
			} else {
				for (Object o : (List<Object>) v)
					rows.add(record((Map<String, Object>) o));
			}
			for (Map<String, String> r : rows) {
				if (r.containsKey("id") && r.get("id").matches("\\d+"))
					max = Math.max(max, Integer.parseInt(r.get("id")));
				if ("accounts".equals(e.getKey()) && (def == null || "1".equals(r.get("default"))))
					def = r.get("id");
			}
			st.put(e.getKey(), rows);
		}
		st.put("_seq", Integer.valueOf(max));
		st.put("_current", def == null ? "" : def);
		st.put("_images", new File(f.getParentFile(), "images").getPath());
		return st;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> record(Map<String, Object> m) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			Object v = e.getValue();
			String s = v instanceof List ? join((List<Object>) v) : String.valueOf(v);
			if (PIC_KEYS.contains(e.getKey())) {
				List<String> paths = new ArrayList<String>();
				for (String p : split(s))
					paths.add(p.startsWith("/") ? p : "/images/" + (p.contains(".") ? p : p + ".png"));
				s = join(new ArrayList<Object>(paths));
			}
			r.put(e.getKey(), s);
		}
		return r;
	}

	// ---- state helpers ----

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> all(Map<String, Object> st, String kind) {
		Object l = st.get(kind);
		if (!(l instanceof List)) {
			l = new ArrayList<Map<String, String>>();
			st.put(kind, l);
		}
		return (List<Map<String, String>>) l;
	}

	static Map<String, String> find(Map<String, Object> st, String kind, String key, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (Map<String, String> r : all(st, kind))
			if (value.equals(r.get(key)))
				return r;
		return null;
	}

	private static List<Map<String, String>> where(Map<String, Object> st, String kind, String key, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : all(st, kind))
			if (value.equals(r.get(key)))
				out.add(r);
		return out;
	}

	private static Map<String, String> add(Map<String, Object> st, String kind, Object... kv) {
		int id = ((Integer) st.get("_seq")) + 1;
		st.put("_seq", Integer.valueOf(id));
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("id", String.valueOf(id));
		for (int k = 0; k < kv.length; k += 2)
			r.put((String) kv[k], kv[k + 1] == null ? "" : kv[k + 1].toString());
		all(st, kind).add(r);
		return r;
	}

	/** The account `u` means: the one that logged in last, else the seed's default. */
	static Map<String, String> me(Map<String, Object> st) {
		Map<String, String> a = find(st, "accounts", "id", (String) st.get("_current"));
		return a != null ? a : all(st, "accounts").get(0);
	}

	/** Company scope: an employee (i_sort "2") works on its parent company's data. */
	private static Map<String, String> company(Map<String, Object> st) {
		Map<String, String> a = me(st);
		Map<String, String> parent = "2".equals(a.get("i_sort")) ? find(st, "accounts", "id", a.get("parent_id")) : null;
		return parent != null ? parent : a;
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> l) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>(l);
		out.sort((a, b) -> {
			int c = s(b.get("i_otime")).compareTo(s(a.get("i_otime")));
			return c != 0 ? c : num(b.get("id")) - num(a.get("id"));
		});
		return out;
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(s(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean off(String v) {
		return v == null || v.isEmpty() || "0".equals(v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static List<String> split(String v) {
		List<String> out = new ArrayList<String>();
		for (String p : s(v).split("\\|"))
			if (!p.trim().isEmpty())
				out.add(p.trim());
		return out;
	}

	private static String join(List<Object> l) {
		StringBuilder sb = new StringBuilder();
		for (Object o : l)
			sb.append(sb.length() > 0 ? "|" : "").append(o);
		return sb.toString();
	}

	// ---- pictures ----

	/** An incoming picture reference list: host and "1_" stripped, only stored files kept, at most max. */
	private static String norm(Map<String, Object> st, Map<String, byte[]> uploads, String v, int max) {
		List<Object> out = new ArrayList<Object>();
		for (String p : split(v)) {
			if (p.startsWith("http://")) {
				int k = p.indexOf('/', 7);
				p = k < 0 ? "" : p.substring(k);
			}
			int slash = p.lastIndexOf('/');
			if (p.startsWith("1_", slash + 1))
				p = p.substring(0, slash + 1) + p.substring(slash + 3);
			if (picture(st, uploads, p) != null && out.size() < max)
				out.add(p);
		}
		return join(out);
	}

	private static byte[] picture(Map<String, Object> st, Map<String, byte[]> uploads, String path) {
		if (path.startsWith("/upload/"))
			return uploads.get(path);
		String name = path.startsWith("/images/") ? path.substring(8) : "";
		if (!name.matches("[A-Za-z0-9.-]+"))
			return null;
		File f = new File((String) st.get("_images"), name);
		try {
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** "/dir/name.png" -> "/dir/1_name.png" (every emitted picture is in this thumbnail form). */
	private static String thumb(String path) {
		int slash = path.lastIndexOf('/');
		return path.substring(0, slash + 1) + "1_" + path.substring(slash + 1);
	}

	/** [{"i_p": full thumbnail URL}, ...], at most max. */
	private static List<Object> pics(String paths, int max) {
		List<Object> out = new ArrayList<Object>();
		for (String p : split(paths))
			if (out.size() < max)
				out.add(o("i_p", HOST + thumb(p)));
		return out;
	}

	/** A never-empty face list. */
	private static List<Object> face(String paths) {
		return pics(split(paths).isEmpty() ? NO_FACE : paths, 1);
	}

	/** A face as a host-relative path (callers prefix a host). */
	private static String facePath(String paths) {
		List<String> l = split(paths);
		return thumb(l.isEmpty() ? NO_FACE : l.get(0));
	}

	// ---- replies ----

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1] == null ? "" : kv[k + 1]);
		return m;
	}

	private static List<Object> arr(Map<String, Object> m) {
		List<Object> l = new ArrayList<Object>();
		l.add(m);
		return l;
	}

	static List<Object> err(String word) {
		return arr(o("msg", "Err_Normal", "msg_word", word));
	}

	private static List<Object> ok(String msg, String word) {
		return arr(o("msg", msg, "msg_word", word));
	}

	/** Adds I_p_3 (total, an integer) and I_List (the requested page, built by item) to reply. */
	private static List<Object> page(Map<String, Object> reply, Map<String, String> p, List<Map<String, String>> l,
			java.util.function.Function<Map<String, String>, Object> item) {
		int page = Math.max(1, num(p.get("I_p_1")));
		int size = num(p.get("I_p_2"));
		if (size <= 0)
			size = Math.max(1, l.size());
		List<Object> items = new ArrayList<Object>();
		for (int k = (page - 1) * size; k < Math.min(l.size(), page * size); k++)
			items.add(item.apply(l.get(k)));
		reply.put("I_p_3", Integer.valueOf(l.size()));
		reply.put("I_List", items);
		return arr(reply);
	}

	private static Map<String, Object> user(Map<String, Object> st, Map<String, String> a, String msg) {
		Map<String, String> ind = find(st, "industries", "id", a.get("i_industry"));
		Map<String, Object> m = o("msg", msg);
		for (String k : new String[] { "i_name", "i_tel", "i_sort", "i_industry" })
			m.put(k, s(a.get(k)));
		m.put("i_industry_name", ind == null ? "" : s(ind.get("i_name")));
		for (String k : new String[] { "i_vertify", "i_sex", "i_company", "i_qq", "i_weixin", "i_city", "i_intr",
				"i_address", "i_web", "i_vip", "i_otime", "i_email" })
			m.put(k, s(a.get(k)));
		m.put("i_face", face(a.get("i_face")));
		m.put("i_photo_list", pics(a.get("i_photo_list"), 8));
		m.put("i_weinxin_pic", pics(a.get("i_weinxin_pic"), 1));
		return m;
	}

	private static Map<String, String> baby(Map<String, Object> st, String id) {
		Map<String, String> b = find(st, "babies", "id", id);
		return b != null ? b : new LinkedHashMap<String, String>();
	}

	private static Map<String, Object> blog(Map<String, Object> st, Map<String, String> b, boolean encoded) {
		Map<String, String> by = baby(st, b.get("baby_id"));
		int replies = 0, partner = 0;
		for (Map<String, String> r : where(st, "replies", "blog", b.get("id"))) {
			replies++;
			if (!"0".equals(r.get("i_user_type")))
				partner++;
		}
		return o("id", b.get("id"), "baby_id", b.get("baby_id"), "baby_name", by.get("i_name"), "baby_month",
				by.get("i_month"), "baby_face", face(by.get("i_face")), "i_content",
				encoded ? enc(b.get("i_content")) : s(b.get("i_content")), "i_pic", pics(b.get("i_pic"), 8), "i_zan",
				s(b.get("i_zan")).isEmpty() ? "0" : b.get("i_zan"), "i_replay_num", String.valueOf(replies),
				"i_replay_partner_num", String.valueOf(partner), "i_otime", b.get("i_otime"));
	}

	/** The author of a reply: a baby (i_user_type "0") or a partner account. */
	private static Map<String, String> author(Map<String, Object> st, Map<String, String> r) {
		Map<String, String> a = "0".equals(r.get("i_user_type")) ? find(st, "babies", "id", r.get("user_id"))
				: find(st, "accounts", "id", r.get("user_id"));
		Map<String, String> out = new LinkedHashMap<String, String>();
		out.put("name", a == null ? "" : s(a.get("i_name")).isEmpty() ? s(a.get("i_tel")) : a.get("i_name"));
		out.put("face", a == null ? "" : s(a.get("i_face")));
		return out;
	}

	private static String enc(String v) {
		try {
			return URLEncoder.encode(s(v), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object fan(Map<String, String> b) {
		return o("id", b.get("id"), "i_name", b.get("i_name"), "i_tel", b.get("i_tel"), "i_month", b.get("i_month"),
				"i_face", face(b.get("i_face")));
	}

	/** The company's fans (babies that follow it), most recently followed first, within days if >= 0. */
	private static List<Map<String, String>> fans(Map<String, Object> st, String company, int days) {
		List<Map<String, String>> follows = new ArrayList<Map<String, String>>(where(st, "follows", "company", company));
		follows.sort((a, b) -> num(a.get("days_ago")) - num(b.get("days_ago")));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : follows) {
			Map<String, String> b = find(st, "babies", "id", f.get("baby"));
			if (b != null && (days < 0 || num(f.get("days_ago")) <= days))
				out.add(b);
		}
		return out;
	}

	private static boolean isFan(Map<String, Object> st, String company, String baby) {
		for (Map<String, String> f : where(st, "follows", "company", company))
			if (s(baby).equals(f.get("baby")))
				return true;
		return false;
	}

	private static boolean remove(Map<String, Object> st, String kind, String id, String ownerKey, String owner) {
		for (Iterator<Map<String, String>> it = all(st, kind).iterator(); it.hasNext();) {
			Map<String, String> r = it.next();
			if (s(id).equals(r.get("id")) && owner.equals(r.get(ownerKey))) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> owned(Map<String, Object> st, String kind, String id, String owner) {
		Map<String, String> r = find(st, kind, "id", id);
		return r != null && owner.equals(r.get("owner")) ? r : null;
	}

	// ---- endpoints ----

	static Object call(Map<String, Object> st, Map<String, byte[]> up, String name, Map<String, String> p) {
		Map<String, String> me = me(st);
		Map<String, String> co = company(st);
		String coId = co.get("id");
		Map<String, String> r;
		switch (name) {
		case "login":
			r = find(st, "accounts", "i_tel", p.get("i_tel"));
			if (r == null)
				return err("账号或密码错误");
			st.put("_current", r.get("id"));
			return arr(o("msg", "Login", "i_id", r.get("id")));
		case "reg":
			if (s(p.get("i_tel")).isEmpty())
				return err("请填写手机号");
			if (find(st, "accounts", "i_tel", p.get("i_tel")) != null)
				return err("该手机号已注册");
			newAccount(st, p.get("i_tel"), "", "1", "", "0", s(p.get("i_industry")), "");
			return ok("Reg", "注册成功");
		case "get_reg_1":
			return ok("Get_Reg_1", "");
		case "mod_forgetpsd":
			if (find(st, "accounts", "i_tel", p.get("i_tel")) == null)
				return err("该账号不存在");
			return ok("Mod_ForgetPsd", "");
		case "show_version":
			r = all(st, "version").isEmpty() ? new LinkedHashMap<String, String>() : all(st, "version").get(0);
			return arr(o("msg", "Show_Version", "i_Version_Name_Android", s(r.get("i_Version_Name_Android")),
					"i_Version_Url_Android", s(r.get("i_Version_Url_Android"))));
		case "show_index": {
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, String> a : all(st, "ads"))
				ads.add(o("i_name", a.get("i_name"), "i_pic", pics(a.get("i_pic"), 99), "i_pic_list",
						pics(a.get("i_pic_list"), 99)));
			return arr(o("msg", "Show_Index", "i_Top_Ad", ads));
		}
		case "show_userinfo":
			return arr(user(st, me, "Show_UserInfo"));
		case "show_userinfoother":
			r = find(st, "accounts", "id", p.get("i_user_id"));
			return r == null ? err("该用户不存在") : arr(user(st, r, "Show_UserInfoOther"));
		case "mod_userinfo": {
			String item = s(p.get("i_item")), v = s(p.get("i_value"));
			if (TEXT_ITEMS.contains(item))
				me.put(item, v);
			else if ("i_face".equals(item) || "i_weinxin_pic".equals(item))
				me.put(item, norm(st, up, v, 1));
			else if ("i_photo_list".equals(item))
				me.put(item, norm(st, up, v, 8));
			else
				return err("不能修改该项");
			return ok("Mod_UserInfo", "修改成功");
		}
		case "mod_psd":
			return ok("Mod_Psd", "修改成功");
		case "list_partner_funs": {
			int begin = num(p.get("i_month_begin")), end = num(p.get("i_month_end"));
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : fans(st, coId, -1))
				if (num(b.get("i_month")) >= begin && num(b.get("i_month")) <= end)
					l.add(b);
			return page(o("msg", "List_Partner_Funs"), p, l, Api::fan);
		}
		case "list_partner_funs_new": {
			int days = s(p.get("i_day")).isEmpty() ? 5 : num(p.get("i_day"));
			return page(o("msg", "List_Partner_Funs_New"), p, fans(st, coId, days), Api::fan);
		}
		case "list_partner_service_member":
			return page(o("msg", "List_Partner_Service_Member"), p, where(st, "members", "company", coId), m -> {
				Map<String, String> b = baby(st, m.get("baby"));
				return o("id", m.get("id"), "baby_name", b.get("i_name"), "baby_face", facePath(b.get("i_face")),
						"vip_end", m.get("vip_end"), "baby_tel", b.get("i_tel"), "baby_id", m.get("baby"));
			});
		case "add_month_one": {
			Map<String, String> b = find(st, "babies", "i_tel", s(p.get("i_tel")).trim());
			if (b == null)
				return err("该宝宝账号不存在");
			Map<String, String> m = null;
			for (Map<String, String> x : where(st, "members", "company", coId))
				if (b.get("id").equals(x.get("baby")))
					m = x;
			if (m == null)
				m = add(st, "members", "company", coId, "baby", b.get("id"), "vip_end", "");
			LocalDate from = LocalDate.now();
			try {
				LocalDate end = LocalDate.parse(m.get("vip_end"));
				if (end.isAfter(from))
					from = end;
			} catch (RuntimeException e) {
				// no or unreadable end date: count from today
			}
			m.put("vip_end", from.plusMonths(1).toString());
			return ok("Add_Month_One", "添加成功");
		}
		case "list_blog": {
			String user = p.get("i_User"), sort = p.get("i_Sort"), key = s(p.get("i_Key"));
			boolean fansOnly = "1".equals(p.get("i_IsParnter"));
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : newest(all(st, "blogs"))) {
				if (fansOnly && !isFan(st, coId, b.get("baby_id")))
					continue;
				if (!off(sort) && !sort.equals(b.get("sort")))
					continue;
				if (!off(user) && !user.equals(b.get("baby_id")))
					continue;
				if (!key.isEmpty() && !s(b.get("i_content")).contains(key))
					continue;
				l.add(b);
			}
			return page(o("msg", "List_Blog"), p, l, b -> blog(st, b, false));
		}
		case "mod_blog_zan":
			r = find(st, "blogs", "id", p.get("i_id"));
			if (r == null)
				return err("该问题不存在");
			r.put("i_zan", String.valueOf(num(r.get("i_zan")) + 1));
			return ok("Mod_Blog_Zan", "谢谢支持");
		case "show_blog_sort": {
			List<Object> sorts = new ArrayList<Object>();
			for (Map<String, String> c : all(st, "sorts")) {
				List<Object> subs = new ArrayList<Object>();
				for (String sub : split(c.get("subs")))
					subs.add(o("i_name", sub));
				sorts.add(o("id", c.get("id"), "i_name", c.get("i_name"), "i_pic", pics(c.get("i_pic"), 1), "i_list_3",
						subs));
			}
			return arr(o("msg", "Show_Blog_Sort", "i_List_1", arr(o("i_list_2", sorts))));
		}
		case "list_blog_return": {
			Map<String, String> b = find(st, "blogs", "id", p.get("id"));
			if (b == null)
				return page(o("msg", "Err_Normal", "msg_word", "该问题不存在"), p, new ArrayList<Map<String, String>>(),
						x -> x);
			Map<String, Object> reply = blog(st, b, true);
			reply.put("msg", "List_Blog_Return");
			return page(reply, p, replies(st, b), x -> {
				Map<String, String> a = author(st, x);
				return o("id", x.get("id"), "i_content", enc(x.get("i_content")), "i_pic", pics(x.get("i_pic"), 9),
						"i_otime", x.get("i_otime"), "i_user_id", x.get("user_id"), "i_user_type", x.get("i_user_type"),
						"i_user_name", a.get("name"), "i_user_face", face(a.get("face")), "i_expert",
						s(x.get("i_expert")).isEmpty() ? "0" : x.get("i_expert"));
			});
		}
		case "add_blog_replay_partner":
			if (find(st, "blogs", "id", p.get("id")) == null)
				return err("该问题不存在");
			add(st, "replies", "blog", p.get("id"), "user_id", me.get("id"), "i_user_type", "1", "i_expert", "1",
					"i_content", s(p.get("i_content")), "i_pic", norm(st, up, p.get("i_pic"), 9), "i_otime", now());
			return ok("Add_Blog_Replay_Partner", "回复成功");
		case "list_partner_ask_return": {
			Map<String, String> b = find(st, "blogs", "id", p.get("id"));
			if (b == null)
				return page(o("msg", "Err_Normal", "msg_word", "该问题不存在"), p, new ArrayList<Map<String, String>>(),
						x -> x);
			Map<String, String> by = baby(st, b.get("baby_id"));
			return page(o("msg", "List_Partner_Ask_List", "baby_name", by.get("i_name"), "i_content", b.get("i_content"),
					"i_otime", b.get("i_otime"), "baby_face", facePath(by.get("i_face"))), p, replies(st, b), x -> {
						Map<String, String> a = author(st, x);
						return o("id", x.get("id"), "i_content", x.get("i_content"), "i_otime", x.get("i_otime"),
								"i_user_type", x.get("i_user_type"), "i_user_name", a.get("name"), "i_user_face",
								facePath(a.get("face")));
					});
		}
		case "list_partner_me":
			return page(o("msg", "List_Partner_Me"), p, employees(st, coId),
					a -> o("id", a.get("id"), "i_name", a.get("i_name"), "i_face", face(a.get("i_face"))));
		case "partner_del":
			r = find(st, "accounts", "id", p.get("i_id"));
			if (r == null || !"2".equals(r.get("i_sort")) || !coId.equals(r.get("parent_id")))
				return err("该成员不存在");
			all(st, "accounts").remove(r);
			return ok("Partner_Del", "删除成功");
		case "partner_add": {
			String tel = s(p.get("i_tel")).isEmpty() ? s(p.get("i_name")) : p.get("i_tel");
			if (tel.isEmpty())
				return err("请填写账号");
			if (find(st, "accounts", "i_tel", tel) != null)
				return err("该账号已存在");
			newAccount(st, tel, s(p.get("i_name")).isEmpty() ? tel : p.get("i_name"), "2", coId, co.get("i_vertify"),
					co.get("i_industry"), co.get("i_company"));
			return ok("Partner_Add", "添加成功");
		}
		case "list_partner_active":
			return page(o("msg", "List_Partner_Active"), p, newest(where(st, "promotions", "owner", coId)),
					a -> o("id", a.get("id"), "i_name", a.get("i_name"), "i_otime", a.get("i_otime"), "i_face",
							pics(a.get("i_face"), 1)));
		case "show_partner_active":
			r = find(st, "promotions", "id", p.get("id"));
			return r == null ? err("该推广不存在")
					: arr(o("msg", "Show_Partner_Active", "i_name", r.get("i_name"), "i_content", r.get("i_content"),
							"i_otime", r.get("i_otime"), "i_pic", pics(r.get("i_pic"), 99)));
		case "partner_active_add":
			if (s(p.get("i_name")).trim().isEmpty())
				return err("请填写标题");
			add(st, "promotions", "owner", coId, "i_name", p.get("i_name"), "i_content", s(p.get("i_content")),
					"i_face", norm(st, up, p.get("i_face"), 1), "i_pic", norm(st, up, p.get("i_pic"), 99), "i_otime",
					now());
			return ok("Partner_Active_Add", "发布成功");
		case "partneractive_del":
			return remove(st, "promotions", p.get("i_id"), "owner", coId) ? ok("PartnerActive_Del", "删除成功")
					: err("该推广不存在");
		case "list_product":
			return page(o("msg", "List_Product"), p, newest(where(st, "products", "owner", coId)),
					a -> o("id", a.get("id"), "i_name", a.get("i_name"), "i_content", a.get("i_content"), "i_price",
							a.get("i_price"), "i_otime", a.get("i_otime"), "i_face", pics(a.get("i_face"), 1)));
		case "show_product":
			r = find(st, "products", "id", p.get("id"));
			return r == null ? err("该商品不存在")
					: arr(o("msg", "Show_Product", "i_name", r.get("i_name"), "i_content", r.get("i_content"), "i_price",
							r.get("i_price"), "i_otime", r.get("i_otime"), "i_pic", pics(r.get("i_pic"), 99)));
		case "add_product":
			if (s(p.get("i_name")).trim().isEmpty())
				return err("请填写商品名称");
			add(st, "products", "owner", coId, "i_name", p.get("i_name"), "i_content", s(p.get("i_content")),
					"i_price", s(p.get("i_price")), "i_face", norm(st, up, p.get("i_face"), 1), "i_pic",
					norm(st, up, p.get("i_pic"), 99), "i_otime", now());
			return ok("Add_Product", "添加成功");
		case "del_product":
			return remove(st, "products", p.get("id"), "owner", coId) ? ok("Del_Product", "删除成功") : err("该商品不存在");
		case "list_nsurance":
			return page(o("msg", "List_Nsurance"), p, newest(where(st, "insurance", "owner", coId)),
					a -> o("id", a.get("id"), "i_name", a.get("i_name"), "i_otime", a.get("i_otime"), "i_face",
							face(a.get("i_face"))));
		case "show_nsurance": {
			r = find(st, "insurance", "id", p.get("id"));
			if (r == null)
				return err("该保险不存在");
			Map<String, Object> m = o("msg", "Show_Nsurance", "i_company_name", r.get("i_company"));
			for (String k : NSURANCE)
				m.put(k, s(r.get(k)));
			m.put("i_pic", face(r.get("i_face")));
			return arr(m);
		}
		case "add_nsurance": {
			String f = norm(st, up, p.get("i_face"), 1);
			if (f.isEmpty())
				return err("封面图不能为空");
			r = add(st, "insurance", "owner", coId, "i_face", f, "i_otime", now(), "i_company",
					s(p.get("i_company")).trim().isEmpty() ? co.get("i_company") : p.get("i_company"));
			for (String k : NSURANCE)
				r.put(k, s(p.get(k)));
			return ok("Add_Nsurance", "添加成功");
		}
		case "mod_nsurance": {
			r = owned(st, "insurance", p.get("id"), coId);
			if (r == null)
				return err("该保险不存在");
			for (String k : NSURANCE)
				r.put(k, s(p.get(k)));
			if (!s(p.get("i_company")).trim().isEmpty())
				r.put("i_company", p.get("i_company"));
			String f = norm(st, up, p.get("i_face"), 1);
			if (!f.isEmpty())
				r.put("i_face", f);
			return ok("Add_Nsurance", "修改成功");
		}
		case "del_nsurance":
			return remove(st, "insurance", p.get("id"), "owner", coId) ? ok("Del_Nsurance", "删除成功") : err("该保险不存在");
		case "list_app_topic":
			return page(o("msg", "List_App_Topic"), p, all(st, "topics"),
					t -> o("id", t.get("id"), "i_name", t.get("i_name"), "i_url",
							s(t.get("i_url")).isEmpty() ? HOST + "/topic/" + t.get("id") + ".html" : t.get("i_url"),
							"i_pic", face(t.get("i_pic")), "i_otime", t.get("i_otime")));
		default:
			return err("未知接口 " + name);
		}
	}

	private static void newAccount(Map<String, Object> st, String tel, String name, String sort, String parent,
			String vertify, String industry, String company) {
		add(st, "accounts", "i_tel", tel, "i_name", name, "i_face", "", "i_sort", sort, "parent_id", parent,
				"i_industry", industry, "i_vertify", s(vertify).isEmpty() ? "0" : vertify, "i_vip", "0", "i_otime",
				LocalDate.now().toString(), "i_sex", "", "i_company", company, "i_qq", "", "i_weixin", "", "i_city", "",
				"i_intr", "", "i_address", "", "i_web", "", "i_weinxin_pic", "", "i_photo_list",
				"1".equals(sort) ? NO_FACE : "");
	}

	private static List<Map<String, String>> employees(Map<String, Object> st, String company) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : where(st, "accounts", "parent_id", company))
			if ("2".equals(a.get("i_sort")))
				out.add(a);
		return out;
	}

	/** A blog's replies, oldest first. */
	private static List<Map<String, String>> replies(Map<String, Object> st, Map<String, String> b) {
		List<Map<String, String>> l = newest(where(st, "replies", "blog", b.get("id")));
		java.util.Collections.reverse(l);
		return l;
	}

	// ---- uploads and static files ----

	/** /Up.html: every file part is stored as /upload/aN.png; one {"msg_i","msg_word_i"} object per part. */
	static List<Object> upload(Map<String, byte[]> uploads, String contentType, byte[] body) {
		List<Object> out = new ArrayList<Object>();
		String ct = s(contentType);
		int bi = ct.indexOf("boundary=");
		if (bi >= 0) {
			String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				int next = indexOf(body, delim, start);
				if (next < 0)
					break;
				int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (head > 0 && head < next) {
					String headers = new String(body, start, head - start, StandardCharsets.ISO_8859_1);
					int end = next - 2; // CRLF before the delimiter
					if (headers.contains("filename=") && end >= head + 4) {
						byte[] data = Arrays.copyOfRange(body, head + 4, end);
						String path;
						synchronized (uploads) {
							path = "/upload/a" + (uploads.size() + 1) + ".png";
							uploads.put(path, data);
						}
						int n = out.size() + 1;
						out.add(o("msg_" + n, "Up", "msg_word_" + n, path));
					}
				}
				pos = next;
			}
		}
		if (out.isEmpty())
			out.add(o("msg_1", "Err_Normal", "msg_word_1", ""));
		return out;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int k = from; k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[k + j] != needle[j])
					continue outer;
			return k;
		}
		return -1;
	}

	/** A GET: {content type, bytes} for a stored picture (either name), a topic page or the version page; else null. */
	static Object[] file(Map<String, Object> st, Map<String, byte[]> uploads, String path) {
		synchronized (st) {
			if (path.startsWith("/images/") || path.startsWith("/upload/")) {
				int slash = path.lastIndexOf('/');
				String big = path.startsWith("1_", slash + 1) ? path.substring(0, slash + 1) + path.substring(slash + 3)
						: path;
				byte[] b = picture(st, uploads, big);
				return b == null ? null : new Object[] { "image/png", b };
			}
			for (Map<String, String> t : all(st, "topics"))
				if (path.equals("/topic/" + t.get("id") + ".html") || s(t.get("i_url")).endsWith(path))
					return page(t.get("i_name"), s(t.get("body")));
			for (Map<String, String> v : all(st, "version"))
				if (s(v.get("i_Version_Url_Android")).endsWith(path) && path.length() > 1)
					return page("HotStreet " + v.get("i_Version_Name_Android"), "");
			return null;
		}
	}

	private static Object[] page(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + body + "</p></body></html>";
		StringBuilder sb = new StringBuilder();
		for (char c : html.toCharArray())
			sb.append(c < 0x80 ? String.valueOf(c) : "&#" + (int) c + ";");
		return new Object[] { "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII) };
	}
}
