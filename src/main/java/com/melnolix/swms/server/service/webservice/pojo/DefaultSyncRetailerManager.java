/*
 * Turns an XML batch of dealer records into stored retailer and bank organizations and returns an
 * XML status report. The public entry method parses every Dealer element into a RetailerInfo,
 * sorting records by whether their accumulated error text is empty. Valid records are written
 * through commonDao one at a time, each followed by a flush. The reply XML reports a parse
 * failure, the per-dealer errors, full success, or a database failure. Counts of valid and
 * rejected records are kept in instance fields, so the getters must be read after the entry method
 * returns.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.server.util.DateUtil;
import com.melnolix.swms.server.model.base.Address;
import com.melnolix.swms.server.model.base.Contact;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.service.webservice.SyncRetailerManager;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.model.EntityFactory;
import com.melnolix.thorn.server.model.exception.ExceptionLog;
import com.melnolix.thorn.server.model.security.User;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class DefaultSyncRetailerManager extends DefaultBaseManager implements SyncRetailerManager{

	/**
	 * Counts from the most recent call of dealWithSyncRetailerByXml; each call resets both to
	 * zero, and a database failure also leaves them at zero.
	 */
	private int successCount=0;
	private int errorCount=0;
	@Override
	public String dealWithSyncRetailerByXml(String xml) {
		successCount=0; errorCount=0;
		List<RetailerInfo> list=null;
		try {
			list=this.getRetailerFromXml(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result=null;
		// A thrown parse exception leaves list null, and XML with no Dealer element gives an empty
		// list; both produce the parse-error reply, and the counters stay at zero.
		if (list==null||list.size()==0) {
			result=XMLUtils.getMISAllSucessOrErrorXml(false, "XML文件解析出错;");
			return result;
		}
		
		List<RetailerInfo> succesRetailerInfos=new ArrayList<RetailerInfo>();
		List<RetailerInfo> errorRetailers=new ArrayList<RetailerInfo>();
		for (RetailerInfo retailerInfo : list) {
			if (StringUtils.isNotEmpty(retailerInfo.getError())) {
				errorRetailers.add(retailerInfo);
				continue;
			}
			succesRetailerInfos.add(retailerInfo);
		}
		
		try {
			// The second argument tells whether every record failed. With mixed results this
			// partial-error reply is what gets returned, because the all-success reply below
			// replaces it only when every record is valid.
			if (errorRetailers.size()!=0) {
				List<String> errors=getErrorsByRetailerInfos(errorRetailers);
				if (errorRetailers.size()==list.size()) result=XMLUtils.getMISErrorXML(errors, true);
				else   result=XMLUtils.getMISErrorXML(errors, false);
			}
			// Valid records are stored even when others in the batch were rejected.
			if (succesRetailerInfos.size()!=0) {
				updateRetailerInfos(succesRetailerInfos);
				if (succesRetailerInfos.size()==list.size()) {
					result=XMLUtils.getMISAllSucessOrErrorXml(true, null);
				}
			}
			this.errorCount=errorRetailers.size();
			this.successCount=succesRetailerInfos.size();
			return result;
		} catch (Exception e) {
			this.createExceptionLog(e);
			result=XMLUtils.getMISAllSucessOrErrorXml(false, "数据库操作出错:"+e.getMessage());
			this.errorCount=0;
			this.successCount=0;
			return result;
		}
	}

	/**
	 * Logs the failure under the user whose login name is admin, tagged with the fixed source and
	 * code strings, and stores the log through commonDao.
	 */
	private void createExceptionLog(Exception e) {
		String sql="select u from User u where u.loginName='admin'";
		List<User> users= commonDao.findByQuery(sql);
		ExceptionLog log=new ExceptionLog(users.get(0), e, "Interface","SEND_VH_OFFLINE", e.getMessage());
		commonDao.store(log);	
	}
	
	/**
	 * Flushing after each retailer sends its pending SQL at once, so a database error is raised
	 * while that retailer is handled and stops the loop there.
	 */
	private void updateRetailerInfos(List<RetailerInfo> succesRetailerInfos) {
		HibernateTemplate hib3Template=commonDao.getHibernateTemplate();
		for (RetailerInfo retailerInfo : succesRetailerInfos) {
			updateRetailerInfo(retailerInfo);
			hib3Template.flush();
		}
	}

	/**
	 * A bank with no id gets the system, bank and enabled flags before it is stored. An already
	 * stored bank only has its operator cleared and its operation time set to now.
	 */
	public void updateRetailerInfo(RetailerInfo retailerInfo) {
		Organization bank=retailerInfo.getRetailer().getBank();
		if (retailerInfo.getBank()!=null&&retailerInfo.getRetailer().getBank()!=null) {
			// The parser has already put the bank on the retailer, so a bank not stored yet is
			// told by its missing id.
			if (bank.getId()==null) {
				bank=retailerInfo.getBank();
				bank.setIs_Sys(true);
				bank.setBeBank(true);
				bank.setOperator(null);
				bank.setOperTime(new Date());
				bank.setDisabled(false);
				commonDao.store(bank);
			}
			else {
				bank=retailerInfo.getBank();				
				bank.setOperator(null);
				bank.setOperTime(new Date());
				commonDao.store(bank);
			}
		}

			if (retailerInfo.getRetailer()==null) {
				//这里暂时不会走()
				retailerInfo.getRetailer().setBank(bank);
				retailerInfo.getRetailer().setBeCustomer(true);
				retailerInfo.getRetailer().setCustomerType("SALESROOM");
				retailerInfo.getRetailer().setIs_Sys(true);
				retailerInfo.getRetailer().setOperator(null);
				retailerInfo.getRetailer().setOperTime(new Date());
				retailerInfo.getRetailer().setTurnOverMode("FIFO");
				commonDao.store(retailerInfo.getRetailer());
			}
			else {
				// Every stored retailer is marked as a customer of type SALESROOM with FIFO
				// turnover, whatever the XML held, and its operation time is set to now rather
				// than to the parsed OperTime.
				retailerInfo.getRetailer().setBank(bank);
				retailerInfo.getRetailer().setBeCustomer(true);
				retailerInfo.getRetailer().setCustomerType("SALESROOM");
				retailerInfo.getRetailer().setOperator(null);
				retailerInfo.getRetailer().setOperTime(new Date());
				retailerInfo.getRetailer().setTurnOverMode("FIFO");
				commonDao.store(retailerInfo.getRetailer());
			}
		
	}

	/**
	 * Each entry is the retailer code and the error text joined by ";;". For example, code
	 * 000012345 with error text E becomes "000012345;;E".
	 */
	private List<String> getErrorsByRetailerInfos(List<RetailerInfo> errorRetailerInfos) {
		List<String> errors=new ArrayList<String>();
		for (RetailerInfo retailerInfo : errorRetailerInfos) {
			//编码;;错误描述
			errors.add(retailerInfo.getRetailer().getCode()+";;"+retailerInfo.getError());
		}
		return errors;
	}
	
	/**
	 * Codes starting with K or k are returned unchanged. Other codes shorter than nine characters
	 * are left-padded with zeros to nine, so "12345" becomes "000012345", and a code of nine or
	 * more characters is kept as given.
	 */
	private String getRetailerCode(String value) {
		String code="";
		if (value.toUpperCase().startsWith("K")) return value;
		if (value.length()<9) {
			for (int i = 0; i <9-value.length(); i++) code+="0";
		}
		code+=value;
		return code;
	}
	
	/**
	 * Turning off external entities and external DTD loading means a DOCTYPE in the request cannot
	 * make the parser fetch outside resources.
	 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader=new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new InputSource(new StringReader(text)));
	}
	
	private List<RetailerInfo> getRetailerFromXml(String xmlText) throws Exception{
		String newStr=XMLUtils.del_r(xmlText);
		Document message=parseXml(newStr.trim());
		Element xml=message.getRootElement();
		// Each Dealer child of the root yields exactly one RetailerInfo, valid or not. Problems
		// found along the way are appended to a per-dealer buffer, each ending in ";", and do not
		// stop parsing.
		Iterator<Element> retailerInfos=xml.elementIterator("Dealer");
		Organization retailer=null;
		String[] strs=null;List<RetailerInfo> list=new ArrayList<RetailerInfo>();
		while (retailerInfos.hasNext()) {
			StringBuffer error=new StringBuffer(); 
			retailer=(Organization) EntityFactory.getEntity(Organization.class);
			Element content=retailerInfos.next();
			Element dealerCode=content.element("DealerCode");
			if (dealerCode==null||"".equals(dealerCode.getText()))  error.append("DealerCode不能为空;");
			else {
				String code=getRetailerCode(dealerCode.getText());
				// The padded code is looked up as an existing customer, and a new entity is used
				// when none matches, so a repeated sync updates the same organization.
				retailer=(Organization) commonDao.findByNamedQueryUniqueResult("getCustomerByCode", new String[]{"code"}, new Object[]{code});
				if (retailer==null) retailer=(Organization) EntityFactory.getEntity(Organization.class);
				retailer.setCode(code);
			}
			Element dealerName=content.element("DealerName");
			if (dealerName==null||"".equals(dealerName.getText()))  error.append("DealerName不能为空;");
			else retailer.setName(dealerName.getText());
			//主联系人使用经销商电话
			String phone=null; 
			Element dealerPhone=content.element("DealerPhone");
			if (dealerPhone!=null) phone=dealerPhone.getText();
			Iterator<Element> dealerLinkmen=content.elementIterator("DealerLinkman");
			while (dealerLinkmen.hasNext()) {
				Element dealerLinkman=dealerLinkmen.next();
				// Empty linkman elements are skipped without raising an error.
				if (dealerLinkman==null||"".equals(dealerLinkman.getText())) continue;
				//格式: 姓名;;类型;;电话
				String linkmanText=dealerLinkman.getText();
				strs=linkmanText.split(";;");
				// "name;;0" is accepted with a null telephone, while "name" alone, with no type,
				// is recorded as an error.
				if (strs.length<2) {
					error.append("DealerLinkman信息不够;");
					continue;
				}
				String name=strs[0];
				String type=strs[1];
				String telephone=null;
				try {
					telephone=strs[2];
				} catch (Exception e) {
					telephone=null;
				}
				Contact contact= new Contact(name, telephone, null, null);
				// Type "2" fills the second contact slot, "1" the third and "0" the main contact.
				// Any other type is silently ignored, and a later linkman of the same type
				// replaces an earlier one.
				if (RetailerInfo.TypeA.equals(type)) retailer.setContact2(contact);
				if (RetailerInfo.TypeB.equals(type)) retailer.setContact3(contact);
				if (RetailerInfo.TypeC.equals(type)) {
					retailer.setContact(contact);
					// The main contact takes the dealer phone when that phone is non-empty. For
					// example, "name;;0;;111" with DealerPhone 222 stores telephone 222.
					if (phone!=null&&phone.length()>0) contact.setTelephone(phone);
				}
			}
			String address=null;String province=null;String city=null;
			Element dealerAddress=content.element("DealerAddress");
			Element dealerProvince=content.element("Province");
			Element dealerCity=content.element("City");
			if (dealerAddress!=null) address=dealerAddress.getText();
			if (dealerCity!=null) city=dealerCity.getText();
			if (dealerProvince!=null) province=dealerProvince.getText();
			// An address is set when any of the three elements is present, even if its text is
			// empty.
			if (!(address==null&&city==null&&province==null)) retailer.setAddress(new Address(address, null, city, province));
			Organization bank=null;
			Element bankCode= content.element("BankCode");
			// A bank is only built when BankCode has text. It is looked up by that code or
			// created, then attached to the retailer, and the same object is held by the
			// RetailerInfo.
			if (bankCode!=null&&!"".equals(bankCode.getText())) {
				bank=(Organization) commonDao.findByNamedQueryUniqueResult("getBankByCode", new String[]{"code"}, new Object[]{bankCode.getText()});
				if (bank==null) bank=(Organization) EntityFactory.getEntity(Organization.class);
				bank.setCode(bankCode.getText());
				//银行名称
				Element bankName= content.element("BankName");
				if (bankName!=null&&!"".equals(bankName.getText())) bank.setName(bankName.getText());
				String contactPhone=null;
				Element bankPhone= content.element("BankPhone");
				if (bankPhone!=null&&!"".equals(bankPhone.getText())) contactPhone=bankPhone.getText();
				String contactMan=null;
				Element bankLinkman= content.element("BankLinkman");
				if (bankLinkman!=null&&!"".equals(bankLinkman.getText())) contactMan=bankLinkman.getText();
				// A bank contact is only set when a linkman or a phone is given, and either may
				// stay null.
				if (contactMan!=null||contactPhone!=null) {
					Contact contact=new Contact(contactMan, contactPhone, null, null);
					bank.setContact(contact);
				}
				Element bankAddress= content.element("BankAddress");
				if (bankAddress!=null&&!"".equals(bankAddress.getText())) bank.setAddress(new Address(bankAddress.getText(), null, null, null));
				bank.setBeBank(true);
				retailer.setBank(bank);
			}
			Element isAvailable=content.element("IsAvailable");
			if (isAvailable==null||"".equals(isAvailable.getText())) error.append("IsAvailable不能为空;");
			else {
				// Only the exact values Y and N are accepted; lower case or any other text is
				// recorded as an error.
				if ("Y".equals(isAvailable.getText())) retailer.setDisabled(false);
				else if ("N".equals(isAvailable.getText())) retailer.setDisabled(true);
				else error.append("IsAvailable值错误;");
			}
			RetailerInfo retailerInfo=new RetailerInfo(retailer, bank);
			Element operTime=content.element("OperTime");
			if (operTime==null||"".equals(operTime.getText())) error.append("OperTime不能为空;");
			else {
				try {
					retailerInfo.setOperTime(DateUtil.getDate(operTime.getText()));
				} catch (Exception e) {
					error.append("OperTime格式不正确;");
				}
			}
			// An empty string here marks the record as valid for the entry method.
			retailerInfo.setError(error.toString());
			list.add(retailerInfo);
		}
		return list;
	}
	
	/**
	 * Carries one parsed dealer, its bank and its error text between parsing and storing. TypeA,
	 * TypeB and TypeC are the linkman type codes the parser compares against.
	 */
	public class RetailerInfo{
		
		private Organization retailer;
		
		private Organization bank;
		
		private Date operTime;
		
		private String error;
		
		protected static final String TypeA="2"; 
		
		protected static final String TypeB="1"; 
		
		protected static final String TypeC="0"; 
			
		
		public RetailerInfo(Organization retailer,Organization bank) {
			this.retailer = retailer;
			this.bank = bank;
		}

		public Organization getRetailer() {
			return retailer;
		}

		public void setRetailer(Organization retailer) {
			this.retailer = retailer;
		}

		public Organization getBank() {
			return bank;
		}

		public void setBank(Organization bank) {
			this.bank = bank;
		}

		public Date getOperTime() {
			return operTime;
		}

		public void setOperTime(Date operTime) {
			this.operTime = operTime;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}
		
		
	}

	public int getErrorCount() {
		return errorCount;
	}
	public int getSuccessCount() {
		return successCount;
	}
	
}
