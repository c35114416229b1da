/*
 * Part of the backend stand-in (see BackendServer): the platform's shared endpoints - content pages by code
 * and the pages their URLs name, picture upload and the uploaded pictures, the area table, push binding and
 * the update download - computed from the server's in-memory state.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Handler;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class CommonApi {

	static void register(final BackendServer s) {
		// ---- content by code (web screen, product protocol, feedback contacts) ----
		s.route("api/Content/ContentByCode", new Handler() {
			public Object handle(Req r) {
				JsonObject content = s.obj("contents").getAsJsonObject(r.need("ContentCode"));
				if (content == null) {
					throw new Fail(2201, "内容不存在");
				}
				return content;
			}
		});
		// the pages that URL contents name; the greeting follows the session the web view's token cookie carries
		s.route("page/", new Handler() {
			public Object handle(Req r) {
				JsonObject page = s.obj("pages").getAsJsonObject(r.path.substring("page/".length()));
				if (page == null) {
					throw new Fail(404, "页面不存在: " + r.path);
				}
				JsonObject user = s.currentUser(r);
				String title = page.get("Title").getAsString();
				String html = "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title
						+ "</h3>" + page.get("Body").getAsString() + "<p>"
						+ (user == null ? "未登录" : "当前用户：" + user.get("UserName").getAsString()) + "</p></body></html>";
				return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			}
		});

		// ---- pictures: uploaded (one multipart file part), then served by their URL ----
		Handler upload = new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String[] type = new String[1];
				byte[] bytes = multipartBytes(r, type);
				if (bytes == null || bytes.length == 0) {
					throw new Fail(2101, "请选择要上传的图片");
				}
				JsonArray pictures = s.list("pictures");
				String id = String.valueOf(700001 + pictures.size());
				JsonObject pic = new JsonObject();
				pic.addProperty("PicId", id);
				pic.addProperty("PicUrl", s.baseUrl() + "pic/" + id + ".jpg");
				pic.addProperty("UserCode", user.get("UserCode").getAsLong());
				pic.addProperty("Kind", r.path.endsWith("2") ? "auth" : "common");
				pic.addProperty("Type", type[0] == null ? "image/jpeg" : type[0]);
				pic.addProperty("Bytes", Base64.getEncoder().encodeToString(bytes));
				pictures.add(pic);
				JsonObject d = new JsonObject();
				d.add("PicId", pic.get("PicId"));
				d.add("PicUrl", pic.get("PicUrl"));
				return d;
			}
		};
		s.route("api/Picture/Upload", upload);
		s.route("api/Picture/Upload2", upload);
		s.route("pic/", new Handler() {
			public Object handle(Req r) {
				String name = r.path.substring("pic/".length());
				JsonObject pic = BackendServer.find(s.list("pictures"), "PicId", name.replaceFirst("\\.jpg$", ""));
				if (pic == null) {
					throw new Fail(404, "图片不存在");
				}
				return new Raw(pic.get("Type").getAsString(), Base64.getDecoder().decode(pic.get("Bytes").getAsString()));
			}
		});

		// ---- areas: every one of these refreshes the app's whole area table, so each answers the full list ----
		s.route("api/Area/Data", new Handler() {
			public Object handle(Req r) {
				return s.list("areas");
			}
		});
		Handler children = new Handler() {
			public Object handle(Req r) {
				r.need("ParentId");
				if (BackendServer.find(s.list("areas"), "ParentId", r.integer("ParentId", 0)) == null) {
					throw new Fail(1202, "没有下级地区");
				}
				return s.list("areas");
			}
		};
		s.route("api/Area/Children", children);
		s.route("api/Area/Top", children);

		// ---- push: the device's push channel bound to the logged-in user ----
		s.route("api/Push/Bind", new Handler() {
			public Object handle(Req r) {
				JsonObject user = r.user();
				String uuid = r.need("Uuid");
				JsonObject bind = new JsonObject();
				bind.addProperty("Uuid", uuid);
				bind.addProperty("AppId", r.need("AppId"));
				bind.addProperty("UserId", r.need("UserId"));
				bind.addProperty("ChannelId", r.need("ChannelId"));
				bind.addProperty("PushVersion", r.integer("PushVersion", 0));
				bind.addProperty("UserCode", user.get("UserCode").getAsLong());
				JsonArray binds = s.list("pushBindings");
				JsonObject old = BackendServer.find(binds, "Uuid", uuid);
				if (old != null) {
					binds.remove(old);
				}
				binds.add(bind);
				return null;
			}
		});

		// ---- the update package the update check names ----
		s.route("download/", new Handler() {
			public Object handle(Req r) {
				JsonObject u = s.obj("update");
				if (!r.path.equals(u.get("File").getAsString())) {
					throw new Fail(404, "文件不存在");
				}
				return new Raw("application/vnd.android.package-archive", apk(u));
			}
		});
	}

	/** The bytes of the first file part of a multipart body (its Content-Type into type[0]), or null */
	private static byte[] multipartBytes(Req r, String[] type) {
		String contentType = String.valueOf(r.header("Content-Type"));
		int b = contentType.indexOf("boundary=");
		if (!contentType.startsWith("multipart/") || b < 0) {
			return null;
		}
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 maps each byte to one char, so string positions are byte positions
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int at = body.indexOf(boundary);
		while (at >= 0) {
			int start = at + boundary.length();
			int next = body.indexOf("\r\n" + boundary, start);
			int head = body.indexOf("\r\n\r\n", start);
			if (next < 0 || head < 0 || head > next) {
				return null;
			}
			String headers = body.substring(start, head);
			if (headers.contains("filename=")) {
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						type[0] = line.substring("content-type:".length()).trim();
					}
				}
				byte[] bytes = new byte[next - head - 4];
				System.arraycopy(r.body, head + 4, bytes, 0, bytes.length);
				return bytes;
			}
			at = next + 2;
		}
		return null;
	}

	/** A small package for the version the update check offers (a zip, as an APK is; not signed like the app) */
	private static byte[] apk(JsonObject update) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(update.get("Version").getAsString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
