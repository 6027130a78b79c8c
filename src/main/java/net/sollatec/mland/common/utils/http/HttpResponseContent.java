/*
 * Reads the body of a response from an HttpURLConnection into raw bytes and, for most content
 * types, a decoded string, using an HttpResponseHeaders object for Content-Type and
 * Content-Encoding. setHttpResponseContent first works out the charset (utf-8 when none is given),
 * a short subtype such as html or xml, and the compression, then takes one of five paths. Gzip and
 * compress bodies are gathered by polling available(), then inflated and decoded; html goes to a
 * DomFragmentHtmlParser, which yields the string and a skeleton; xml is copied into an array of
 * the declared length; any other type keeps only the raw bytes. The gzip, compress and plain paths
 * report progress to an optional HttpConnectorMonitor while it is running. The getters return the
 * field defaults until setHttpResponseContent has run, and an exception inside it leaves the
 * string content empty.
 */
package net.sollatec.mland.common.utils.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEvent;
import net.sollatec.mland.common.utils.http.monitor.HttpConnectorMonitor;

/**
 * <p>Title: HttpResponseContent</p>
 * <p>Description: HTTP응답메시지내용객체클래스</p>
 *
 */
public class HttpResponseContent {

	/**
	 * Upper bound in bytes for the body. It replaces a negative (unknown) or larger
	 * Content-Length, and it caps the inflated size of gzip and compress bodies.
	 */
	private static final int MAX_CONTENT_LENGTH	= 65535000;
	/**
	 * Consecutive idle polls allowed before reading stops. The gzip, compress and plain loops
	 * read the next byte at an idle poll instead, so they stop at the end of the stream, or when
	 * that read times out.
	 */
	private static final int MAX_WAIT_READ_TIMES	= 300;
	/**
	 * Base wait in milliseconds. The gzip, compress and plain loops use one fifth of it (1000 *
	 * 1/5 = 200 ms). The xml loop waits this value times the retry count.
	 */
	private static final long WAIT_READ_TIMEOUT	= 1000;
	
	/**
	 * After setHttpResponseContent runs, this holds the inflated bytes for gzip and compress, the
	 * array of contentLength bytes for xml, and the received bytes for other plain types. For html
	 * it stays the zero-filled array allocated before the branches.
	 */
	private byte[] httpResponseByteContent                      =  null;
	/**
	 * Stays "" on the plain non-html, non-xml path, because that path builds no string.
	 */
	private String httpResponseStringContent                    =  "";
	
	/**
	 * Charset name used to decode the body, taken from Content-Type or set to utf-8.
	 */
	private String contentEncoding								=  "";
	/**
	 * Declared body length after clamping to 0..MAX_CONTENT_LENGTH. The loops compare their byte
	 * count against it.
	 */
	private int    contentLength								=   0;
	/**
	 * Size of the body as received, before inflating. It is set only on the gzip, compress and
	 * plain paths.
	 */
	private int    orgBytesLength								=   0;
	private String contentType									=  "";
	/**
	 * Value of Content-Encoding, or "nozip" when the header is absent. Only gzip and compress,
	 * case-insensitive, select an inflating path.
	 */
	private String compressType									=  "";
	/**
	 * Subtype of Content-Type, such as html or xml, which picks the non-compressed path.
	 */
	private String simpleContentType							=  "";
	
	private DomFragmentHtmlParser parser                      	=  new DomFragmentHtmlParser();
	/**
	 * Filled only on the html path. It is null otherwise.
	 */
	private ArrayList<String> httpResponseContentSkeleton		=  null;
	/**
	 * While this is null, or not in STATE_RUNNING, no progress events are sent.
	 */
	private HttpConnectorMonitor httpConnectorMonitor			=  null;
	
	/**
	 * 지정한인코딩으로변환된HTTP응답메시지내용의문자열획득
	 * @param final String encoding
	 * @return String
	 */
	public String getHttpResponseStringContent(final String encoding) {
		// A null or empty encoding returns the stored string unchanged.
		if(encoding != null && !encoding.equals(""))
		{
			String buffer									= null;
			try
			{
				// Turns the stored text back into bytes with the charset it was decoded with, then
				// decodes those bytes with the requested one. For example, text read as utf-8 and
				// asked for as euc-kr is re-read as euc-kr bytes. If either charset name is
				// unsupported, the stored string is returned.
				buffer = new String(httpResponseStringContent.getBytes(contentEncoding), encoding);
				return buffer;
			}
			catch (UnsupportedEncodingException uee)
			{
				return httpResponseStringContent;
			}				
		}
		else
		{
			return httpResponseStringContent;
		}
	}

