package com.baidu;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.ExecutionContext;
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
		URI uri = URI.create(location);
		if (!uri.isAbsolute()) {
			HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			URI base = URI.create(target.toURI()).resolve(request.getRequestLine().getUri());
			uri = base.resolve(uri);
		}
		return uri;
	}
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		int code = response.getStatusLine().getStatusCode();
		// Only 301, 302 and 303 are followed; other redirect codes are returned to the caller.
		return code == 301 || code == 302 || code == 303;
	}
}
