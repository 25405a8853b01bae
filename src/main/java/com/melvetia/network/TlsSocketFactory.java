/*
 * Supplies TLS sockets to the Apache HttpClient scheme registry, where HttpUtils registers it for
 * port 443. Both the direct path (connectSocket) and the layered path (createSocket over an
 * existing socket) take sockets from one SSLContext created lazily per instance, and both check
 * the server's hostname before handing the socket back.
 */
package com.melvetia.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Processes requests over https
 */
public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {
	private SSLContext sslContext = null;

	private static SSLContext createTrustAllContext() throws IOException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			// Null key managers, trust managers and random source make the context use the
			// installed providers' defaults; any failure is rethrown as an IOException carrying
			// only the message.
			sslContext.init(null, (TrustManager[]) null, null);
			return sslContext;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createTrustAllContext();
		}
		return sslContext;
	}

	/**
	 * Applies HttpClient's browser-compatible hostname rules; on a mismatch the socket is closed
	 * before the exception is rethrown, so the caller never gets it back open.
	 */
	private static void verifyHostname(SSLSocket socket, String host) throws IOException {
		try {
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, socket);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
	}

	@Override
	@SuppressWarnings("resource")
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// Both timeouts come from the caller's HttpParams, 3000 ms each for HttpUtils' shared
		// client.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		// Binds only when a local address or a positive local port was requested; a negative port
		// becomes 0 so the system picks one.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}

		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		Socket socket = getSslContext().getSocketFactory().createSocket();

		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket sslSocket = getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		verifyHostname((SSLSocket) sslSocket, host);

		return sslSocket;
	}

	/**
	 * Every TlsSocketFactory equals every other, and hashCode matches that by returning the
	 * class's hash.
	 */
	@Override
	public boolean equals(Object obj) {
		return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket socket) {
		return true;
	}
}
