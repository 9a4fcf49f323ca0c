/*
 * Builds URL-encoded query strings from a ParamMap and runs blocking HTTP GET or POST requests,
 * each through a new Apache DefaultHttpClient, returning the whole response body as one string.
 * request reads the target URL and method from the reserved "_@url" and "_@method" keys, which
 * buildQueryString leaves out, along with "Img_P" keys and null values. I/O errors leave these
 * methods unchecked through sneakyThrow, so callers see the original IOException without any
 * throws clause. isNetworkConnected separately reports whether any network is in the CONNECTED
 * state.
 */
package cn.evvatec.ns.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import cn.evvatec.ns.android.queue.param.ParamMap;

/**
 *	Http请求。get与post
 */
public class HttpUtils {

	/**
	 * Used to URL-encode keys and values, to label the POST body's content type and to decode
	 * responses; it is a public mutable static, so changing it affects every later call.
	 */
	public static String charset = "UTF-8";

	/**
	 * 构建get请求string
	 * 
	 * @param params
	 * @return
	 */
	public static String buildQueryString(ParamMap params) {
		// Null params give an empty string, so callers can append the result to a URL unchanged.
		if (params == null)
			return "";
		StringBuilder sb = new StringBuilder();

		boolean isFirst = true;
		for (String key : params.keySet()) {
			// Keys starting with "_@" hold request settings, such as the "_@url" and "_@method"
			// that request reads, and are not sent as parameters.
			if (key.startsWith("_@"))
				continue;
			if (key.startsWith("Img_P"))
				continue;

			Object value = params.get(key);
			if (value == null)
				continue;

			// The first kept pair gets "?" and each later one gets "&", in keySet order: a=1 and
			// b="x y" give "?a=1&b=x+y", because URLEncoder turns a space into "+".
			if (isFirst) {
				isFirst = false;
				sb.append("?");
			} else {
				sb.append("&");
			}

			// On UnsupportedEncodingException the trace is printed, and only the separator already
			// appended for this pair stays in the output.
			try {
				sb.append(URLEncoder.encode(key, charset) + "="
						+ URLEncoder.encode(value.toString(), charset));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return sb.toString();
	}

	public static String httpGet(String url) {
		LogUtils.debug("net", "get url = " + url);

		return execute(new HttpGet(url));
	}

	/**
	 * Each call builds a fresh client with a 20 s connect timeout and a 20 s read timeout, sends
	 * the request and reads the entity body whatever the status code.
	 */
	private static String execute(HttpUriRequest request) {
		BasicHttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, 20000);
		HttpConnectionParams.setSoTimeout(httpParam, 20000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);

		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
		} catch (IOException e) {
			// Rethrows the IOException itself, unwrapped; the throw keyword tells the compiler
			// this branch ends here.
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}

		HttpEntity entity = response.getEntity();
		InputStream in = null;
		try {
			in = entity.getContent();
		} catch (IOException e) {
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}

		return readStream(in);
	}

	public static String httpPost(String url, ParamMap postParams) {

		LogUtils.debug("net", "doPost url = " + url);

		HttpPost httpPost = new HttpPost(url);
		// The form body holds the pairs of the query string, without its leading "?".
		String body = buildQueryString(postParams);
		// "?a=1&b=2" becomes the body "a=1&b=2"; an empty string is sent as it is, so substring(1)
		// never runs on it.
		httpPost.setEntity(new StringEntity(body.isEmpty() ? body : body.substring(1),
				ContentType.create("application/x-www-form-urlencoded", charset)));
		return execute(httpPost);
	}

	public static String request(ParamMap params) {
		// A null or empty "_@url" means no request is made and null is returned.
		String url = params.getString("_@url");
		if (TextUtils.isEmpty(url))
			return null;

		String result = null;
		// 请求方式
		String httpMethod = params.getStringOrDefault("_@method", "GET");
		// The match ignores case; any other value, including the default when the key is missing,
		// sends a GET with the parameters appended to the URL.
		if (httpMethod.equalsIgnoreCase("POST")) {
			// doPost
			result = httpPost(url, params);
		} else {
			// doGet
			result = httpGet(url + buildQueryString(params));
		}
		return result;
	}

	/**
	 * 读取流中的数据
	 */
	public static String readStream(InputStream inputStream) {
		try {
			StringBuilder out = new StringBuilder();
			// Reads line by line with a 1000-char buffer; line breaks are dropped, so a body
			// "a\nb" comes back as "ab".
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream, charset), 1000);
			String line = in.readLine();
			while (line != null) {
				out.append(line);
				line = in.readLine();
			}
			inputStream.close();
			return out.toString();
		} catch (IOException e) {
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * check network Connected boolean
	 * 
	 * @param context Context
	 * @return the boolean value
	 */
	public static boolean isNetworkConnected(Context context) {
		// The application context is used for the lookup, so any Context can be passed in.
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// Returns true at the first network in the CONNECTED state; a null array or no connected
		// entry gives false.
		NetworkInfo[] netinfo = cm.getAllNetworkInfo();
		if (netinfo != null) {
			for (int i = 0; i < netinfo.length; i++) {
				if (netinfo[i].getState() == State.CONNECTED) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	// 不声明受检异常，原样向上抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original checked exception propagates; the
		// RuntimeException return type exists only so callers can write throw in front of the
		// call.
		throw (T) thrown;
	}

}
