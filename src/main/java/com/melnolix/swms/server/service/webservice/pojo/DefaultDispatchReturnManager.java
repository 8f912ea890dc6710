/*
 * Takes a receipt return message and puts interface logs for failed receipts back in the send
 * queue. getReturnInfosFromXml keeps only entries whose SuccessCode is not 1. For each one,
 * dealWithDispatchReturnByXml finds logs of the matching type and message id, sets them to READY
 * and raises their resend count, until the count passes the resendCount parameter. A parse failure
 * gives the error reply; otherwise the reply is the all-success XML.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.swms.server.dao.InterfaceDAOManager;
import com.melnolix.swms.server.model.interfaceLog.InterfaceLog;
import com.melnolix.swms.server.service.GlobalParamUtils;
import com.melnolix.swms.server.service.webservice.DispatchReturnManager;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DefaultDispatchReturnManager extends DefaultBaseManager implements DispatchReturnManager{

	private final InterfaceDAOManager interfaceDAOManager;
	
	public DefaultDispatchReturnManager(InterfaceDAOManager interfaceDAOManager) {
		this.interfaceDAOManager = interfaceDAOManager;
	}

	public String dealWithDispatchReturnByXml(String xml, Long interfaceLogId) {
		// Falls back to 5 when the global parameter is missing or not a number, because the empty
		// catch keeps the default.
		int resendCount=5;
		try {
			resendCount=Integer.parseInt(GlobalParamUtils.getGloableStringValue("resendCount"));
		} catch (Exception e) {
		}
		List<ReturnInfo> list=null;
		try{
			// Any failure while parsing, including loading or storing the log given by
			// interfaceLogId, returns the error reply before any log is re-queued.
			list	= getReturnInfosFromXml(xml,interfaceLogId);
		}catch(Exception e){
			e.printStackTrace();
			return XMLUtils.getMISAllSucessOrErrorXml(false,"XML文件解析出错;");
		}
		for(ReturnInfo returnInfo:list){
			String hql="";
			// Only RRTCF and RACAN map to a log type (RTCF and ACAN); any other command leaves hql
			// empty and is skipped below. Id is a parsed Long, so Id 1000241 appends just the
			// digits 1000241 to the query.
			if(returnInfo.getCommandField().equals("RRTCF")){
				hql=new StringBuilder("select log from InterfaceLog log where log.type='RTCF' and log.messageId=").append(returnInfo.getId()).toString();
			}
			if(returnInfo.getCommandField().equals("RACAN")){
				hql=new StringBuilder("select log from InterfaceLog log where log.type='ACAN' and log.messageId=").append(returnInfo.getId()).toString();
			}
			if(!"".equals(hql)){
				List<InterfaceLog> logs=commonDao.findByQuery(hql);
				for(InterfaceLog log:logs){
					// With resendCount 5, logs at counts 0 to 5 are re-queued and raised to 1 to
					// 6, while a log already at 6 is left alone.
					if (log.getReSenderCount()<=resendCount) {
						log.setReSenderCount(log.getReSenderCount() + 1);
						log.setStatus("READY");
						commonDao.store(log);
					}
				}
			}
		}

		// Once the message parses, the reply is the all-success XML, however many logs were matched
		// or re-queued.
		return XMLUtils.getMISAllSucessOrErrorXml(true, null);
	}
	
	
	private static Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * Fields are checked in the order CommandField, Id, DeliveryNo, SuccessCode, and the first
	 * missing or invalid one drops the entry without any error.
	 */
	private List<ReturnInfo> getReturnInfosFromXml(String xmlText,Long interfaceLogId) throws Exception {
		String newStr = XMLUtils.del_r(xmlText);
		Document message;
		
		message = parseXml(newStr.trim());
		Element xml=message.getRootElement();
		Iterator RETURN_INFO=xml.elementIterator("RETURN_INFO");
		List<ReturnInfo> list=new ArrayList<ReturnInfo>();
		while(RETURN_INFO.hasNext()){
			ReturnInfo returnInfo=new ReturnInfo();
			Element content=(Element)RETURN_INFO.next();
			Element CommandField=content.element("CommandField");
			if(CommandField==null||"".equals(CommandField.getText())){
				continue;
			}else{
				returnInfo.setCommandField(CommandField.getText());
				// Runs before the entry's other fields are checked, so an entry that is dropped
				// later still stamps the log; with several entries, the last command read is the
				// one that stays.
				InterfaceLog ilog = (InterfaceLog) commonDao.load(InterfaceLog.class, interfaceLogId);
				ilog.setType(CommandField.getText());;
				commonDao.store(ilog);
			}
			Element id=content.element("Id");
			if (id==null||"".equals(id.getText())) {
				continue;
			}
			try {
				returnInfo.setId(Long.parseLong(id.getText()));
			} catch (Exception e) {
				continue;
			}
			
			Element DeliveryNo=content.element("DeliveryNo");
			if (DeliveryNo==null||"".equals(DeliveryNo.getText().trim())) {
				continue;
			}
			// Emptiness is tested on the trimmed text, but the untrimmed text is stored.
			returnInfo.setDeliveryNo(DeliveryNo.getText());
			
			// only failed receipts (SuccessCode other than 1) are collected for resending
			Element SuccessCode=content.element("SuccessCode");
			// The code is trimmed before the test, so " 1 " counts as success and is dropped,
			// while "3" is kept.
			if (SuccessCode==null||"".equals(SuccessCode.getText().trim())||"1".equals(SuccessCode.getText().trim())) {
				continue;
			}
			returnInfo.setSuccessCode(SuccessCode.getText());
			
			Element Memo=content.element("Memo");
			// A missing Memo becomes an empty string.
			returnInfo.setMemo(Memo==null||Memo.getText()==null?"":Memo.getText());
			list.add(returnInfo);
		}
		return list;
	}
	class ReturnInfo{
		private String commandField;
		private Long id;
		private String deliveryNo;
		private String successCode;
		private String memo;
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public String getCommandField() {
			return commandField;
		}
		public void setCommandField(String commandField) {
			this.commandField = commandField;
		}
		public String getDeliveryNo() {
			return deliveryNo;
		}
		public void setDeliveryNo(String deliveryNo) {
			this.deliveryNo = deliveryNo;
		}
		public String getMemo() {
			return memo;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public String getSuccessCode() {
			return successCode;
		}
		public void setSuccessCode(String successCode) {
			this.successCode = successCode;
		}
	}
}
