package com.dorsafen.myanmar;

/**
 * One list entry of the textbook and prepare lists: a name and the URL it opens.
 */
public class Pdf {

	/**
	 * Both fields start empty, so the getters never return null unless a setter was given null.
	 */
	private String fileName = "";
	private String fileURL = "";

	public String getFileName() {
		return fileName;
	}
	public String getFileURL() {
		return fileURL;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

}