	/**
	 * HTML파서객체획득
	 * @return DomFragmentHtmlParser
	 */
	public DomFragmentHtmlParser getParser() {
		return this.parser;
	}

	/**
	 * HTTP응답메시지내용정보추출
	 * @return byte[]
	 */
	public byte[] getHttpResponseByteContent() {
		return this.httpResponseByteContent;
	}	
	
	/**
	 * HTTP응답메시지내용인코딩타입추출
	 * @return String
	 */
	public String getContentEncoding() {
		return this.contentEncoding;
	}

	/**
	 * HTTP전문헤더컨텐츠길이획득
	 * @return int
	 */
	public int getContentLength() {
		return this.contentLength;
	}
	
	/**
	 * HTTP전문의body부분의문자열을획득한다.
	 * @return String
	 */
	public String getHttpResponseStringContent() {
		return this.httpResponseStringContent;
	}
	
	/**
	 * HTML파서로생성된문서스켈레톤획득
	 * @return ArrayList
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getHttpResponseContentSkeleton() {
		// Holds the skeleton the parser built on the html path, and null for every other path.
		return this.httpResponseContentSkeleton;
	}
			
	/**
	 * 컨텐츠타입추출
	 * @return String
	 */
	public String getContentType() {
		return this.contentType;
	}
	
	/**
	 * 단순화된컨텐츠타입추출(text/html에서html부분)
	 * @return String
	 */ 
	public String getSimpleContentType() {
		return this.simpleContentType;
	}
	
