/*
 * Answers a request for offline vehicle data. getXMLContent reads Source, OperTime and MaxCount
 * from the root element and gathers every validation message into one string. When that string is
 * empty, the named query getResponseVehicleOffLines runs with source and operTime bound by name
 * and MaxCount passed as the count, and the rows are written out under Status 0. Malformed XML, a
 * bad field or a database error each produce Status 1 with a message in ErrorMsg.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.swms.server.dao.InterfaceDAOManager;
import com.melnolix.swms.server.model.interfaceLog.ResponseVehicleOffLine;
import com.melnolix.swms.server.service.webservice.ResponseVehicleOfflineManager;
import com.melnolix.swms.server.utils.DateUtil;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DefaultResponseVehicleOfflineManager extends DefaultBaseManager implements ResponseVehicleOfflineManager{

	/**
	 * Used here only for the offline-vehicle query.
	 */
	private final InterfaceDAOManager interfaceDAOManager;

	public DefaultResponseVehicleOfflineManager(InterfaceDAOManager interfaceDAOManager) {
		this.interfaceDAOManager = interfaceDAOManager;
	}

	public String dealWithResponseVehicleOfflineByXml(String xml) {
		ResponseVehicleOffLineInfo info = null;
		try {
			// Only unparseable XML throws here and leaves info null; field problems come back in
			// info.getError() instead.
			info = getXMLContent(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result=null;
		if (info==null) {
			result=getResponeErrorXML("xml文件错误;");
		}else {
			// error comes from a StringBuffer, so it is never null. Messages appear in Source,
			// OperTime, MaxCount order; for example, a missing Source plus a MaxCount of abc
			// yields both messages, each ending in its own semicolon.
			if (info.getError().length()>0) {
				result=getResponeErrorXML(info.getError());
			}else {
				try {
					List<ResponseVehicleOffLine> list=
						interfaceDAOManager.findByNamedQueryAndCount("getResponseVehicleOffLines", new String[]{"source","operTime"}, new Object[]{info.getSource(),info.getOperTime()},
								info.getMaxCount());
					result=getResponeSuccessXML(list);
				} catch (Exception e) {
					e.printStackTrace();
					result=getResponeErrorXML("数据库操作错误;");
				}
				
			}
		}
		
		return result;
	}
	/**
	 * Same shape as the success reply without data rows: Status 1 and the given text in ErrorMsg.
	 */
	private String getResponeErrorXML(String error){
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement("root");
		Element status=_root.addElement("Status");
		status.setText("1");
		Element errorMsg=_root.addElement("ErrorMsg");
		errorMsg.setText(error);
		return _doc.asXML();
	}
	/**
	 * Adds one srcOffLineDataReturn element per row, in list order; a null or empty list leaves
	 * only Status 0 and an empty ErrorMsg.
	 */
	private String getResponeSuccessXML(List<ResponseVehicleOffLine> list){
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement("root");
		Element status=_root.addElement("Status");
		status.setText("0");
		Element errorMsg=_root.addElement("ErrorMsg");
		errorMsg.setText("");
		if (list!=null&&list.size()>0) {
			for(ResponseVehicleOffLine vehicle:list){
				Element content=_root.addElement("srcOffLineDataReturn");
				Element VIN=content.addElement("VIN");
				VIN.setText(vehicle.getVin());
				Element VSN=content.addElement("VSN");
				VSN.setText(vehicle.getVsn());
				Element MotoCode=content.addElement("MotoCode");
				MotoCode.setText(vehicle.getMotoCode());
				Element StorageCode=content.addElement("StorageCode");
				StorageCode.setText(vehicle.getStorageCode());
				Element InstorageDate=content.addElement("InstorageDate");
				InstorageDate.setText(DateUtil.formatDateYMD_HMSToStr(vehicle.getInstorageDate()));
				Element OfflineDate=content.addElement("OfflineDate");
				OfflineDate.setText(DateUtil.formatDateYMD_HMSToStr(vehicle.getOfflineDate()));
				Element Source=content.addElement("Source");
				Source.setText(vehicle.getSource());
			}
		}
		
		return _doc.asXML();
	}
	/**
	 * Turns off external general and parameter entities and external DTD loading, so the document
	 * is built from the given string alone.
	 */
	private static Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}
	/**
	 * Each element is checked on its own, so one request can report all three problems at once. A
	 * missing element and empty text are treated alike, and values are not trimmed: a MaxCount of
	 * " 50" fails Integer.parseInt and is reported as a data error.
	 */
	private ResponseVehicleOffLineInfo getXMLContent(String xml) throws Exception{
		String newStr = XMLUtils.del_r(xml);
		Document message = parseXml(newStr.trim());
		Element content = message.getRootElement();
		ResponseVehicleOffLineInfo info=new ResponseVehicleOffLineInfo();
		StringBuffer sb=new StringBuffer();
		Element source=content.element("Source");
		if(source==null||"".equals(source.getText())){
			sb.append("Source不能为空;");
		}else{
			info.setSource(source.getText());
		}
		Element operTime=content.element("OperTime");
		if(operTime==null||"".equals(operTime.getText())){
			sb.append("OperTime不能为空;");
		}else{
			try {
				info.setOperTime(DateUtil.getDate(operTime.getText()));
			} catch (Exception e) {
				// Any exception from DateUtil.getDate counts as a format error.
				sb.append("OperTime格式错误;");
			}
		}
		Element maxCount=content.element("MaxCount");
		if(maxCount==null||"".equals(maxCount.getText())){
			sb.append("MaxCount不能为空;");
		}else{
			try {
				// Only parsing is checked, so 0 or a negative number is accepted and passed to the
				// query.
				info.setMaxCount(Integer.parseInt(maxCount.getText()));
			} catch (Exception e) {
				sb.append("MaxCount数据错误;");
			}
		}
		info.setError(sb.toString());
		return info;
	}
	/**
	 * Fields left unset on failure (source and operTime null, maxCount 0) are read only when error
	 * is empty, that is, when all three were set.
	 */
	protected class ResponseVehicleOffLineInfo{
		private String source;
		private Date operTime;
		private int maxCount;
		private String error;
		public String getError() {
			return error;
		}
		public void setError(String error) {
			this.error = error;
		}
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public Date getOperTime() {
			return operTime;
		}
		public void setOperTime(Date operTime) {
			this.operTime = operTime;
		}
		public int getMaxCount() {
			return maxCount;
		}
		public void setMaxCount(int maxCount) {
			this.maxCount = maxCount;
		}
	}
}
