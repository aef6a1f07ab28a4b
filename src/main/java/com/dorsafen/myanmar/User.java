/*
 * Holds one member's account numbers and profile text in private fields with plain accessors. It
 * is Serializable, so a User can be passed whole as an Intent extra, as SignInActivity does.
 * Sign-in fills the account and profile fields from the JSON reply, while the adapter tests fill
 * name, cnin and the two time fields for list rows.
 */
package com.dorsafen.myanmar;

import java.io.Serializable;

/**
 * Serializable data holder for one member, as signed in, as listed or as an agenda session. Every
 * text field starts empty and the numbers start at -1 (active at 0), like Post.
 */
public class User implements Serializable {

	/**
	 * A User whose type was never set keeps -1, which MainFragment's check for 1 treats like any
	 * non-admin.
	 */
	private int userId = -1;
	private int userType = -1;
	private String userEmail = "";
	private String userName = "";
	/**
	 * SignInActivity treats 0 as awaiting approval, so an unset User reads as pending.
	 */
	private int active = 0;
	private String pic = "";
	private String gender = "";
	private String speciality = "";
	private String address = "";
	private String phone = "";
	private String intro = "";
	/**
	 * Filled from the JSON key "cnic" at sign-in. In the adapter tests its value decides the row
	 * layout: "2" hides an agenda row, and an empty value shows the workshop placeholder.
	 */
	private String cnin = "";
	private String pmdc = "";
	private String rating = "";
	private String dob = "";
	/**
	 * In agenda rows these carry start and end timestamps as yyyy-MM-dd HH:mm:ss text, which the
	 * adapter formats into a time range.
	 */
	private String mornAdd = "";
	private String evenAdd = "";
	private String subject = "";

	public int getUserId() {
		return userId;
	}
	public int getUserType() {
		return userType;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public String getUserName() {
		return userName;
	}
	public int getActive() {
		return active;
	}
	public String getPic() {
		return pic;
	}
	public String getGender() {
		return gender;
	}
	public String getSpeciality() {
		return speciality;
	}
	public String getAddress() {
		return address;
	}
	public String getPhone() {
		return phone;
	}
	public String getIntro() {
		return intro;
	}
	public String getCnin() {
		return cnin;
	}
	public String getPmdc() {
		return pmdc;
	}
	public String getMornAdd() {
		return mornAdd;
	}
	public String getEvenAdd() {
		return evenAdd;
	}
	public String getSubject() {
		return subject;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setCnin(String cnin) {
		this.cnin = cnin;
	}
	public void setPmdc(String pmdc) {
		this.pmdc = pmdc;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public void setMornAdd(String mornAdd) {
		this.mornAdd = mornAdd;
	}
	public void setEvenAdd(String evenAdd) {
		this.evenAdd = evenAdd;
	}

}
