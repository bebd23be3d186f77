package com.baidu.location;

import java.security.MessageDigest;

/**
 * Signs a location query: the query is followed by "&sign=" and the MD5 hex of the query, so a
 * receiver can tell a whole request from a damaged one.
 */
final class RequestSigner {
	private RequestSigner() {
	}

	static String sign(String query) {
		// 6 characters for "&sign=" plus 32 hex digits of an MD5 digest give 38.
		StringBuilder signed = new StringBuilder(query.length() + 38);
		signed.append(query).append("&sign=");
		try {
			// The digest is over the UTF-8 bytes, so the same query always gives the same
			// signature.
			byte[] digest = MessageDigest.getInstance("MD5").digest(query.getBytes("UTF-8"));
			for (byte b : digest) {
				// Two lowercase hex digits per byte, high nibble first. The mask drops sign
				// extension: byte -1 gives "ff".
				signed.append(Character.forDigit((b >> 4) & 15, 16));
				signed.append(Character.forDigit(b & 15, 16));
			}
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android
			throw new IllegalStateException(e);
		}
		return signed.toString();
	}
}
