// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (the SDK cannot be had here): the account a
// platform holds after sign-in (user id, token, name, gender).
package cn.sharesdk.framework;

public class PlatformDb {

	String userId, token, userName, userGender;

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserGender() {
		return userGender;
	}
}
