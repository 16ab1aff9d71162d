/*
 * Stand-in for IUiListener (com.tencent.tauth, from the outside QQ SDK that no registry serves),
 * written from this app's calls: how a QQ request ends.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
