/*
 * Static string helpers: they build query fragments, make hex MD5 digests, clean text read from
 * files or XML, mask part of a string, format byte counts and decimals with at most two truncated
 * decimal places, sort by Chinese collation and read a stream into one string.
 * getStandardFileLengthStr relies on getFormatedFileLengthString for its number part, and
 * getFormateValueStr repeats that truncation for a double.
 */
package com.ixrelia.fytmobile.toolkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StringToolkit {
	
	//返回 &key=value 后缀
	public static String getHtmlGetParam(String key,String value){
		// A null or empty key or value gives an empty string, so the result can always be
		// appended. The value is not URL-encoded.
		if(key==null || key.length()==0)
			return "";
		if(value==null || value.length()==0)
			return "";
		return "&"+key+"="+value;
	}
	
	public static String getRandomHtmlParam(){
		return "matchrand=a0b92382";
	}
	
	public static String getMD5String(String in){
		if(in==null)
			return null;
		String strResult="";
		try{
			char HEX_DIGITS[] = {'0','1','2','3','4','5',
					'6','7','8','9','A','B','C','D','E','F'};
			MessageDigest md5 = MessageDigest.getInstance("MD5"); 
			// getBytes uses the platform default charset, so the digest of non-ASCII input depends
			// on that charset.
			md5.update(in.getBytes());
			byte[] digest =md5.digest(); 

			int length = digest.length;
			StringBuilder guid = new StringBuilder(length*2);
			for (int i=0 ; i<length ; i++){
				// Each byte becomes two uppercase hex digits, high nibble first, giving 32
				// characters for the 16-byte digest; the byte 0x3C becomes "3C".
				guid.append(HEX_DIGITS[(digest[i] & 0xf0)>>>4]);
				guid.append(HEX_DIGITS[digest[i] & 0x0f]);
			}
			strResult=guid.toString();
			return strResult;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable, and then the result is an empty string rather than
		// null.
		return strResult;
	}
	
	//去掉UTF-8中的BOM标志
	public static String trimBomFromUTF8(String in){
		if(in==null)
			return null;
		String resultStr=in;
		String bomChars=new String(new char[]{0xef,0xbb,0xbf } );
		resultStr=in.replaceAll(bomChars, "");
		int index=resultStr.indexOf(0xFEFF);
		if(index!=-1)
			resultStr=resultStr.substring(index+1);
		return resultStr;
	}
	
	public static String removeXmlVersionInfo(String text){
		if(text==null)
			return null;
		String result=text;
		// Everything up to and including the first "?>" is cut, which drops a leading XML
		// declaration; text without "?>" passes through. After that, one leading \n or \r\n is
		// removed.
		String strPattern="?>";
		int index=result.indexOf(strPattern);
		if(index!=-1){
			result=result.substring(index+strPattern.length());
		}
		
		if(result.length()>0 && result.charAt(0)=='\n'){
			result=result.substring(1);
		}else if(result.indexOf("\r\n")==0){
			result=result.substring(2);
		}
		
		return result;
	}

	
	public static String getMaskString(String text,String mask,int len){
		if(text==null)
			return null;
		String strResult=text;
		int textLen=0;
		if(len>0){
			int count=len;
			textLen=text.length();
			if(count>=textLen)
				count=textLen;
			StringBuffer sb=new StringBuffer();
			// The masked run is centred. For "abcdefghijk" with len 4 and mask "*", (11-4)>>1 = 3
			// chars are kept in front, giving "abc****hijk". A len of 0 or less returns the text
			// unchanged, and a len past the length masks every char.
			int begin=(textLen-count)>>1;
			sb.append(text.substring(0,begin));
			for(int i=0;i<count;++i)
				sb.append(mask);
			sb.append(text.substring(begin+count));
			strResult=sb.toString();
		}
		return strResult;
	}
	
	//给出标准的文件长度，单位Bytes
	public static String getStandardFileLengthStr(double size){
		String strResult="";
		// Each step divides by the next power of 1024 and takes the first unit below 1024: 1536
		// gives "1.5KB" and 1048576 gives "1MB". Sizes of 1024 YB or more fail every test and
		// return an empty string.
		if(size<Math.pow(1024, 1)){
			strResult=getFormatedFileLengthString(String.valueOf(size))+"B";
		}else{
			double k=size/Math.pow(1024,1);
			if(k<Math.pow(1024,1) ){
				strResult=getFormatedFileLengthString(String.valueOf(k))+"KB";
			}else{
				double m=size/Math.pow(1024,2);
				if(m<Math.pow(1024,1)){
					strResult=getFormatedFileLengthString(String.valueOf(m))+"MB";
				}else{
					double g=size/Math.pow(1024,3);
					if(g<Math.pow(1024,1)){
						strResult=getFormatedFileLengthString(String.valueOf(g))+"GB";
					}else{
						double t=size/Math.pow(1024,4);
						if(t<Math.pow(1024,1)){
							strResult=getFormatedFileLengthString(String.valueOf(t))+"TB";
						}else{
							double p=size/Math.pow(1024,5);
							if(p<Math.pow(1024,1)){
								strResult=getFormatedFileLengthString(String.valueOf(p))+"PB";
							}else{
								double e=size/Math.pow(1024,6);
								if(e<Math.pow(1024,1)){
									strResult=getFormatedFileLengthString(String.valueOf(e))+"EB";
								}else{
									double z=size/Math.pow(1024,7);
									if(z<Math.pow(1024,1)){
										strResult=getFormatedFileLengthString(String.valueOf(z))+"ZB";
									}else{
										double y=size/Math.pow(1024,8);
										if(y<Math.pow(1024,1)){
											strResult=getFormatedFileLengthString(String.valueOf(y))+"YB";
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return strResult;
	}
	
	//对文件长度数字字符串进行格式处理，最多保留两位小数
	public static String getFormatedFileLengthString(String in){
		String strResult="";
		if(in==null)
			return strResult;
		int len=in.length();
		if(len==0)
			return strResult;
		StringBuffer sb=new StringBuffer("");
		int index=in.indexOf(".");
		
		if(index==-1){
			sb.append(in);
		}else{
			String strLeft=in.substring(0,index);
			String strRight=in.substring(index+1);
			sb.append(strLeft);
			// Decimals are truncated, not rounded: "1.999" becomes "1.99".
			if(strRight.length()>2)
				strRight=strRight.substring(0,2);
			// A fraction of "0" or "00" is dropped together with the point, so "2.0" becomes "2"
			// while "2.05" stays "2.05".
			if(strRight.equals("0")||strRight.equals("00")){
					//Nothing
			}else{
				sb.append( "." );	
				sb.append( strRight );
			}
		}
		strResult=sb.toString();
		return strResult;
	}
	
	public static String getFormateValueStr(double value){
		// Applies the same truncation to String.valueOf(value): 3.14159 gives "3.14" and 5.0 gives
		// "5".
		String in=String.valueOf(value);
		
		StringBuffer sb=new StringBuffer("");
		int index=in.indexOf(".");
		
		if(index==-1){
			sb.append(in);
		}else{
			String strLeft=in.substring(0,index);
			String strRight=in.substring(index+1);
			sb.append(strLeft);
			if(strRight.length()>2)
				strRight=strRight.substring(0,2);
			if(strRight.equals("0")||strRight.equals("00")){
					//Nothing
			}else{
				sb.append( "." );	
				sb.append( strRight );
			}
		}
		String strResult=sb.toString();
		return strResult;
	}
	
	//简体中文列表排序
    public static void SortCHSString(List<String> collection) {
    	if( collection != null ){
    		// Sorts the list in place by the collation rules of the China locale rather than by
    		// UTF-16 code. A null list is ignored.
    		Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
    		Collections.sort(collection, cmp);
    	}
    }
    //从输入流中逐行提取字符串，不保留换行符
    public static String getStringFromInputStream(InputStream is) {

    	// Decodes with the platform default charset. readLine strips line ends, so lines are
    	// joined with no separator and "a\nb" gives "ab". An IOException keeps the lines read so
    	// far. The stream is not closed here; it stays the caller's to close.
    	BufferedReader in = new BufferedReader(new InputStreamReader(is));

    	StringBuffer buffer = new StringBuffer();

    	String line = null;
    	try {
    		while((line = in.readLine()) != null){
    			buffer.append(line);
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

    	return buffer.toString();

    }
}
