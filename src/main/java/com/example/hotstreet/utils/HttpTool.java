/*
 * Static helpers for the app's HTTP and JSON work: a raw POST that returns response text, RSA
 * public-key loading, image download, multipart image upload, and pulling image address strings
 * out of JSON. Each network call blocks, so callers must run it off Android's main thread. Most
 * failures become a neutral return value: empty text, a null bitmap, string or array, or a list
 * holding one blank entry.
 */
package com.example.hotstreet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * @FunctionDescription 网络请求工具类
 */
public class HttpTool {

	/*
	 * @FunctionDescription 以POST方式发送params，返回服务器响应的文本
	 */
	public static String loginPost(URL url, String params, Context context)
			throws Exception {
		// Stays empty unless the server answers 200, so a non-200 reply and an empty body look the
		// same to the caller.
		String txt = "";
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Caps only the connect phase at 5000 ms.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		OutputStream os = conn.getOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(os);
		// params is sent as-is in the platform default charset, so it must already be in the form
		// the server expects.
		bos.write(params.getBytes());
		// Pushes the buffered bytes into the connection before getResponseCode sends the request;
		// without it the body would go out empty.
		bos.flush();
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] data = new byte[2048];
			int len;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Each read takes at most 2048 bytes, so a 5000-byte body needs at least three reads
			// (2048, 2048, 904) before read returns -1.
			while (true) {
				len = bis.read(data);
				if (len == -1) {
					break;
				}
				buffer.write(data, 0, len);
			}
			// Decodes the collected bytes with the platform default charset.
			txt = buffer.toString();
			bis.close();
		}
		conn.disconnect();
		bos.close();
		return txt;
	}

	/*
	 * @FunctionDescription 加载公钥
	 */
	public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
		// Each failure caught below is rethrown as a plain Exception whose message names the
		// cause, and the original stack is dropped. Any other exception propagates unchanged.
		try {
			byte[] buffer = Base64Helper.decode(publicKeyStr);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			// The cast holds because an RSA KeyFactory produces RSA public keys.
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法");
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空");
		}
	}

	/*
	 * @FunctionDescription 根据URL地址下载图片
	 */
	public static Bitmap downloadImage(URL url) throws Exception {
		// Stays null on a non-200 reply, on an IOException, or when BitmapFactory cannot decode
		// the bytes.
		Bitmap bm = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);
				is.close();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;

	}

	/*
	 * @FunctionDescription 上传多个文件
	 */
	public static String uploadManyFile(String path, List<Bitmap> list) {
		// 将图片转为字节数组
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(path);
			HttpClient client = new DefaultHttpClient();
			MultipartEntity postEntity = new MultipartEntity();
			for (int i = 0; i < list.size(); i++) {
				Bitmap bitmap = list.get(i);
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				int newWidth = 0;
				int newHeight = 0;
				// Scales so the shorter side becomes exactly 400 px while keeping the ratio. For
				// example, 1200x800 gives height 400 and width 400*1200/800 = 600, and a square or
				// portrait image gets width 400. Smaller images are scaled up.
				if (width > height) {
					newHeight = 400;
					newWidth = (int) (newHeight * width / height);
				} else {
					newWidth = 400;
					newHeight = (int) (newWidth * height / width);
				}
				Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap,
						newWidth, newHeight, true);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect.
				bmpCompressed.compress(Bitmap.CompressFormat.PNG, 100, bos);
				byte[] data = bos.toByteArray();
				// Part names run file1..fileN while file names run temp0..temp(N-1), both
				// following list order.
				postEntity.addPart("file" + (i + 1), new ByteArrayBody(data,
						"temp" + i + ".png"));
				bos.close();
			}
			httpPost.setEntity(postEntity);
			HttpResponse httpResponse = client.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = httpResponse.getEntity();
				// Decodes the body as GBK. Any non-200 status or any exception leaves result null.
				result = EntityUtils.toString(entity, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * @FunctionDescription 获取设置好的图片地址
	 */
	public static String[] getPicArrays(JSONObject jsonOb, String first,
			String sub) {
		try {
			// Any error, such as a missing key or a non-object element, makes the whole call
			// return null rather than a partial array.
			JSONArray jsonFace = jsonOb.getJSONArray(first);
			String[] pics = new String[jsonFace.length()];
			for (int m = 0; m < jsonFace.length(); m++) {
				JSONObject jsonPic = jsonFace.getJSONObject(m);
				String face = jsonPic.getString(sub);
				pics[m] = face;
			}
			return pics;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * @FunctionDescription 获取图片地址列表
	 */
	public static List<String> getPicList(JSONObject jsonOb, String first,
			String sub) {
		List<String> faces = new ArrayList<String>();
		try {
			JSONArray jsonFace = jsonOb.getJSONArray(first);
			for (int m = 0; m < jsonFace.length(); m++) {
				JSONObject jsonPic = jsonFace.getJSONObject(m);
				// replaceAll removes every "1_" anywhere in the string, not just a prefix:
				// "a/1_b.jpg" becomes "a/b.jpg", and "21_c" becomes "2c".
				String face = jsonPic.getString(sub).replaceAll("1_", "");
				faces.add(face);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the partly filled list is discarded and replaced by one empty
			// string, so a failure yields one entry rather than none.
			faces = new ArrayList<String>();
			faces.add("");
		}
		return faces;
	}

	/*
	 * @FunctionDescription 获取图片地址列表
	 */
	public static List<String> getBigPicList(JSONObject jsonOb, String first,
			String sub) {
		// Gives the same result as getPicList for the same arguments, including the
		// one-empty-string fallback.
		List<String> faces = new ArrayList<String>();
		try {
			JSONArray jsonFace = jsonOb.getJSONArray(first);
			for (int m = 0; m < jsonFace.length(); m++) {
				JSONObject jsonPic = jsonFace.getJSONObject(m);
				String face = jsonPic.getString(sub).replaceAll("1_", "");
				faces.add(face);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			faces = new ArrayList<String>();
			faces.add("");
		}
		return faces;
	}

}
