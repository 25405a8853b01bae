/*
 * Describes one friend of the signed-in account: contact details, body figures, avatar and step
 * records, all held as strings. Its fields match the columns of the friends table, and PageModel
 * returns lists of it in the replies FriendInfoData and FriendRequestData. Being Serializable lets
 * a whole entry pass through Java serialization in one piece.
 */
package com.melvetia.bean;

import java.io.Serializable;

public class FriendInfo implements Serializable {

	private String id;
	/**
	 * Stored in column fgroup of the friends table.
	 */
	private String friendGroup;
	private String friendName;
	private String friendEmail;
	private String friendMobile;
	private String friendSex;
	/**
	 * Weight, height and the step figures below are text, matching the TEXT columns, so they need
	 * parsing before any arithmetic.
	 */
	private String friendWeight;
	private String friendHeight;
	private String friendAgeRange;
	private String friendLogo;
	/**
	 * Separate from myUserId: this one matches column user_id, and myUserId matches my_user_id.
	 */
	private String userId;
	private String totalStep;
	private String maxStep;
	/**
	 * A date kept as text, stored in column maxstep_date.
	 */
	private String maxStepDate;
	private String myUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFriendGroup() {
		return friendGroup;
	}

	public void setFriendGroup(String friendGroup) {
		this.friendGroup = friendGroup;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendEmail() {
		return friendEmail;
	}

	public void setFriendEmail(String friendEmail) {
		this.friendEmail = friendEmail;
	}

	public String getFriendMobile() {
		return friendMobile;
	}

	public void setFriendMobile(String friendMobile) {
		this.friendMobile = friendMobile;
	}

	public String getFriendSex() {
		return friendSex;
	}

	public void setFriendSex(String friendSex) {
		this.friendSex = friendSex;
	}

	public String getFriendWeight() {
		return friendWeight;
	}

	public void setFriendWeight(String friendWeight) {
		this.friendWeight = friendWeight;
	}

	public String getFriendHeight() {
		return friendHeight;
	}

	public void setFriendHeight(String friendHeight) {
		this.friendHeight = friendHeight;
	}

	public String getFriendAgeRange() {
		return friendAgeRange;
	}

	public void setFriendAgeRange(String friendAgeRange) {
		this.friendAgeRange = friendAgeRange;
	}

	public String getFriendLogo() {
		return friendLogo;
	}

	public void setFriendLogo(String friendLogo) {
		this.friendLogo = friendLogo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(String totalStep) {
		this.totalStep = totalStep;
	}

	public String getMaxStep() {
		return maxStep;
	}

	public void setMaxStep(String maxStep) {
		this.maxStep = maxStep;
	}

	public String getMaxStepDate() {
		return maxStepDate;
	}

	public void setMaxStepDate(String maxStepDate) {
		this.maxStepDate = maxStepDate;
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}
}
