/*
 * Holds one account: identity, login details, body figures, status fields and audit stamps.
 * RspLoginUserEntity returns it after a login, and its fields match the columns of the user table,
 * with userName kept in column name. Every value except the upload flag is a String, including the
 * creation and update times that the settings beans keep as Date.
 */
package com.melvetia.bean;

public class User {

	/**
	 * Primary key of the user table; userId is a separate column, user_id.
	 */
	private String id;
	private String userId;
	private String userName;
	/**
	 * Password and token are plain String fields, matching TEXT columns of the same names.
	 */
	private String password;
	private String mobile;
	private String email;
	private String ageRange;
	/**
	 * Weight and height are text here, as in FriendInfo, so numeric use needs parsing.
	 */
	private String weight;
	private String height;
	private String sex;
	private String logo;
	/**
	 * Stored in column stepdistance; data_statistical also keeps a step_distance text in each row.
	 */
	private String stepDistance;
	private String status;
	private String level;
	private String deviceId;
	private String token;
	private String remark;
	private String createUser;
	/**
	 * Text stamps, unlike the Date fields of the settings beans; the table columns create_time and
	 * last_update_time are TEXT too.
	 */
	private String createTime;
	private String lastUpdateUser;
	private String lastUpdateTime;
	/**
	 * A boolean here, while the user table keeps is_upload as an INTEGER that defaults to 0.
	 */
	private boolean upload;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAgeRange() {
		return ageRange;
	}

	public void setAgeRange(String ageRange) {
		this.ageRange = ageRange;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getStepDistance() {
		return stepDistance;
	}

	public void setStepDistance(String stepDistance) {
		this.stepDistance = stepDistance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastUpdateUser() {
		return lastUpdateUser;
	}

	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * The is-prefix getter makes bean tools see this property as upload.
	 */
	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}
}