	/**
	 * <p>HTTP전문에서body부분추출</p>
	 * 
	 * @param httpURLConnection
	 * @param responseHeaders
	 */
	public void setHttpResponseContent(final HttpURLConnection httpURLConnection, final HttpResponseHeaders responseHeaders) {
		// #Java.net.HttpURLConnection사용방식
	
		if(httpURLConnection == null)
		{
			// A null connection leaves every field as it was.
			return;
		}

		try
		{			
			contentLength = httpURLConnection.getContentLength();
			
			////////////////////////////////////////////////////////////////////////////////////////////
			///1) 컨텐츠타입및인코딩방식추출				                                        //
			////////////////////////////////////////////////////////////////////////////////////////////
			/**content-type추출**/
			contentType = responseHeaders.getHttpResponseHeaderValue("Content-Type");
			if(contentType != null && !contentType.equals("")) 
			{
				////////////////////////////////////////////////////////////////////////////////////////
				///1) Content-Type으로부터인코딩유형을추출한다.
				/**contentEncoding:charset=euc-kr추출**/
				Pattern p = Pattern.compile("charset=(.+)", Pattern.CASE_INSENSITIVE); 
			    Matcher m = p.matcher(contentType); 

			    // The group runs from after "charset=" to the end of the header, so "text/html;
			    // charset=euc-kr" gives "euc-kr".
			    if (m.find()) {
			    	contentEncoding = m.group(1);
			    }				
			}		
			
			/**Content-Type으로부터인코딩이추출되지않을경우기본인코딩“utf-8” 적용**/
			if(contentEncoding == null || contentEncoding.equals(""))
			{
				contentEncoding = "utf-8";
			}
			
			/**컨텐츠타입을text/html;charset=utf-8형태에서html형태만을추출**/
			String reg = "";
			
			// The match takes one character before the slash, then everything up to the last
			// semicolon, if there is one. For example, "text/html;charset=utf-8" gives "html" and
			// "application/xml" gives "xml".
			if((contentType.indexOf(";") != -1)) {
				reg = "./(.+);";
			}
			else {
				reg = "./(.+)";
			}
			
			Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(contentType); 
		    
			if (m.find()) {
				simpleContentType = m.group(1);
			}
			else {
				// An empty or slash-free Content-Type counts as html, so the body goes to the
				// parser.
				simpleContentType = "html";
			}
			
			simpleContentType = simpleContentType.trim();
			
			////////////////////////////////////////////////////////////////////////////////////////////
			///2) 압축방식추출					                                                        //
			////////////////////////////////////////////////////////////////////////////////////////////
			/**Content-Encoding추출**/
			compressType = responseHeaders.getHttpResponseHeaderValue("Content-Encoding");
			if(compressType == null || compressType.equals(""))
			{
				compressType = "nozip";
			}
			
			////////////////////////////////////////////////////////////////////////////////////////////
			///3) 본문내용을해석하여문자열추출				                                        //
			////////////////////////////////////////////////////////////////////////////////////////////
			if(contentLength < 0 || contentLength > MAX_CONTENT_LENGTH)
			{
				// For example, a length of -1 becomes 65535000. A body with no Content-Length then
				// only stops when the stream ends, not at a length check.
				contentLength                           	= MAX_CONTENT_LENGTH;
			}
			
			//Retrieve the response body as an InputStream.
			InputStream inputStream							= httpURLConnection.getInputStream();
			// Only the xml path writes into this array. The other paths either replace it or leave
			// it as allocated.
			httpResponseByteContent 						= new byte[contentLength];

			ByteArrayOutputStream arrayOutputStream			= null;
			int retrycount 									= 0;
			long waitingTimes								= WAIT_READ_TIMEOUT * 1/5;
			// Counts bytes received so far. The loops compare it with contentLength to know when
			// the body is complete.
			int tempCount									= 0;
			
			if(compressType.equalsIgnoreCase("gzip"))
			{
				retrycount 									= 0;
				waitingTimes								= WAIT_READ_TIMEOUT * 1/5;
				tempCount									= 0;
				int maxContentLength						= 0;
				arrayOutputStream							= new ByteArrayOutputStream();

				while(true)
				{
					// available() reports bytes that can be read without blocking, so 0 means
					// either a pause or the end of the stream.
					maxContentLength = inputStream.available();

					while(maxContentLength != -1 && maxContentLength != 0)
					{					
						byte[] b 								= new byte[maxContentLength];
						inputStream.read(b);
							
						arrayOutputStream.write(b);
						// Any data resets the idle count, so only consecutive idle rounds move
						// toward the limit.
						retrycount								=0;
						tempCount								+=b.length;
						
						// Each chunk sends event type 1 with compress type 2, the declared total
						// and the running count.
						if(this.httpConnectorMonitor!=null && this.httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING)
						{
							/** 수신진행정보이벤트(압축유형 2:gzip) **/
							HttpConnectorEvent e				= new HttpConnectorEvent();
							e.setEventType(1);
							e.setCompressType(2);
							e.setTotalLength(contentLength);
							e.setCurrentLength(tempCount);				
							this.httpConnectorMonitor.createEvent(e);
						}
						
						if(tempCount >= contentLength)
						{
							/** contentLength수신완료체크 **/
							retrycount=MAX_WAIT_READ_TIMES+1;
							break;
						}
						
						maxContentLength=inputStream.available();
					}
					
					// With nothing waiting, wait in a read for the next byte, or the end of the stream.
					if(retrycount <= MAX_WAIT_READ_TIMES)
					{
						// Reached only while still under the limit. A true result counts the byte
						// and polls again. A false result means the stream has ended, so the count
						// is forced past the limit.
						if(readNextByte(inputStream, arrayOutputStream))
						{
							tempCount++;
							continue;
						}
						retrycount = MAX_WAIT_READ_TIMES+1;
					}
					// The post-increment compares the old value, so 301 or more ends the loop.
					// Both ways of getting here set exactly 301.
					if(retrycount++>MAX_WAIT_READ_TIMES)
					{
						arrayOutputStream.flush();
						arrayOutputStream.close();
						
						inputStream.close();
						
						if(this.httpConnectorMonitor!=null && this.httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING)
						{
							HttpConnectorEvent e				= new HttpConnectorEvent();
							e.setEventType(1);
							e.setCompressType(2);
							e.setTotalLength(contentLength);
							// The last event reports the full declared length as received.
							e.setCurrentLength(contentLength);				
							this.httpConnectorMonitor.createEvent(e);
						}

						
						/** http수신데이터를gzip압축해제 **/
						this.httpResponseByteContent			= arrayOutputStream.toByteArray();
						this.orgBytesLength						= this.httpResponseByteContent.length;
						ByteArrayInputStream byteArrayInputStream		= new ByteArrayInputStream(this.httpResponseByteContent);
						ByteArrayOutputStream byteArrayOutputStream	= new ByteArrayOutputStream();
						final int bufferSize					= 4096;
						GZIPInputStream gzipInputStream			= new GZIPInputStream(byteArrayInputStream);
						ByteBuffer buffer						= ByteBuffer.allocate(bufferSize);
						byte[] bufferArray						= buffer.array();
						WritableByteChannel destinationChannel	= Channels.newChannel(byteArrayOutputStream);
						
						while(true)
						{
							// clear() sets position 0. After the read, flip() leaves position 0,
							// and limit(lim) exposes exactly the lim bytes just read to the
							// channel.
							buffer.clear();
							int lim								= gzipInputStream.read(bufferArray);
							if(lim == -1)
							{
								break;
							}
							// The size is checked before writing. For example, 65534000 already
							// written plus 4096 more exceeds the cap and throws, and the string
							// becomes empty.
							if(byteArrayOutputStream.size() + lim > MAX_CONTENT_LENGTH)
							{
								throw new IOException("decompressed content exceeds " + MAX_CONTENT_LENGTH + " bytes");
							}
							buffer.flip();
							buffer.limit(lim);
							do
							{
								destinationChannel.write(buffer);
							}
							while(buffer.hasRemaining());
						}
						
						byteArrayOutputStream.flush();
						byteArrayOutputStream.close();
						this.httpResponseByteContent			= byteArrayOutputStream.toByteArray();
						// An unsupported charset name throws UnsupportedEncodingException here,
						// which is caught as an IOException.
						this.httpResponseStringContent			= new String(this.httpResponseByteContent,this.contentEncoding);
						// Only the gzip and compress paths trim. The xml path keeps surrounding
						// whitespace.
						this.httpResponseStringContent			= this.httpResponseStringContent.trim();
						
						return;
					}

					Thread.sleep(waitingTimes);
				}
			}
			else if(compressType.equalsIgnoreCase("compress"))
			{	
				int maxContentLength=0;
				
				arrayOutputStream=new ByteArrayOutputStream();
				
				while(true)
				{
					maxContentLength=inputStream.available();
					
					while(maxContentLength != -1 && maxContentLength != 0)
					{
						byte[] b = new byte[maxContentLength];
						
						inputStream.read(b);
							
						arrayOutputStream.write(b);
						retrycount=0;
						tempCount+=b.length;
						
						if(this.httpConnectorMonitor!=null && this.httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING)
						{
							/** 수신진행정보이벤트(압축유형 1:compress) **/
							HttpConnectorEvent e				= new HttpConnectorEvent();
							e.setEventType(1);
							e.setCompressType(1);
							e.setTotalLength(contentLength);
							e.setCurrentLength(tempCount);				
							this.httpConnectorMonitor.createEvent(e);
						}
							
						if(tempCount >= contentLength)
						{
							/** contentLength수신완료체크 **/
							retrycount=MAX_WAIT_READ_TIMES+1;
							break;
						}
						
						maxContentLength=inputStream.available();
					}
					
					// With nothing waiting, wait in a read for the next byte, or the end of the stream.
					if(retrycount <= MAX_WAIT_READ_TIMES)
					{
						if(readNextByte(inputStream, arrayOutputStream))
						{
							tempCount++;
							continue;
						}
						retrycount = MAX_WAIT_READ_TIMES+1;
					}
					// The same post-increment check as the gzip path ends the loop once the count
					// passes 300.
					if(retrycount++>MAX_WAIT_READ_TIMES)
					{
						arrayOutputStream.flush();
						arrayOutputStream.close();
						
						inputStream.close();
						
						if(this.httpConnectorMonitor!=null && this.httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING)
						{
							HttpConnectorEvent e				= new HttpConnectorEvent();
							e.setEventType(1);
							e.setCompressType(1);
							e.setTotalLength(contentLength);
							e.setCurrentLength(contentLength);				
							this.httpConnectorMonitor.createEvent(e);
						}
						
						/** http수신데이터를 zip압축해제 **/
						this.httpResponseByteContent			= arrayOutputStream.toByteArray();
						this.orgBytesLength						= this.httpResponseByteContent.length;
						ByteArrayInputStream byteArrayInputStream		= new ByteArrayInputStream(this.httpResponseByteContent);
						ByteArrayOutputStream byteArrayOutputStream	= new ByteArrayOutputStream();
						final int bufferSize					= 4096;
						ZipInputStream zipInputStream			= new ZipInputStream(byteArrayInputStream);
						// the content is the first entry of the archive
						zipInputStream.getNextEntry();
						ByteBuffer buffer						= ByteBuffer.allocate(bufferSize);
						byte[] bufferArray						= buffer.array();
						WritableByteChannel destinationChannel	= Channels.newChannel(byteArrayOutputStream);
						
						while(true)
						{
							buffer.clear();
							// The read stops at the end of the first entry, so any later entries
							// are not read.
							int lim								= zipInputStream.read(bufferArray);
							if(lim == -1)
							{
								break;
							}
							// Uses the same cap as the gzip path, checked before each chunk is
							// written.
							if(byteArrayOutputStream.size() + lim > MAX_CONTENT_LENGTH)
							{
								throw new IOException("decompressed content exceeds " + MAX_CONTENT_LENGTH + " bytes");
							}
							buffer.flip();
							buffer.limit(lim);
							do
							{
								destinationChannel.write(buffer);
							}
							while(buffer.hasRemaining());
						}
						
						byteArrayOutputStream.flush();
						byteArrayOutputStream.close();
						this.httpResponseByteContent			= byteArrayOutputStream.toByteArray();
						this.httpResponseStringContent			= new String(this.httpResponseByteContent,this.contentEncoding);
						this.httpResponseStringContent			= this.httpResponseStringContent.trim();
											
						return;
					}

					Thread.sleep(waitingTimes);
				}
			}
			else
			{
				// The parser consumes the stream and decodes it with contentEncoding. This path
				// sends no monitor events and sets no byte content.
				if (simpleContentType.equalsIgnoreCase("html")) 
				{
					this.httpResponseStringContent			= parser.getParsedDocument(inputStream,this.contentEncoding);
					this.httpResponseContentSkeleton        = parser.getDocumentSkeleton();
					return;
				}
				else if(simpleContentType.equalsIgnoreCase("xml"))
				{
					// Bytes beyond contentLength are dropped. The string is decoded once from the
					// bytes kept, so a character split between two chunks stays whole.
					retrycount=0;
					waitingTimes=0;

					tempCount=0;
					int maxContentLength=inputStream.available();
						
					// When nothing has arrived yet, a first read of one byte waits for the body.
					if(maxContentLength==0 && contentLength>0)
						maxContentLength=1;
					while(maxContentLength > 0)
					{
						byte[] b = new byte[maxContentLength];
						
						// the end of the stream ends the body
						if(inputStream.read(b) == -1)
							break;
						
						if(tempCount<contentLength)
						{
							if((tempCount+b.length)<=contentLength)
							{
								System.arraycopy(b, 0, getHttpResponseByteContent(), tempCount, b.length);
								tempCount+=b.length;
							}
							else
							{
								// For example, with contentLength 100, tempCount 90 and a 30-byte
								// chunk, only 10 bytes are copied and tempCount becomes 100.
								int count=contentLength-tempCount;
								System.arraycopy(b, 0, getHttpResponseByteContent(), tempCount, count);
								tempCount+=count;
							}
						}
						
						maxContentLength=inputStream.available();
						
						if(maxContentLength==0)
						{
							/** 대기시간은재시도횟수에비례하여증가 **/
							waitingTimes=WAIT_READ_TIMEOUT;
							
							// The post-increment compares the old count, so the loop ends when an
							// idle round finds it already at 301.
							if(retrycount++>MAX_WAIT_READ_TIMES)
								break;
							
							// The wait grows with each consecutive idle round: 1000 ms after the
							// first, 2000 ms after the second, and so on.
							waitingTimes*=retrycount;
							
							Thread.sleep(waitingTimes);
							
							maxContentLength=inputStream.available();
							// A body still short of its length waits in a read for its next byte
							// rather than ending at a pause longer than one wait.
							if(maxContentLength==0 && tempCount<contentLength)
								maxContentLength=1;
						}
						else
							retrycount=0;
					}
					// Decodes only the tempCount bytes kept, not the whole array allocated from
					// contentLength.
					httpResponseStringContent = new String(getHttpResponseByteContent(), 0, tempCount, contentEncoding);
				}
				else
				{
					// Plain gathering path with compress type 0. It keeps the bytes and builds no
					// string.
					retrycount=0;
					waitingTimes=WAIT_READ_TIMEOUT * 1/5;
					tempCount=0;
					int maxContentLength=0;

					arrayOutputStream=new ByteArrayOutputStream();
					
					while(true)
					{
						maxContentLength = inputStream.available();
						
						while(maxContentLength != -1 && maxContentLength != 0)
						{
							byte[] b = new byte[maxContentLength];

							inputStream.read(b);
								
							arrayOutputStream.write(b);
							retrycount=0;
							tempCount+=b.length;
							
							if(this.httpConnectorMonitor!=null && this.httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING)
							{
								/** 수신진행정보이벤트(압축유형 0:압축없음) **/
								HttpConnectorEvent e				= new HttpConnectorEvent();
								e.setEventType(1);
								e.setCompressType(0);
								e.setTotalLength(contentLength);
								e.setCurrentLength(tempCount);				
								this.httpConnectorMonitor.createEvent(e);
							}
							
							if(tempCount >= contentLength)
							{
								/** contentLength수신완료체크 **/
								retrycount=MAX_WAIT_READ_TIMES+1;
								break;
							}
							
							maxContentLength=inputStream.available();
						}
						
						// With nothing waiting, wait in a read for the next byte, or the end of the stream.
						if(retrycount <= MAX_WAIT_READ_TIMES)
						{
							if(readNextByte(inputStream, arrayOutputStream))
							{
								tempCount++;
								continue;
							}
							retrycount = MAX_WAIT_READ_TIMES+1;
						}
						// Same post-increment check as the gzip path. At 301 or more, the loop
						// finishes and keeps the raw bytes.
						if(retrycount++>MAX_WAIT_READ_TIMES)
						{
							arrayOutputStream.flush();
							arrayOutputStream.close();
							
							inputStream.close();
							
							if(this.httpConnectorMonitor!=null && this.httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING)
							{
								HttpConnectorEvent e				= new HttpConnectorEvent();
								e.setEventType(1);
								e.setCompressType(0);
								e.setTotalLength(contentLength);
								e.setCurrentLength(contentLength);				
								this.httpConnectorMonitor.createEvent(e);
							}
							
							/** http수신데이터를 zip압축해제X/일반텍스트데이터수신형태 **/
							this.httpResponseByteContent			= arrayOutputStream.toByteArray();
							this.orgBytesLength						= this.httpResponseByteContent.length;
														
							return;
						}

						Thread.sleep(waitingTimes);
					}
				}
			}			
		}
		catch (IOException ioe)
		{
			this.httpResponseStringContent			= "";
		}
		catch (Exception e)
		{
			this.httpResponseStringContent			= "";
		}		
		
		return;		
	}
		
	/**
	 * Waits in a read for the next byte and keeps it. A stream of unknown length shows its end
	 * only this way, since available() gives 0 both at the end and during a pause. Returns false
	 * at the end of the stream.
	 */
	private boolean readNextByte(InputStream inputStream, ByteArrayOutputStream arrayOutputStream) throws IOException {
		// Blocks until a byte arrives or the stream ends. A socket read timeout throws, and the
		// exception reaches the catch blocks in setHttpResponseContent.
		int nextByte = inputStream.read();
		if(nextByte == -1)
		{
			return false;
		}
		// The byte is appended after the chunks already written, so the body keeps its order.
		arrayOutputStream.write(nextByte);
		return true;
	}
	
	public HttpConnectorMonitor getHttpConnectorMonitor() {
		return httpConnectorMonitor;
	}
		
	/**
	 * Set this before setHttpResponseContent for progress events to be sent during the read.
	 */
	public void setHttpConnectorMonitor(
			HttpConnectorMonitor httpConnectorMonitor) {
		this.httpConnectorMonitor = httpConnectorMonitor;
	}
	
}
