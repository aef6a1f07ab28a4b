/*
 * Carries one news item as five strings; Serializable, so a whole item can go into a fragment's
 * argument Bundle and be read back with getSerializable.
 */
package com.dorsafen.myanmar;

import java.io.Serializable;

/**
 * Serializable data holder for one news item, handed from NewsListFragment to NewsFragment.
 */
public class News implements Serializable {

	/**
	 * Every field starts empty, so an unset field reads as empty text rather than null.
	 */
	private String newsId = "";
	private String newsTitle = "";
	private String newsContent = "";
	private String newsPic = "";
	private String newsDate = "";

	public String getNewsTitle() {
		return newsTitle;
	}
	public String getNewsContent() {
		return newsContent;
	}
	public String getNewsPic() {
		return newsPic;
	}
	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
	public void setNewsPic(String newsPic) {
		this.newsPic = newsPic;
	}
	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

}
