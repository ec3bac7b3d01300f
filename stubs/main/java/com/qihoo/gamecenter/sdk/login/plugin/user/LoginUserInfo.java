/*
 * STAND-IN for the sign-in service (outside code, not part of this library). Nobody signs in here,
 * so there is no qid.
 */
package com.qihoo.gamecenter.sdk.login.plugin.user;

public class LoginUserInfo {

	/**
	 * @return the signed-in user's qid; always null, as nobody is signed in
	 */
	public static String getQid() {
		return null;
	}
}
