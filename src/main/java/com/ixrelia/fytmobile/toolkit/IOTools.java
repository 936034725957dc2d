package com.ixrelia.fytmobile.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOTools {
	/**
	 * One static buffer is shared by every call of readInputstreamToString; callers on several
	 * threads should use MultiReadInputstreamToString, which allocates its own.
	 */
	private static char[] buff=new char[32678];
	public static String readInputstreamToString(InputStream inStream)
			throws IOException {
		StringBuilder resultStringBuilder=new StringBuilder();
		// Decodes with the platform default charset and reads to end of stream; the stream is not
		// closed here.
		InputStreamReader inStreamReader=new InputStreamReader(inStream);
		int nCharReaded=-1;
		while((nCharReaded=inStreamReader.read(buff))!=-1){
			resultStringBuilder.append(buff,0,nCharReaded);
		}
		
		return resultStringBuilder.toString();
	}
	/**
	 * read the whole string from the inputstream, blocking until the end
	 * of the stream; uses its own buffer for every call
	 */
	public static String MultiReadInputstreamToString(InputStream inStream)
			throws IOException {
		StringBuilder resultStringBuilder=new StringBuilder();
		InputStreamReader inStreamReader=new InputStreamReader(inStream);
		int nCharReaded=-1;
		char[] buff=new char[4096];//4k
		while((nCharReaded=inStreamReader.read(buff))!=-1){
			resultStringBuilder.append(buff,0,nCharReaded);
		}
		
		return resultStringBuilder.toString();
	}
}
