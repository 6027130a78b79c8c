/*
 * Describes one file to send: the form input name, the file name and the raw content bytes.
 */
package net.sollatec.mland.common.utils.http;

public class HttpRequestUploadFile {
	private String inputName = "";

	private String fileName = "";

	private byte[] fileBytes = null;

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
	
	/**
	 * All three parts must be present and non-empty, so a zero-length file fails, just as a
	 * missing name does.
	 */
	public boolean validate(){
		if (this.inputName == null || this.inputName.equals("")){
			return false;
		}
		
		if (this.fileName == null || this.fileName.equals("")){
			return false;
		}
		
		if (this.fileBytes == null || this.fileBytes.length <= 0){
			return false;
		}
		
		return true;
	}
}
