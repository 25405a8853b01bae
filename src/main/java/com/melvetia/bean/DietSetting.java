/*
 * Holds one diet setting of a user: a text value with its setup time and type, creation and last
 * update times, and an upload flag. The fields line up with the columns of the diet_setting table
 * in DatabaseHelper, where the owner is user_id and the upload flag defaults to 0.
 */
package com.melvetia.bean;

import java.util.Date;

public class DietSetting {

	private String id;
	private String userId;
	private String value;
	private Date setupTime;
	private String type;
	private Date createTime;
	private Date lastUpdateTime;
	/**
	 * An int rather than a boolean, matching the INTEGER is_upload column.
	 */
	private int isUpload;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(Date setupTime) {
		this.setupTime = setupTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
}
