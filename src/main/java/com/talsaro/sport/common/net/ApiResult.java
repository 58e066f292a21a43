/*
 * Carries the outcome of an API call as a code, a message and an optional JSON body, built from an
 * HTTP response, a parsed body, an IOException or a bare code. Code 0 means success and 700 means
 * blocked. The listed negative codes get their text from string resources through applyCode().
 */
package com.talsaro.sport.common.net;

import android.text.TextUtils;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiResult {

	public Call call;	//requst
	private int code;
	private String message;

	private JSONObject body;
	public long requestTimeMillis;
	public long responseTimeMillis;

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public JSONObject getBody() {
		return body;
	}

	public boolean isSuccess() {
		return code == 0;
	}
	public boolean isBlocked() {
		return code == 700;
	}
	public ApiResult(int code) {
		this.code = code;
		applyCode(code);
	}

	/**
	 * Resolved texts are cached in these static fields and shared by every instance; once filled
	 * they are returned as they are, so a later locale change does not refresh them.
	 */
	public static String networkErrorMsg;
	public static String dataErrorMsg;
	public static String serverErrorMsg;
	public static String parseErrorMsg;
	public static String timeoutMsg;
	public static String unknownErrorMsg;
	public static String loginExpiredMsg;

	public void applyCode(int code) {
		switch (code) {
			case 0:
				this.message = "ok";
				break;
			case -50:
				this.message = networkErrorMsg = resolveMessage(networkErrorMsg, R.string.string_20000090);
				break;
			case -51:
				this.message = dataErrorMsg = resolveMessage(dataErrorMsg, R.string.string_20000091);
				break;
			case -52:
				this.message = serverErrorMsg = resolveMessage(serverErrorMsg, R.string.string_20000086);
				break;
			case -53:
				this.message = parseErrorMsg = resolveMessage(parseErrorMsg, R.string.string_20000089);
				break;
			case -54:
				this.message = timeoutMsg = resolveMessage(timeoutMsg, R.string.string_20000092);
				break;
			case -100:
				this.message = unknownErrorMsg = resolveMessage(unknownErrorMsg, R.string.string_20000088);
				break;
			case -102:
				this.message = loginExpiredMsg = resolveMessage(loginExpiredMsg, R.string.string_20000087);
				break;
			// Any other code, including 700, gets the fixed text unknow error.
			default:
				this.message = "unknow error";
				break;
		}
	}

	/**
	 * Returns the cached message, or loads it from the string resources when it is empty.
	 */
	private String resolveMessage(String cached, int id) {
		String res = cached;
		if (TextUtils.isEmpty(cached)) {
			// The top activity is used for the lookup when there is one, otherwise the application
			// context.
			if (ActivityBase.getTopActivity() != null) {
				res = ActivityBase.getTopActivity().getString(id);
			} else {
				res = AppContext.getApplication().getResources().getString(id);
			}
		}
		return res;
	}

	public ApiResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ApiResult(JSONObject body) {
		// A body without code counts as success with no message; a code that is not numeric also
		// becomes 0 through optInt's default.
		if (body.has("code")) {
			this.code = body.optInt("code", 0);
			this.message = body.optString("msg", null);
		} else {
			this.code = 0;
			this.message = null;
		}

		this.body = body;
	}

	/**
	 * Code and message come from the HTTP status line. The body is read and parsed as JSON, and
	 * stays null if reading or parsing fails; reading consumes it, so the caller cannot read it
	 * again.
	 */
	public ApiResult(Response response) {
		this.code = response.code();
		this.message = response.message();

		try {
			this.body = new JSONObject(response.body().string());
		} catch (Throwable t) {
		}
	}

	public static ApiResult fromIOException(IOException ioe){
		String msg = ioe.getLocalizedMessage();
		// With no exception message, the same text that applyCode() uses for code -52 is used.
		if (msg == null) {
			if (ActivityBase.getTopActivity() != null) {
				msg = ActivityBase.getTopActivity().getString(R.string.string_20000086);
			} else {
				msg = AppContext.getApplication().getResources().getString(R.string.string_20000086);
			}
		}
		return new ApiResult(-52, msg);
	}

	public static ApiResult success() {
		return new ApiResult(0);
	}

	public static ApiResult loginExpired() {
		return new ApiResult(-102);
	}
}
