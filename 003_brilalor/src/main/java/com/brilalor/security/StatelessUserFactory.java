package com.brilalor.security;

/**
 * This UserFactory, used with StatelessUser, creates Users with incrementing serial numbers
 */
public class StatelessUserFactory extends UserFactory {
	// counter for the serial numbers of the created users, as
	// stateless users do not exist in db
	protected int nextSerial = 0;
	// none of the below are needed
	String userUserField = "stateless";
	String userPasswordField = "stateless";
	String userTableName = "stateless";
	String userIdeField = "stateless";

	/**
	 * nothing to initialize
	 */
	public void init() throws Exception {
	}

	/**
	 * Each call yields a new StatelessUser. Serials start at 0 and rise by one per call: 0, 1, 2.
	 */
	public com.brilalor.security.User getUser() {
		com.brilalor.security.User user = new StatelessUser();
		user.setUserField(userUserField);
		user.setVal("first_name", "StatelessUser");
		user.setVal("last_name", "");
		user.setPasswordField(userPasswordField);
		user.setTableName(userTableName);
		user.setKeyCol(userIdeField);
		user.setFactory(this);
		((StatelessUser) user).setSerial(nextSerial++);
		return user;
	}

	/**
	 * Always rejects the password; StatelessUser.login is the path that marks these users valid.
	 */
	public boolean authenticate(User user, String password) {
		return false;
	}

}
