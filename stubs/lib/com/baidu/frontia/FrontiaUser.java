// Plain stand-in for Baidu Frontia (not rebuilt): an authorized social account.
package com.baidu.frontia;

public class FrontiaUser {
	private final String id;
	private final String accessToken;
	private final long expiresIn;

	public FrontiaUser(String id, String accessToken, long expiresIn) {
		this.id = id;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public String getId() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
