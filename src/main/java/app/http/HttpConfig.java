/*
 * Holds the settings that HttpHelper reads when it builds its HttpClient, plus a dirty flag that
 * every setter raises. HttpHelper checks isDirty before each request and rebuilds the client when
 * it is set. It calls markClean only after a build succeeds, so a change takes effect on the next
 * request, not on one already running.
 */
package app.http;

import org.apache.http.client.CookieStore;

/**
 * HTTP 配置
 */
public class HttpConfig {
	/**
	 * Both timeouts are in milliseconds, so 60 * 1000 means 60 seconds.
	 */
	private int connectTimeout = 60 * 1000;
	private int socketTimeout = 60 * 1000;
	private boolean trustAllSsl = false;
	private boolean acceptGzip = false;

	private int retryCount = 0;
	private boolean redirecting = true;

	private CookieStore cookieStore = new MemoryCookieStore();

	/**
	 * Starts true so that the first request always builds a client.
	 */
	private boolean dirty = true;

	public HttpConfig() {
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		dirty = true;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		dirty = true;
	}

	public int getConnectTimeout() {
		return this.connectTimeout;
	}

	public int getSocketTimeout() {
		return this.socketTimeout;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public boolean isRedirecting() {
		return redirecting;
	}

	public boolean isTrustAllSsl() {
		return trustAllSsl;
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isAcceptGzip() {
		return acceptGzip;
	}

	public void setTrustAllSsl(boolean trustAll) {
		trustAllSsl = trustAll;
		dirty = true;
	}

	public void setAcceptGzip(boolean acceptGzip) {
		this.acceptGzip = acceptGzip;
		dirty = true;
	}

	public void markClean() {
		this.dirty = false;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}
}
