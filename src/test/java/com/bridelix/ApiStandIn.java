package com.bridelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridelix.data.LoginStatus;
import com.bridelix.utils.Consts;

import example.travel.TravelApiServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the travel API stand-in, the proxy setting that points the app at it, waiting for replies. */
public final class ApiStandIn {

	private static TravelApiServer server;
	/**
	 * Runs start at different numbers in steps of 100: a remainder of 123456 starts the count at
	 * 13912345600.
	 */
	private static final AtomicLong phones = new AtomicLong(13900000000L + (System.nanoTime() % 1000000) * 100);

	/** Starts the stand-in once, points GlobalParams at it, trusts its certificate and logs out. */
	public static TravelApiServer start() throws Exception {
		if (server == null) {
			server = TravelApiServer.start();
		}
		// Set before any https connection, since the default SSL context reads these properties
		// once.
		System.setProperty("javax.net.ssl.trustStore", TravelApiServer.trustStore());
		System.setProperty("javax.net.ssl.trustStorePassword", TravelApiServer.STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		GlobalParams.PROXY_IP = "127.0.0.1";
		GlobalParams.PROXY_PORT = server.port();
		// A fresh LoginStatus, so each test starts logged out.
		LoginStatus.setStatus(new LoginStatus());
		return server;
	}

	/** Runs the main looper until the condition holds, for ten seconds at the most. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// HTTP callbacks and ImageLoader results run as main-looper work, so they only happen
			// while the looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives background threads time to post their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// fail throws an AssertionError, ending the test.
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for a while, for replies that change nothing on screen. */
	public static void settle() {
		// Always runs the full half second, whether or not anything arrives.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A phone number that no test has registered yet. */
	public static String newPhone() {
		return String.valueOf(phones.incrementAndGet());
	}

	/** Registers a new account on the stand-in and logs the app in as it, as RegisterActivity does. */
	public static String registerAndLogIn() throws IOException {
		String phone = newPhone();
		String body = post("/user/register", "account=" + phone + "&password=secret1");
		// If the reply has no session_id, or spans lines, the regex fails to match and the whole
		// body comes back unchanged.
		String session = body.replaceAll(".*\"session_id\":\"(\\w+)\".*", "$1");
		LoginStatus.getLoginStatus().setAccount(phone).setSessionId(session).setTelephone(phone).setLogIn(true);
		return phone;
	}

	/** A request to the stand-in as another client would send it, over https through the proxy. */
	public static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(Consts.DOMAN + path)
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
		c.setDoOutput(true);
		// The request body is closed before the reply is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
