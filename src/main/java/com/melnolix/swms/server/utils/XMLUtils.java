/*
 * Builds short XML reply strings and strips line breaks and tabs from XML text. The success and
 * failure wrappers call genResultHelper, which puts a message in an XML envelope whose MSGNAME
 * ends with a number from genSeq. That number comes from the static counter seq, shared across the
 * process. The MIS and SAP methods build small dom4j documents with a status code and message
 * elements and return them through asXML.
 */
package com.melnolix.swms.server.utils;

import com.melnolix.thorn.client.utils.StringUtils;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * XML工具类
 */
public class XMLUtils {

	
	/**
	 * Next number genSeq hands out; it runs from 1 to maxIndex and is shared by every caller in
	 * the process.
	 */
	public static long seq = 1;
	
	/**
	 * Largest sequence value; its digit count, six, also sets the zero-padded width of every
	 * genSeq result.
	 */
	private static int maxIndex = 999999;

	/**
	 * Trims, then drops each carriage return, tab and newline but keeps spaces, so "
	 * <a>\n\t<b/>\n</a> " becomes "<a><b/></a>"; null or blank input gives an empty string.
	 */
	public static String formatXML(String in) {
		if (in == null || "".equals(in.trim())) {
			return "";
		}
		StringBuffer out = new StringBuffer();
		in = in.trim();
		char[] ch = in.toCharArray();

		// 去掉回车、制表符和换行符
		for (int i = 0; i < ch.length; i++) {
			if (ch[i] != '\r' && ch[i] != '\t' && ch[i] != '\n') {
				out.append(ch[i]);
			}
		}
		return out.toString();
	}
		
	/**
	 * 去回车的方法
	 * 
	 * @param in
	 * @return
	 */
	public static String del_r(String in) {
		// Does the same stripping as formatXML, but checks for empty input with
		// StringUtils.isEmpty and builds the result by string concatenation.
		String out = "";
		if (StringUtils.isEmpty(in)) {
			return "";
		}
		in = in.trim();
		char[] ch = in.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (ch[i] != '\r' && ch[i] != '\t' && ch[i] != '\n') {
				out += ch[i];
			}
		}
		return out;

	}
		
	/**
	 * 去左0
	 * @param s
	 * @return
	 */
	public static String trimLeftZero(String s){
		// Skips leading '0' characters, so "000120" gives "120" and "000" gives an empty string; s
		// must not be null.
		int index = 0;
		while(index<s.length()&&s.charAt(index)=='0'){
			index++;
		}
		return s.substring(index);
	}
	
	/**
	 * 生成序列号
	 * @return
	 */
	public static synchronized String genSeq(){
		// Wraps around: once 999999 has been returned, seq is 1000000, so this resets it and the
		// next result is "000001".
		if(seq>maxIndex){
			seq = 1;
		}
		int width = String.valueOf(maxIndex).length();
		StringBuffer sb = new StringBuffer();
		String seqText = String.valueOf(seq);
		// Left-pads with zeros to the width of maxIndex, so seq 42 gives "000042".
		while(width>seqText.length()){
			sb.append("0");
			width--;
		}
		sb.append(seqText);
		seq++;
		return sb.toString();
	}

	/**
	 * 格式化xml
	 * 
	 * @param document
	 * @return
	 * @throws Exception
	 */
	public static String formatXml(Document document) throws Exception {
		StringWriter stringWriter = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");

		XMLWriter xmlWriter = new XMLWriter(stringWriter, format);
		xmlWriter.write(document);

		return stringWriter.toString();
	}

	public static String genSuccessResultHelper(String responseText) {
		return genResultHelper(true, responseText);
	}

	public static String genFailureResultHelper(String responseText) {
		return genResultHelper(false, responseText);
	}

	public static String genResultHelper(boolean success, String responseText) {
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		String response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		response += "<XML>";
		response += "<MSGCONTENT>" + responseText + "</MSGCONTENT>";
		// MSGNAME is RETURN, a 14-digit local timestamp to the second and a six-digit genSeq
		// value, so each reply also advances the shared counter.
		response += "<MSGNAME>" + "RETURN" + df.format(new Date()) + genSeq()
				+ "</MSGNAME>";
		response += "</XML>";

		return response;
	}
	
	
	public static String getWMSCode(){
		return "SWMS";
	}
	
	public static String getEAICode(){
		return "EAI";
	}
	
	/**
	 * MIS处理结果返回
	 * @param flag true为成功，false为失败
	 * @return
	 */
	public static String getMISAllSucessOrErrorXml(boolean flag,String message){
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement( "root");
		Element status=_root.addElement("status");
		// Status is 0 on success and E on failure; needResubmit is left empty, and a null message
		// becomes an empty optMessage.
		if(flag){
			status.setText("0");
		}else{
			status.setText("E");
		}
		Element needResubmit=_root.addElement("needResubmit");
		needResubmit.setText("");
		Element optMessage=_root.addElement("optMessage");
		optMessage.setText(message==null?"":message);
		return _doc.asXML();
	}
	
	
	/**
	 * MIS回传失败时的XML
	 * @param errors
	 * @param allerror true为全部失败，false为部分失败
	 * @return
	 */
	public static String getMISErrorXML(List<String> errors,boolean allerror){
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement( "root");
		Element status=_root.addElement("status");
		// Status is 1 when every item failed and W for a partial failure; one optMessage is added
		// per error in list order, and none for an empty list.
		if(allerror){
			status.setText("1");
		}else{
			status.setText("W");
		}
		Element needResubmit=_root.addElement("needResubmit");
		needResubmit.setText("");
		for (String error : errors) {
			Element optMessage=_root.addElement("optMessage");
			optMessage.setText(error);
		}
		return _doc.asXML();
	}
	
	
	public static String getSAPAllSucessOrErrorXml(boolean flag,String message){
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement( "root");
		
		// Flag's text is set below, but element order follows the addElement calls, so the output
		// is Flag, repFlag, resultMISExt, the last always 1.
		Element flagElement=_root.addElement("Flag");
		
		Element repFlag=_root.addElement("repFlag");
		repFlag.setText("");
		
		if(flag){
			flagElement.setText("0");
		}else{
			flagElement.setText("E");
		}
		Element resultMISExt=_root.addElement("resultMISExt");
		resultMISExt.setText("1");
		return _doc.asXML();
	}
}
