/*
 * Holds the login session and user profile for the whole app in one static instance, reached
 * through getStatus or getLoginStatus, which return the same object. The profile getters and
 * setters read and write the fields of the held UserProfile. Every setter returns the static
 * instance, so calls can be chained.
 */
package com.bridelix.data;

import java.util.Date;

public class LoginStatus {

	private String account;
	private String session_id;
	private boolean logIn = false;
	private Date loginTime;
	
	/**
	 * reset and setUserProfile replace this object rather than clear it, so a reference taken
	 * earlier keeps the old data.
	 */
	UserProfile userProfile = new UserProfile();
	
	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	private static LoginStatus status = new LoginStatus();

	public static LoginStatus getStatus() {
		return status;
	}

	/**
	 * Swaps the shared instance; objects already obtained from getStatus are not updated.
	 */
	public static void setStatus(LoginStatus status) {
		LoginStatus.status = status;
	}

	public static LoginStatus getLoginStatus() {
		return status;
	}

	public String getAccount() {
		return account;
	}

	public LoginStatus setAccount(String sAccount) {
		this.account = sAccount;
		// Returns the static instance, not this, so a chain started on any other LoginStatus
		// carries on with the shared one.
		return status;
	}

	public boolean isLogIn() {
		return logIn;
	}

	public LoginStatus setLogIn(boolean logIn) {
		this.logIn = logIn;
		return status;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public LoginStatus setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
		return status;
	}

	public LoginStatus setSessionId(String sSessionId) {
		this.session_id = sSessionId;
		return status;
	}
	
	public String getSessionId(){
		return session_id;
	}

	public LoginStatus setBirthday(String sBirthday) {
		userProfile.birth_day = sBirthday;
		return status;
	}
	
	public String getBirthday(){
		return userProfile.birth_day;
	}
	
	public LoginStatus setGender(String sGender) {
		userProfile.gender = sGender;
		return status;
	}
	
	public String getGender(){
		return userProfile.gender;
	}
	
	public LoginStatus setEmail(String sEmail) {
		userProfile.email = sEmail;
		return status;
	}
	
	public String getEmail(){
		return userProfile.email;
	}

	/**
	 * Clears the login flag, the time, the session id and the profile, but keeps the account.
	 */
	public void reset() 
	{
		logIn = false;
		loginTime = null;
		session_id = null;
		userProfile = new UserProfile();
	}

	public LoginStatus setCity(String sCity) {
		userProfile.city = sCity;
		return status;
	}
	
	public String getCity(){
		return userProfile.city;
	}
	
	public LoginStatus setName(String sName) {
		userProfile.name = sName;
		return status;
	}
	
	public String getName(){
		return userProfile.name;
	}
	
	public LoginStatus setAvatar(String sAvatar) {
		userProfile.avatar = sAvatar;
		return status;
	}
	
	public String getAvatar(){
		return userProfile.avatar;
	}

	public LoginStatus setTelephone(String sTelephone) {
		userProfile.telephone = sTelephone;
		return status;
	}
	
	public String getTelephone(){
		return userProfile.telephone;
	}
}
