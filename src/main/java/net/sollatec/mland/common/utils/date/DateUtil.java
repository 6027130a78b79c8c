package net.sollatec.mland.common.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sollatec.mland.common.utils.randomutil.RandomUtil;

/**
 * Date formatting and date-time stamps.
 */
public class DateUtil {
	
	private RandomUtil randomUtil = new RandomUtil();
	
	/**
	 * Formats the date with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd hh:mm:ss".
	 */
	public String getDateString(Date date,String format){
		return new SimpleDateFormat(format).format(date);
	}
	
	/**
	 * A date-time followed by a random number below maxNumber, zero-padded to its width, e.g.
	 * "201201311045300042" for 9999.
	 */
	public String getRandomDateTimeStamp(int maxNumber){
		return randomUtil.getTimeStamp("", maxNumber);
	}
}
