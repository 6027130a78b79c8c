/*
 * Wraps java.util.regex searches that are all case-insensitive and use find, so a pattern may
 * match anywhere in the text. Each method first settles null and empty inputs itself. It then
 * compiles the pattern anew on every call and reports whether it matches, how many times, or the
 * text of its capture groups.
 */
package net.sollatec.mland.common.utils.regex;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	/**
	 * Null on either side counts as a match, and so do two empty strings; exactly one empty string
	 * never matches.
	 */
	public boolean IsMatch(String TargetString, String PatternString) {
		boolean flag = false;

		if (TargetString == null || PatternString == null) {
			return true;
		} else if (!TargetString.equals("") && !PatternString.equals("")) {
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(TargetString);
			flag = matcher.find();
			return flag;
		} else if (TargetString.equals("") && PatternString.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Joins every capture group of every match with newlines; for (a)(b) on ABab the result is A,
	 * B, a, b on four lines. A pattern without groups yields an empty string.
	 */
	public String MatchResult(String TargetString, String PatternString) {
		String buffer = "";

		if (TargetString == null || PatternString == null) {
			return null;
		} else if(TargetString.equals("") && !PatternString.equals("")) {
			return "";
		} else if(!TargetString.equals("") && PatternString.equals("")) {
			return TargetString;
		} else {
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(TargetString);
			while(matcher.find()){
				for(int i=1;i<=matcher.groupCount();i++)
				{
					// The separator is skipped while the buffer is still empty, so the result
					// never starts with a newline.
					if(!buffer.equals(""))
						buffer+="\n";
					buffer += matcher.group(i);
				}
			}
			return buffer;
		}
	}
	
	/**
	 * Counts non-overlapping matches. When both strings are empty, the empty pattern still runs
	 * and matches once, so the count is 1.
	 */
	public int GetMatchCount(String TargetString, String PatternString) {
		if (TargetString == null || PatternString == null) {
			return 0;
		} else if(TargetString.equals("") && !PatternString.equals("")) {
			return 0;
		} else if(!TargetString.equals("") && PatternString.equals("")) {
			return 0;
		} else {
			int count = 0;
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);

			Matcher matcher = pattern.matcher(TargetString);
			while (matcher.find()) {
				count++;
			}

			return count;
		}
	}
	
	/**
	 * Gives the same result as MatchResult for every input.
	 */
	public String AnalysResult(String TargetString, String PatternString) {
		String buffer = "";

		if (TargetString == null || PatternString == null) {
			return null;
		} else if(TargetString.equals("") && !PatternString.equals("")) {
			return "";
		} else if(!TargetString.equals("") && PatternString.equals("")) {
			return TargetString;
		} else {
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(TargetString);
			while(matcher.find()){
				for(int i=1;i<=matcher.groupCount();i++)
				{
					if(!buffer.equals(""))
						buffer+="\n";
					buffer += matcher.group(i);
				}
			}
			return buffer;
		}
	}
	
	/**
	 * Follows the same counting rules as GetMatchCount.
	 */
	public int GetAnalysCount(String TargetString, String PatternString) {
		if (TargetString == null || PatternString == null) {
			return 0;
		} else if(TargetString.equals("") && !PatternString.equals("")) {
			return 0;
		} else if(!TargetString.equals("") && PatternString.equals("")) {
			return 0;
		} else {
			int count = 0;
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);
	
			Matcher matcher = pattern.matcher(TargetString);
			while (matcher.find()) {
				count++;
			}
	
			return count;
		}
	}

	/**
	 * Lists capture groups in match order. A non-empty target with an empty pattern yields a
	 * one-element list holding the target, and two empty strings yield an empty list.
	 */
	public ArrayList<String> getMatchResult(String TargetString, String PatternString) {
		if (TargetString == null || PatternString == null) {
			return null;
		} else if(TargetString.equals("") && !PatternString.equals("")) {
			return null;
		} else {
			ArrayList<String> resultList = new ArrayList<String>();
			if(!TargetString.equals("") && PatternString.equals("")) {
				resultList.add(TargetString);
				return resultList;
			}
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(TargetString);
			while(matcher.find()){
				for(int i=1;i<=matcher.groupCount();i++)
				{
					resultList.add(matcher.group(i));
				}
			}
			return resultList;
		}
	}
	/**
	 * Returns group 1 of the first match, or null when nothing matches. group(1) throws
	 * IndexOutOfBoundsException when the pattern has no capture group, which includes the case of
	 * two empty strings.
	 */
	public String getFirstMatchResult(String TargetString, String PatternString) {
		if (TargetString == null || PatternString == null) {
			return null;
		} else if(TargetString.equals("") && !PatternString.equals("")) {
			return null;
		} else if(!TargetString.equals("") && PatternString.equals("")) {
			return TargetString;
		} else {
			Pattern pattern = Pattern.compile(PatternString,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(TargetString);
			if(matcher.find())
			{
				return matcher.group(1);
			}
			return null;
		}
	}	
}
