/*
 * Serializable holder for one post's fields: its id, title and content, up to four picture values,
 * and the author's name, picture, speciality and id. It also holds a date, a comment count and a
 * category, with a getter and setter for each. Every String field starts as an empty string and
 * the author id starts at -1. A getter therefore returns null only after a setter has stored null.
 * The comment count and the date are kept as plain strings.
 */
package com.dorsafen.myanmar;

import java.io.Serializable;

/**
 * Being Serializable lets a whole Post be placed in a Bundle or Intent extra.
 */
public class Post implements Serializable {

	private String postId = "";
	private String postTitle = "";
	private String postContent = "";
	/**
	 * Four fixed picture slots, A to D, each read and set on its own.
	 */
	private String postPicA = "";
	private String postPicB = "";
	private String postPicC = "";
	private String postPicD = "";
	private String postByName = "";
	private String postByPic = "";
	private String postDate = "";
	private String postBySpeciality = "";
	private String postCommentCount = "";
	/**
	 * The only numeric field; -1 is its value until setPostById is called.
	 */
	private int postById = -1;
	/**
	 * The one field named with an underscore; its accessors keep that spelling.
	 */
	private String post_category = "";
	
	
	public int getPostById() {
		return postById;
	}
	public String getPostByName() {
		return postByName;
	}
	public String getPostByPic() {
		return postByPic;
	}
	public String getPostBySpeciality() {
		return postBySpeciality;
	}
	public String getPostCommentCount() {
		return postCommentCount;
	}
	public String getPostContent() {
		return postContent;
	}
	public String getPostDate() {
		return postDate;
	}
	public String getPostId() {
		return postId;
	}
	public String getPostPicA() {
		return postPicA;
	}
	public String getPostPicB() {
		return postPicB;
	}
	public String getPostPicC() {
		return postPicC;
	}
	public String getPostPicD() {
		return postPicD;
	}
	public String getPostTitle() {
		return postTitle;
	}
	
	
	public String getPost_category() {
		return post_category;
	}
	public void setPostById(int postById) {
		this.postById = postById;
	}
	public void setPostByName(String postByName) {
		this.postByName = postByName;
	}
	public void setPostByPic(String postByPic) {
		this.postByPic = postByPic;
	}
	public void setPostBySpeciality(String postBySpeciality) {
		this.postBySpeciality = postBySpeciality;
	}
	public void setPostCommentCount(String postCommentCount) {
		this.postCommentCount = postCommentCount;
	}
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}
	public void setPostPicA(String postPicA) {
		this.postPicA = postPicA;
	}
	public void setPostPicB(String postPicB) {
		this.postPicB = postPicB;
	}
	public void setPostPicC(String postPicC) {
		this.postPicC = postPicC;
	}
	public void setPostPicD(String postPicD) {
		this.postPicD = postPicD;
	}
	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
	
	
	public void setPost_category(String post_category) {
		this.post_category = post_category;
	}
	

}
