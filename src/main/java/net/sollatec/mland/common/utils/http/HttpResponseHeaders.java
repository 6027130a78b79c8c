package net.sollatec.mland.common.utils.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>Title: HttpResponseHeaders</p>
 * <p>Description: HTTP응답헤더객체클래스</p>
 *
 */
public class HttpResponseHeaders {	
	
	/** HTTP응답메시지상태코드추출용변수*/
	private int	httpResponseCode                                            =0;	
	/** HTTP응답메시지유형추출용변수*/
	private String	httpResponseMessage                                     ="";	
	/** HTTP응답메시지헤더정보추출용객체*/
	private ArrayList httpResponseHeaders									=new ArrayList();	

	/**
	 * 01.기능      : HTTP헤더정보추가<br>       
	 * 02.처리개요  : 같은키(대소문자무시)가있으면값을변경하고없으면추가<br>	
	 */
	public void addHttpResponseHeader(final String key,final String value)
	{
		// A null or empty key is ignored.
		if(key == null || key.equals(""))
		{
			return;
		}
		
		boolean flag											=false;
		HttpResponseHeader tempResponseHeader                   =null;
		// The first case-insensitive match has its value replaced; otherwise the header is
		// appended. This method thus keeps one entry per key, but setHttpResponseHeaders appends
		// without this check, so repeated headers can coexist.
		for(Iterator iterator = httpResponseHeaders.iterator();iterator.hasNext();)
		{
			tempResponseHeader                                  = (HttpResponseHeader)iterator.next();
			if(tempResponseHeader!=null && tempResponseHeader.getKey()!=null && tempResponseHeader.getKey().compareToIgnoreCase(key)==0)
			{
				//update
				tempResponseHeader.setValue(value);
				flag											=true;				
				break;
			}
		}
			
		if(!flag)
		{	
			//create
			HttpResponseHeader responseHeader					= new HttpResponseHeader();
			responseHeader.setKey(key);						
			responseHeader.setValue(value);
			httpResponseHeaders.add(responseHeader);
		}
	}
	
	/**
	 * 01.기능      :HTTP헤더정보삭제<br>       
	 * 02.처리개요  :같은키(대소문자무시)를가진첫번째헤더삭제<br>	
	 */
	public void removeHttpResponseHeader(final String key)
	{
		HttpResponseHeader tempResponseHeader                   =null;
		for(Iterator iterator = httpResponseHeaders.iterator();iterator.hasNext();)
		{
			tempResponseHeader                                  = (HttpResponseHeader)iterator.next();
			// The break is required, since removing through the list and then calling
			// iterator.next() throws ConcurrentModificationException. Only the first match is
			// removed.
			if(tempResponseHeader!=null && tempResponseHeader.getKey()!=null && tempResponseHeader.getKey().compareToIgnoreCase(key)==0)
			{
				//delete
				httpResponseHeaders.remove(tempResponseHeader);
				break;
			}
		}
	}
	
	/**
	 * 01.기능      :HTTP헤더정보추가<br>       
	 * 02.처리개요  :HTTP헤더정보추가<br>	
	 */
	public void addHttpResponseHeader(HttpResponseHeader responseHeader)
	{
		if(responseHeader == null)
		{
			return;
		}
		
		addHttpResponseHeader(responseHeader.getKey(),responseHeader.getValue());
	}
	
	/**
	 * 01.기능      :HTTP헤더정보삭제<br>       
	 * 02.처리개요  :HTTP헤더정보삭제<br>	
	 */
	public void removeHttpResponseHeader(HttpResponseHeader responseHeader)
	{
		if(responseHeader == null)
		{
			return;
		}
		
		// Uses ArrayList.remove(Object), which matches by equals rather than by key.
		httpResponseHeaders.remove(responseHeader);
	}
		
	/**
	 * 01.기능 :Http Response Header 값들 리셋<br>       
	 * 02.처리개요 : ArrayList Clear<br>	
	 */
	public void resetHttpResponseHeader()
	{
		httpResponseHeaders.clear();
	}
	
	/**
	 * 01.기능 : HTTP 응답 상태코드를 가져온다.<br>       
	 * 02.처리개요 : HTTP 응답 상태코드를 가져온다.<br>	
	 */
	public void setHttpResponseCode(final HttpURLConnection httpURLConnection)
	{		
		if(httpURLConnection == null)
		{
			return;
		}
		
		try
		{
			httpResponseCode										= httpURLConnection.getResponseCode(); 
		}
		catch(IOException ioe)
		{
			// 0 marks an unknown status; getHttpResponseHeaders then omits the status line.
			httpResponseCode										= 0;
		}
	}
	
	/**
	 * 01.기능 : HTTP 응답 상태 메시지를 가져온다.<br>       
	 * 02.처리개요 : HTTP 응답 상태 메시지를 가져온다.<br>	
	 */
	public void setHttpResponseMessage(final HttpURLConnection httpURLConnection)
	{		
		if(httpURLConnection == null)
		{
			return;
		}
		
		try
		{
			httpResponseMessage 								= httpURLConnection.getResponseMessage(); 
		}
		catch(IOException ioe)
		{
			httpResponseMessage									= "";
		}
	}
		
