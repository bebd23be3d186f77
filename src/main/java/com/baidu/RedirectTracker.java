package com.baidu;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class RedirectTracker implements RedirectHandler {
	ResumableResponseHandler listener;
	public void setListener(ResumableResponseHandler t) {
		listener = t;
	}
	public java.net.URI getLocationURI(HttpResponse response, HttpContext context) {
		// Assumes a Location header is present; the listener sees the raw value before it is
		// parsed as a URI.
		String location = response.getFirstHeader("Location").getValue();
		if(listener != null) listener.onMessage(location);
		return URI.create(location);
	}
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		int code = response.getStatusLine().getStatusCode();
		// Only 301, 302 and 303 are followed; other redirect codes are returned to the caller.
		return code == 301 || code == 302 || code == 303;
	}
}
