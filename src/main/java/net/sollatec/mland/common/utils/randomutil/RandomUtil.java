/*
 * Builds numeric strings from the current time followed by a zero-padded random suffix, or returns
 * the random suffix alone. One Random is created per instance and is shared by both string
 * methods.
 */
package net.sollatec.mland.common.utils.randomutil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RandomUtil {
	
	private Random random = new Random();
	
	/**
	 * The stamp always uses the 14-digit pattern yyyyMMddHHmmss with 9999, giving 18 digits, which
	 * fits in a long. If parsing fails, the trace is printed and 0 is returned.
	 */
	public long getTimeSequence(int maxNumber){
		String timeStamp = getTimeStamp("yyyyMMddHHmmss",9999);
		if(null == timeStamp || timeStamp.equals(""))
		{
			return 0;
		}
		long timeSequence = 0;
		try {
			timeSequence = Long.parseLong(timeStamp);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return timeSequence;
	}

	public String getTimeStamp(String timeFormat, int maxNumber) {
		if(timeFormat == null || timeFormat.equals(""))
		{
			timeFormat = "yyyyMMddHHmmss";
		}
		// maxNumber is clamped to 0..99999999, so the pad width is 1 to 8 digits.
		if(maxNumber < 0)
			maxNumber = 0;
		if(maxNumber > 99999999)
			maxNumber = 99999999;
		// zero-padding pattern as wide as maxNumber
		String pattern = ""+maxNumber;
		String temp = "";
		for(int i=0;i<pattern.length();i++)
		{
			temp += "0";
		}
		pattern = temp;
		SimpleDateFormat dateFm = new SimpleDateFormat(timeFormat);
		String dateTime = dateFm.format(new Date());
		String randomString = "";
		if (this.random != null) {
			DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance();
			numberFormat.applyPattern(pattern);
			// nextInt excludes its bound, so with 9999 the suffix runs from 0000 to 9998; for
			// example, 42 becomes 0042.
			randomString = numberFormat.format(this.random.nextInt(maxNumber));
		}
		dateTime = dateTime + randomString;
		return dateTime;
	}
	
	public String getRandomNumber(int maxNumber)
	{
		if(maxNumber < 0)
			maxNumber = 0;
		if(maxNumber > 99999999)
			maxNumber = 99999999;
		String pattern = ""+maxNumber;
		String temp = "";
		for(int i=0;i<pattern.length();i++)
		{
			temp += "0";
		}
		pattern = temp;
		String randomString = "";
		if (this.random != null) {
			DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance();
			numberFormat.applyPattern(pattern);
			// Uses the same padding as getTimeStamp: 500 gives the pattern 000, so 7 prints as
			// 007.
			randomString = numberFormat.format(this.random.nextInt(maxNumber));
		}
		return randomString;
	}
	
	public static void main(String[] args) 
	{
		RandomUtil randomUtil = new RandomUtil();
		System.out.println("Time sequence : " + randomUtil.getTimeSequence(0));
	}
}