	/**
	 * 01.기능 : HTTP응답헤더정보를저장한다.<br>       
	 * 02.처리개요 : 1번째헤더부터키나값이없을때까지HTTP응답메시지헤더정보객체생성및데이터설정<br>
	 */
	public void setHttpResponseHeaders(final HttpURLConnection httpURLConnection)
	{						
		//Header 값들을 순차적으로 가져오기 위한 변수
		int index=1; 
		
		//Header 가 몇개인지 모를때는 루프를 돌리면 안되고 String 값을 가져오고 
		//진짜로 없을때 빠져나가는 구조로만 해야함..
		//Loop 가 돌아가기 위해 필요한 Variable
		String key=null;
		if(httpURLConnection == null)
		{
			return;
		}

		if(httpResponseHeaders==null)
		{
			return;
		}
		
		// Index 0 is the status line, whose key is null in HttpURLConnection, so scanning starts
		// at 1. It ends at the first index where the key or value is null. Entries with an empty
		// key are skipped, but scanning continues past them.
		while(index>0)
		{
			String value=null;            //Value 값을 저장할 장소
			
			value = httpURLConnection.getHeaderField(index);
			key= httpURLConnection.getHeaderFieldKey(index);
			
			//Value 나 Key 값이 없으면 종료한다.
			if(value == null || key == null)
			{								
				return;
			}				
			else
			{						
				if(!key.equals(""))
				{						
					HttpResponseHeader responseHeader=new HttpResponseHeader();
					
					responseHeader.setKey(key);						
					responseHeader.setValue(value);
					httpResponseHeaders.add(responseHeader);										
				}
			}

			index++;						
		}
	}
		
	/**
	 * 01.기능 : HTTP응답헤더정보추출<br>       
	 * 02.처리개요 : HTTP응답헤더정보추출<br>	
	 */
	public String getHttpResponseHeaderValue(final String key)
	{
		// Returns "" rather than null when the key is empty or not found. The first
		// case-insensitive match with a non-null value wins.
		String buffer											= "";
		
		if(key == null || key.equals(""))
		{
			return buffer;
		}
			
		HttpResponseHeader responseHeader						= null;
		for(Iterator iterator = this.httpResponseHeaders.iterator();iterator.hasNext();)
		{
			responseHeader										= (HttpResponseHeader)iterator.next();
			if(responseHeader!=null && responseHeader.getKey()!=null && responseHeader.getValue()!=null && responseHeader.getKey().compareToIgnoreCase(key)==0)
			{
				buffer											= responseHeader.getValue();
				break;
			}
		}
		
		return buffer;
	}
	
	/**
	 * 01.기능: HTTP헤더정보제작<br>       
	 * 02.처리개요: HTTP헤더정보제작<br>	
	 */
	public String getHttpResponseHeaders(final String separator,final String delimiter)
	{		
		String buffer											= "";
		
		if(this.httpResponseCode != 0)
		{
			// Example: code 200, message "OK", separator ": ", delimiter "\n" and one header
			// Server=x give "HTTP/1.x   200   OK\nServer: x". Each header adds the delimiter
			// before itself.
			buffer												= buffer + "HTTP/1.x   "+this.httpResponseCode+"   "+this.httpResponseMessage;
		}
		
		if(this.httpResponseHeaders==null || this.httpResponseHeaders.isEmpty())
		{
			return buffer;
		}
			
		HttpResponseHeader responseHeader							= null;
		String key												= "";
		String value											= "";
		
		for(Iterator iterator = this.httpResponseHeaders.iterator();iterator.hasNext();)
		{
			responseHeader										= (HttpResponseHeader)iterator.next();
			// Entries with a null key, a null value or an empty key are left out.
			if(responseHeader != null && responseHeader.getKey() != null && responseHeader.getValue() != null && !responseHeader.getKey().equals(""))
			{
				key												= responseHeader.getKey();
				value											= responseHeader.getValue();

				if(!buffer.equals(""))
				{
					buffer										= buffer + delimiter;
				}

				buffer											= buffer + key + separator + value;
			}
		}
		 
		return buffer;
	}
	
	/**
	 * 01.기능: HTTP 응답 코드를 가져온다.<br>       
	 * 02.처리개요: HTTP 응답 코드를 가져온다.<br>	
	 */
	public int getHttpResponseCode()
	{
		return httpResponseCode;
	}
	
	/**
	 * 01.기능: HTTP 응답 헤더를 가져온다.<br>       
	 * 02.처리개요: HTTP 응답 헤더를 가져온다.<br>	
	 */
	public ArrayList getHttpResponseHeaders()
	{
		return httpResponseHeaders;
	}
		
	/**
	 * 01.기능: HTTP 서버 메시지를 가져온다.<br>       
	 * 02.처리개요: HTTP 서버 메시지를 가져온다.<br>	
	 */
	public String getHttpResponseMessage()
	{
		return httpResponseMessage;
	}
	
}
