package com.soldaria.caloriecounter.common.fatsecret;

/**
 * Token and secret of a FatSecret profile, as profile.create answers them.
 */
public class FatSecretAuth {
	private final String token;
	private final String secret;

	public FatSecretAuth(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
