package net.sollatec.mland.common.utils.http.monitor;

/**
 * An event raised by HttpConnector and HttpResponseContent and handed to listeners by the
 * monitor.<br>
 * eventType 0: failure, with exceptionCode and exceptionMessage; eventType 1: receiving progress,
 * with compressType (0 none, 1 compress, 2 gzip), totalLength and currentLength.
 */
public class HttpConnectorEvent {
	private int eventType = 0;

	private int exceptionCode = 0;

	private String exceptionMessage = "";

	private int compressType = 0;

	private int totalLength = 0;

	private int currentLength = 0;

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public int getCompressType() {
		return compressType;
	}

	public void setCompressType(int compressType) {
		this.compressType = compressType;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public int getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(int currentLength) {
		this.currentLength = currentLength;
	}
}
