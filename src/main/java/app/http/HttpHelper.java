/*
 * Sends HTTP GET requests through an Apache HttpClient that is built lazily from an HttpConfig.
 * executeGet rebuilds the client through initClient whenever the config reports itself dirty, and
 * initClient marks it clean once every setting is applied. The helper is also its own retry
 * handler, and the config can add gzip interceptors and a custom TLS socket factory. Failures
 * reach callers as unchecked exceptions.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 提供HTTP请求
 */
public class HttpHelper implements HttpRequestRetryHandler {
	/**
	 * Built by initClient; null until the first executeGet that finds the config dirty, and
	 * replaced on each later rebuild.
	 */
	private DefaultHttpClient client;
	/**
	 * Callers get this same instance from getConfig, so their changes apply on the next executeGet
	 * that sees it dirty.
	 */
	private HttpConfig config;

	public HttpHelper() {
		this(false);
	}

	public HttpConfig getConfig() {
		return config;
	}

	protected void initClient() {
		try {
			HttpParams params = new BasicHttpParams();

			// HTTP协议版本
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpClientParams.setCookiePolicy(params, CookiePolicy.BEST_MATCH);
			HttpClientParams.setRedirecting(params, config.isRedirecting());

			// Request bodies are sent at once instead of waiting for a 100-continue reply.
			params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

			HttpConnectionParams.setConnectionTimeout(params, config.getConnectTimeout());
			HttpConnectionParams.setSoTimeout(params, config.getSocketTimeout());

			if (config.isTrustAllSsl()) {
				KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
				trusted.load(null, null);

				// 信任任何HTTPS证书
				SSLSocketFactory sf = new TrustAllSocketFactory(trusted);
				sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));

				// Only this branch supplies its own scheme registry and thread-safe connection
				// manager; the other keeps DefaultHttpClient's defaults.
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(ccm, params);

			} else {
				client = new DefaultHttpClient(params);
			}

			client.setHttpRequestRetryHandler(this);

			// 接收压缩响应
			if (config.isAcceptGzip()) {
				client.addRequestInterceptor(new HttpRequestInterceptor() {
					@Override
					public void process(final HttpRequest request, final HttpContext context) {
						// A header the caller already set is left alone, so gzip is only the
						// default.
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
					}
				});

				client.addResponseInterceptor(new HttpResponseInterceptor() {
					@Override
					public void process(final HttpResponse response, final HttpContext context) {
						final HttpEntity entity = response.getEntity();
						// 无响应体时(如204)没有可解压的内容
						if (entity == null) {
							return;
						}
						final Header encoding = entity.getContentEncoding();
						if (encoding != null) {
							// Content-Encoding may list several codings; the entity is wrapped
							// once if any of them is gzip, compared case-insensitively.
							for (HeaderElement element : encoding.getElements()) {
								if (element.getName().equalsIgnoreCase("gzip")) {
									response.setEntity(new GzipResponseEntity(response.getEntity()));
									return;
								}
							}
						}
					}
				});
			}

			if (config.getCookieStore() != null) {
				client.setCookieStore(config.getCookieStore());
			}

			// Reached only when every step above succeeded; if anything throws, the config stays
			// dirty and the next executeGet tries the build again.
			config.markClean();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * executionCount is the number of attempts made so far. With a retry count of 3, failures
	 * after attempts 1, 2 and 3 return true and the one after attempt 4 returns false, giving at
	 * most 3 retries; 0 disables retries.
	 */
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		if (config.getRetryCount() == 0) {
			return false;
		}
		if (executionCount <= config.getRetryCount()) {
			return true;
		}
		return false;
	}

	/**
	 * @param ignoreCert
	 *            是否忽略SSL证书验证(信任任何证书)
	 */
	public HttpHelper(boolean ignoreCert) {
		this.config = new HttpConfig();
		this.config.setTrustAllSsl(ignoreCert);
	}

	public HttpResponse executeGet(String url) {
		try {
			// The client is only created here, on demand, and reused until isDirty returns true
			// again.
			if (config.isDirty()) {
				initClient();
			}
			HttpGet req = new HttpGet(url);
			return client.execute(req);
		} catch (Throwable e) {
			// Any failure, including one rethrown from initClient, reaches the caller wrapped in
			// HttpException.
			throw new HttpException(e);
		}
	}

	// 不声明地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is erased, so the
		// throwable is thrown unchanged; the return type lets callers write throw rethrow(e) so
		// the compiler sees the branch end.
		throw (T) thrown;
	}

	class TrustAllSocketFactory extends SSLSocketFactory {

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TrustAllSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
				UnrecoverableKeyException {
			super(truststore);

			TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

	}

	class GzipResponseEntity extends HttpEntityWrapper {

		public GzipResponseEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() {
			try {
				final InputStream wrappedin = wrappedEntity.getContent();
				// The GZIPInputStream constructor reads the gzip header at once, so a body that is
				// not gzip fails here; each call wraps a fresh stream from the wrapped entity.
				final GZIPInputStream gzin = new GZIPInputStream(wrappedin);
				return gzin;
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1L;
		}
	}
}
