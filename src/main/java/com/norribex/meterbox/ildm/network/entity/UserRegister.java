/*
 * Carries a new account's name, password and email to UserManagerImpl.userRegister, which posts
 * them as the name, pass and email fields; a null field is left out of the request.
 */
package com.norribex.meterbox.ildm.network.entity;

/**
 * The fields of a new account sent to the server.
 */
public class UserRegister {
	private String userName;
	private String password;
	private String email;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
