/*
 * Collects upload files in the order they are added.
 */
package net.sollatec.mland.common.utils.http;

import java.util.ArrayList;

public class HttpRequestUploadFiles {
	private ArrayList<HttpRequestUploadFile> uploadFileList = new ArrayList<HttpRequestUploadFile>();

	/**
	 * Passes only when every entry validates, so an empty list passes; it stops at the first
	 * invalid entry.
	 */
	public boolean validate() {
		for (int i = 0; i < uploadFileList.size(); i++) {
			if (!uploadFileList.get(i).validate()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<HttpRequestUploadFile> getUploadFileList() {
		return uploadFileList;
	}

	public void setUploadFileList(ArrayList<HttpRequestUploadFile> uploadFileList) {
		this.uploadFileList = uploadFileList;
	}
	
	public void addUploadFile(HttpRequestUploadFile uploadFile){
		if (uploadFile != null){
			this.uploadFileList.add(uploadFile);
		}
	}
}
