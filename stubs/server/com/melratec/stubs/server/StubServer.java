package com.melratec.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside services the app calls: one process serving HTTPS on 127.0.0.1:443 and
 * plain HTTP on :80, sending each request to the service its Host header names (the league service
 * on scores.example and league-api.example, Twitter on api.twitter.com, Facebook on
 * graph.facebook.com). stubs/hosts points those names at this machine. The tests share one
 * instance through {@link #shared()}; {@link #main} runs it on its own.
 */
public class StubServer {
	private static StubServer shared;

	public final LeagueStub league = new LeagueStub();
	public final TwitterStub twitter = new TwitterStub(league);
	public final FacebookStub facebook = new FacebookStub();

	private HttpsServer https;
	private HttpServer http;

	public static synchronized StubServer shared() throws Exception {
		if (shared == null) {
			shared = new StubServer();
			shared.start(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		new StubServer().start(args.length > 0 ? args[0] : "target/stub-keystore.p12");
		System.out.println("Stub services listening on 127.0.0.1:443 (HTTPS) and :80 (HTTP)");
	}

	void start(String keystore) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::dispatch);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Http http = new Http(exchange);
		try {
			String host = http.host();
			if (host.equals("api.twitter.com")) {
				twitter.handle(http);
			} else if (host.equals("graph.facebook.com")) {
				facebook.handle(http);
			} else {
				league.handle(http);
			}
		} catch (Http.Status status) {
			http.send(status.code, "text/plain", status.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			http.send(500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}
}
