/*
 * Checked exception that carries an integer code with its message; the facade uses 0 for local
 * failures and the server's error code otherwise.
 */
package com.soldaria.caloriecounter.common.fatsecret;

/**
 * Exception for FatSecret request.
 */
public class FatSecretException extends Exception {
	private static final long serialVersionUID = 2401374305831517286L;

	protected int code;

	public FatSecretException(int code, String message) {
		super(message);
		this.code = code;
	}

	public FatSecretException(int code, String message, Throwable error) {
		super(message, error);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
