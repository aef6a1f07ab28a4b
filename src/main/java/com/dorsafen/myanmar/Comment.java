/*
 * Plain holder for one discussion comment; CommentsDataAdapter reads its name, picture, date,
 * content and type.
 */
package com.dorsafen.myanmar;

/**
 * Data holder for one comment of a discussion. Type 0 is a text comment; type 1 is a file, whose
 * content is the file's URL.
 */
public class Comment {

	/**
	 * String fields start empty rather than null, so a comment with unset fields still displays as
	 * blank text.
	 */
	private String commentId = "";
	private String commentContent = "";
	private String commentByName = "";
	private String commentByPic = "";
	private String commentDate = "";
	private String commentBYSpecialty = "";
	/**
	 * 0 until set, so an unset comment shows as text.
	 */
	private int commentType = 0;
	/**
	 * -1 until setCommentByID is called.
	 */
	private int commentByID = -1;

	public String getCommentContent() {
		return commentContent;
	}
	public String getCommentByName() {
		return commentByName;
	}
	public String getCommentByPic() {
		return commentByPic;
	}
	public String getCommentDate() {
		return commentDate;
	}
	/**
	 * CommentsDataAdapter treats only 1 as a file; any other value is shown as text.
	 */
	public int getCommentType() {
		return commentType;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public void setCommentByName(String commentByName) {
		this.commentByName = commentByName;
	}
	public void setCommentByPic(String commentByPic) {
		this.commentByPic = commentByPic;
	}
	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}
	public void setCommentBYSpecialty(String commentBYSpecialty) {
		this.commentBYSpecialty = commentBYSpecialty;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
	public void setCommentByID(int commentByID) {
		this.commentByID = commentByID;
	}

}
