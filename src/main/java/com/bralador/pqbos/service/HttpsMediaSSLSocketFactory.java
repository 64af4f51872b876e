/*
 * Supplies an Apache HttpClient SSL socket factory whose sockets come from a TLS SSLContext set up
 * with the platform's default key and trust managers. getFixedSocketFactory builds it over an
 * empty keystore with browser-compatible hostname checking, and falls back to Apache's default
 * factory on any failure. fixHttpsURLConnection can also make the same context the default for
 * HttpsURLConnection. The static keystore helpers report errors by printing them, then return null
 * or a store that may lack its entry.
 */
package com.bralador.pqbos.service;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsMediaSSLSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {
	/**
	 * The context is created in the field initializer, so every constructor must declare
	 * NoSuchAlgorithmException; the constructor body then initialises it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public HttpsMediaSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		
		// The server's certificate is checked against the platform's trusted ones.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Wraps an already connected socket in a TLS layer from sslContext for the given host and
		// port, and closes the inner socket along with it when autoClose is true.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
    
    @Override
    public Socket createSocket() throws IOException {
    	return sslContext.getSocketFactory().createSocket();
    }
    
    public void fixHttpsURLConnection() {
    	// This changes a process-wide default, so every HttpsURLConnection created afterwards uses
    	// this context's sockets unless it is given its own factory.
    	HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
 
	// Builds a keystore holding the given CA certificate.
	public static KeyStore getKeystoreOfCA(InputStream cert) {
		CertificateFactory cf = null;
		Certificate ca = null;
		BufferedInputStream bis = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
			bis = new BufferedInputStream(cert);
			try {
				ca = cf.generateCertificate(bis);
			} catch (CertificateException e) {
				e.printStackTrace();
			}
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered wrapper also closes the caller's stream.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Create a KeyStore containing our trusted CAs
		KeyStore keyStore = null;
		String keyStoreType = KeyStore.getDefaultType();
		try {
			keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			// If parsing failed, ca is still null here. Any exception from this block is printed,
			// and the store is returned anyway, possibly null or without the entry.
			keyStore.setCertificateEntry("ca", ca);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return keyStore;
	}

	// Creates an empty keystore of the default type.
	public static KeyStore getKeystore() {
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return ks;
	}

	public static org.apache.http.conn.ssl.SSLSocketFactory getFixedSocketFactory() {
		org.apache.http.conn.ssl.SSLSocketFactory socketFactory;
		try {			
			socketFactory = new HttpsMediaSSLSocketFactory(getKeystore());
			socketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure while building the custom factory or setting its verifier falls back to
			// Apache's default factory, so the result is not null.
			socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		}

		return socketFactory;
	}
	
}
