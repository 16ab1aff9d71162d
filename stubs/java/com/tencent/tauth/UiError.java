/*
 * Stand-in for UiError (com.tencent.tauth, from the outside QQ SDK that no registry serves),
 * written from this app's calls: why a QQ request failed.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
