/*
 * Receives XML requests from two outside systems, MIS and SAP, hands each one to the manager for
 * its message type, and records the request and its reply through InterfaceLogManager. Each
 * request handler follows the same order: it creates a log row first to get its id, runs the
 * handler, then writes the response and the success and error counts back to that row. On any
 * exception it builds a failure reply and logs zero counts instead. autoDealErrorLog reruns stored
 * requests whose log status is ERROR, gated by BussinessLogManager through the count, operTime and
 * reference fields, which persist between runs. returnAutoTransInfo parses TRANS_INFO elements
 * into AutoTransInfo rows and stores them.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.server.util.DateUtil;
import com.melnolix.swms.server.model.interfaceLog.AutoTransInfo;
import com.melnolix.swms.server.model.interfaceLog.InterfaceLog;
import com.melnolix.swms.server.service.bussinessLog.BussinessLogManager;
import com.melnolix.swms.server.service.interfaceLog.InterfaceLogManager;
import com.melnolix.swms.server.service.webservice.DispatchReturnManager;
import com.melnolix.swms.server.service.webservice.ResponseVehicleOfflineManager;
import com.melnolix.swms.server.service.webservice.SendOrderManager;
import com.melnolix.swms.server.service.webservice.SyncRetailerManager;
import com.melnolix.swms.server.service.webservice.SyncVhCertificateManager;
import com.melnolix.swms.server.service.webservice.SyncVhColorManager;
import com.melnolix.swms.server.service.webservice.SyncVhModelManager;
import com.melnolix.swms.server.service.webservice.VehicleOfflineManager;
import com.melnolix.swms.server.service.webservice.WebserviceSupportManager;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.model.exception.ExceptionLog;
import com.melnolix.thorn.server.model.security.User;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DefaultWebserviceSupportManager extends DefaultBaseManager implements WebserviceSupportManager {
	private final VehicleOfflineManager vehicleOfflineManager;
	private final SyncVhColorManager syncVhColorManager;
	private final SyncVhModelManager syncVhModelManager;
	private final SyncVhCertificateManager syncVhCertificateManager;
	private final SyncRetailerManager syncRetailerManager;
	private final SendOrderManager sendOrderManager;
	private final ResponseVehicleOfflineManager responseVehicleOfflineManager;
	private final InterfaceLogManager interfaceLogManager;
	private final DispatchReturnManager dispatchReturnManager;
	private final BussinessLogManager bussinessLogManager;
	
	/**
	 * Set only by beContinue from the map that bussinessLogManager.beContinue returns, and passed
	 * back into that same call on the next run, so they carry state from one autoDealErrorLog run
	 * to the next; before the first run they are 0, null and null.
	 */
	private int count;
	private Date operTime;
	private String reference;
	/**
	 * Module key under which the retry job asks the business log whether it may run.
	 */
	private static String module = "AutoDealErrorLog"; 
	
	/**
	 * All ten collaborators are injected here and kept final; none is replaced after construction.
	 */
	public DefaultWebserviceSupportManager(VehicleOfflineManager vehicleOfflineManager,
			SyncVhColorManager syncVhColorManager,
			SyncVhModelManager syncVhModelManager,
			SyncVhCertificateManager syncVhCertificateManager,
			SyncRetailerManager syncRetailerManager,
			SendOrderManager sendOrderManager,
			ResponseVehicleOfflineManager responseVehicleOfflineManager,
			InterfaceLogManager interfaceLogManager,
			DispatchReturnManager dispatchReturnManager,
			BussinessLogManager bussinessLogManager) {
		super();
		this.vehicleOfflineManager = vehicleOfflineManager;
		this.syncVhColorManager = syncVhColorManager;
		this.syncVhModelManager = syncVhModelManager;
		this.syncVhCertificateManager = syncVhCertificateManager;
		this.syncRetailerManager = syncRetailerManager;
		this.sendOrderManager = sendOrderManager;
		this.responseVehicleOfflineManager = responseVehicleOfflineManager;
		this.interfaceLogManager = interfaceLogManager;
		this.dispatchReturnManager = dispatchReturnManager;
		this.bussinessLogManager = bussinessLogManager;
	}
	
	public String sendOffLineVechle(String xml){
		String from = "MIS";
		String type = "SEND_VH_OFFLINE";
		// The log row is created before any processing, so its id exists even when the handler
		// throws and the failure can still be written to it.
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			response = vehicleOfflineManager.dealWithVehicleOfflineByXml(xml);
			// The success and error counts are read from the manager right after
			// dealWithVehicleOfflineByXml returns, so they are whatever that manager holds at that
			// moment.
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, vehicleOfflineManager.getSuccessCount(), vehicleOfflineManager.getErrorCount());
		}catch (Exception e) {
			e.printStackTrace();
			// The failure reply carries the exception message after a fixed prefix, and the log
			// row gets 0 successes and 0 errors.
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String syncVhColor(String xml){
		String from = "MIS";
		String type = "SYNC_VHCOLOR";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			response = syncVhColorManager.dealWithSyncVhColorByXml(xml);
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, syncVhColorManager.getSuccessCount(), syncVhColorManager.getErrorCount());
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String syncVhModel(String xml){
		String from = "MIS";
		String type = "SYNC_VHMODEL";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			response = syncVhModelManager.dealWithSyncVhModelByXml(xml);
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, syncVhModelManager.getSuccessCount(), syncVhModelManager.getErrorCount());
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String syncVhCertificate(String xml){
		String from = "MIS";
		String type = "SYNC_VH_CERT";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			response = syncVhCertificateManager.dealWithSyncVhCertificateByXml(xml);
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, syncVhCertificateManager.getSuccessCount(), syncVhCertificateManager.getErrorCount());
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String syncRetailer(String xml){
		String from = "SAP";
		String type = "SYNC_RETAILER";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			response = syncRetailerManager.dealWithSyncRetailerByXml(xml);
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, syncRetailerManager.getSuccessCount(), syncRetailerManager.getErrorCount());
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String sendOrder(String xml){
		String from = "SAP";
		String type = "SEND_SORDER";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			// The reply comes straight from the order manager; only the failure path below builds
			// its own reply, in the SAP format.
			response = sendOrderManager.dealWithSendOrderByXml(xml);
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, sendOrderManager.getSuccessCount(), sendOrderManager.getErrorCount());
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getSAPAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String returnVehicleOffline(String xml){
		String from = "MIS";
		String type = "RETURN_VH_OFFLINE";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			response = responseVehicleOfflineManager.dealWithResponseVehicleOfflineByXml(xml);
			// No counts are read from this manager, so the log row records 0 and 0 even when
			// processing succeeds.
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	public String returnDispatch(String xml){
		String from = "MIS";
		String type = "RRTCF";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = null;
		try{
			// The log id is handed to the dispatch manager so its work can be tied to this same
			// log row.
			response = dispatchReturnManager.dealWithDispatchReturnByXml(xml,interfaceLogId);
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}catch(Exception e){
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		return response;
	}
	
	/**
	 * Copies reference, operTime and count from the map into the fields, then returns the
	 * "beContinue" entry. Boolean.valueOf is true only for the text "true" in any case, so any
	 * other value stops the run; a missing key makes toString throw, and a non-numeric count makes
	 * Integer.valueOf throw.
	 */
	private boolean beContinue(Map<String, Object> map){
		reference = map.get("reference").toString();
		operTime = (Date)map.get("operTime");
		count = Integer.valueOf(map.get("count").toString());
		
		return Boolean.valueOf(map.get("beContinue").toString());
	}
	
	public void autoDealErrorLog(){
		// The current field values go into the check and the returned map overwrites them, so the
		// gate decides with what the previous run left behind.
		if(!beContinue(bussinessLogManager.beContinue(module, reference, operTime, count))){
			return;
		}
		
		// Selects only six types with status ERROR and reSenderCount of at most 5. A row with
		// count 5 is picked and one with 6 is not. RETURN_VH_OFFLINE, RRTCF and AUTO_TRANS rows
		// are never retried here.
		String sql = "select interfaceLog.id from InterfaceLog interfaceLog  where  interfaceLog.type in ('SEND_VH_OFFLINE','SEND_SORDER','SYNC_VH_CERT','SYNC_RETAILER','SYNC_VHMODEL','SYNC_VHCOLOR') and interfaceLog.status =  'ERROR' and reSenderCount<=5";
		List<Long> ids = commonDao.findByQuery(sql);
		
		// Each id runs in its own try, so one failing retry is stored as an ExceptionLog and the
		// loop moves on to the next id.
		for(Long id:ids){
			try{
			autoDealErrorLog(id);
			}catch(Exception e){
				createExceptionLog(e);
			}
		}
	}
	
	/**
	 * Reruns one stored request by its log id. The count limit is checked again because this
	 * method is public and can be called without the query above.
	 */
	public void autoDealErrorLog(Long logId){
		InterfaceLog interfaceLog = (InterfaceLog)commonDao.load(InterfaceLog.class, logId);
		// Logs with more than 5 resends are left alone; nothing is written to them.
		if(interfaceLog.getReSenderCount() > 5){
			return;
		}
		
		System.out.println("接口重处理："+logId+"--"+interfaceLog.getType()+"--"+interfaceLog.getReSenderCount());
		String response = null;
		try{
			// Independent type checks; since the types are distinct strings at most one branch
			// runs. An unknown type matches none, so response stays null and the log row is not
			// updated. A null type throws inside the try and is logged as a failure.
			if(interfaceLog.getType().equals("SEND_SORDER")){
				response = sendOrderManager.dealWithSendOrderByXml(interfaceLog.getRequestContent());
				interfaceLogManager.responeInterfaceLog(response, logId, sendOrderManager.getSuccessCount(), sendOrderManager.getErrorCount());
			}
			if(interfaceLog.getType().equals("SEND_VH_OFFLINE")){
				response = vehicleOfflineManager.dealWithVehicleOfflineByXml(interfaceLog.getRequestContent());
				interfaceLogManager.responeInterfaceLog(response, logId, vehicleOfflineManager.getSuccessCount(), vehicleOfflineManager.getErrorCount());
			}
			if(interfaceLog.getType().equals("SYNC_RETAILER")){
				response = syncRetailerManager.dealWithSyncRetailerByXml(interfaceLog.getRequestContent());
				interfaceLogManager.responeInterfaceLog(response, logId, syncRetailerManager.getSuccessCount(), syncRetailerManager.getErrorCount());
			}
			if(interfaceLog.getType().equals("SYNC_VH_CERT")){
				response = syncVhCertificateManager.dealWithSyncVhCertificateByXml(interfaceLog.getRequestContent());
				interfaceLogManager.responeInterfaceLog(response, logId, syncVhCertificateManager.getSuccessCount(), syncVhCertificateManager.getErrorCount());
			}
			if(interfaceLog.getType().equals("SYNC_VHCOLOR")){
				response = syncVhColorManager.dealWithSyncVhColorByXml(interfaceLog.getRequestContent());
				interfaceLogManager.responeInterfaceLog(response, logId, syncVhColorManager.getSuccessCount(), syncVhColorManager.getErrorCount());
			}
			if(interfaceLog.getType().equals("SYNC_VHMODEL")){
				response = syncVhModelManager.dealWithSyncVhModelByXml(interfaceLog.getRequestContent());
				interfaceLogManager.responeInterfaceLog(response, logId, syncVhModelManager.getSuccessCount(), syncVhModelManager.getErrorCount());
			}
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getMISAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			// The failure reply overwrites the stored response on the same log row, with 0 and 0
			// counts.
			interfaceLogManager.responeInterfaceLog(response, logId, 0, 0);
		}
	}
	
	/**
	 * Records the exception under the user whose loginName is admin. If no such user exists,
	 * users.get(0) throws IndexOutOfBoundsException, which is not caught in the retry loop and
	 * ends the run.
	 */
	private void createExceptionLog(Exception e){
		String sql = "select u from User u where u.loginName='admin'";
		List<User> users = commonDao.findByQuery(sql);
		ExceptionLog log = new ExceptionLog(users.get(0), e, "Interface", "autoDealErrorLog", e.getMessage());
		commonDao.store(log);
	}
	
	/**
	 * 接收运作系统停车故障确认、撤销计划返回运送及自动倒运结果信息
	 */
	public String returnAutoTransInfo(String xml){//不会继续重传
		String from = "SAP";
		String type = "AUTO_TRANS";
		Long interfaceLogId = interfaceLogManager.createInterfaceLog(xml,from, null,type);
		String response = "";
		try{
			// saved counts stored records. Any record that fails to store makes
			// createAutoTransInfo throw, so the catch below logs 0 and 0 even if some records were
			// already stored.
			int saved = createAutoTransInfo(xml);
			// The success reply uses a fixed message whatever the record count; a request with no
			// TRANS_INFO elements also gets it, with saved at 0.
			response = XMLUtils.getSAPAllSucessOrErrorXml(true, "接口处理全部成功！");
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, saved, 0);
		}catch (Exception e) {
			e.printStackTrace();
			response = XMLUtils.getSAPAllSucessOrErrorXml(false,"接口处理错误:"+e.getMessage());
			interfaceLogManager.responeInterfaceLog(response, interfaceLogId, 0, 0);
		}
		
		return response;
	}
	
	/**
	 * 接收运作系统停车故障确认、撤销计划返回运送及自动倒运结果信息
	 * @param responeXML： xml格式
	 * @return 保存条数
	 */
	private int createAutoTransInfo(String responeXML){
		// This local count shadows the field of the same name. An empty request, or one that does
		// not parse, throws and nothing is stored.
		int count = 0;
		List<AutoTransInfo> list = null;
		try {
			// A parse error is printed and swallowed here, leaving list null for the check below.
			list = getAutoTransInfosFromXml(responeXML);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (list == null) {
			throw new IllegalArgumentException("XML文件解析出错;");
		}
		// Each record is stored in its own try so one bad record does not block the others; only
		// stored records are counted, and any record not stored makes the call fail.
		for (AutoTransInfo autoTransInfo : list) {
			try{
				createAutoTransInfo(autoTransInfo);
				count++;
			}catch (Exception e) {
			}
		}
		// Example: 5 parsed records with 2 failing stores leaves count at 3, so this throws with 2
		// in the message. An empty list gives 0 against 0 and returns 0.
		if (count < list.size()) {
			throw new IllegalStateException((list.size() - count) + "条记录保存失败;");
		}
		return count;
	}
	/**
	 * Stores a single record through commonDao; the loop above calls it once per parsed record.
	 */
	public void createAutoTransInfo(AutoTransInfo autoTransInfo) {
		commonDao.store(autoTransInfo);
	}
	
	/**
	 * 解析SOAP响应消息xml
	 * @param xmlText SOAP响应消息xml
	 * @return 返回集合
	 * @throws Exception
	 */
	public List<AutoTransInfo> getAutoTransInfosFromXml(String xmlText) throws Exception{
		// Null or empty input returns null rather than an empty list, which createAutoTransInfo
		// turns into an exception.
		if(xmlText == null || xmlText.equals("")){
			return null;
		}
		// A new formatter is built on each call, so no formatter instance is shared between calls.
		SimpleDateFormat df = new SimpleDateFormat(DateUtil.YMD_HMS);
		String newStr = XMLUtils.del_r(xmlText);
		Document  message = parseXml(newStr.trim());
		Element xml = message.getRootElement();
		// Only direct children of the root named TRANS_INFO are read; deeper or differently named
		// elements are ignored.
		Iterator TRANS_INFO=xml.elementIterator("TRANS_INFO");
		List<AutoTransInfo> list = new ArrayList<AutoTransInfo>();
		while(TRANS_INFO.hasNext()){
			AutoTransInfo autoTransInfo = new AutoTransInfo();
			Element content = (Element)TRANS_INFO.next();
			Element VIN = content.element("VIN");
			// Elements with a missing, empty or short VIN are skipped without error. A 6-character
			// VIN is skipped and a 17-character one is kept. Skipped elements never reach the
			// list, so they do not count as failed saves.
			if(VIN==null || "".equals(VIN.getText()) || VIN.getText().length()<10){
				continue;
			}else{
				autoTransInfo.setVin(VIN.getText());
			}
			Element TRANS_TIME = content.element("TRANS_TIME");
			if(TRANS_TIME==null || "".equals(TRANS_TIME.getText())){
				continue;
			}else{
				// If the text does not match the DateUtil.YMD_HMS pattern, parse throws and the
				// record keeps the current time instead of being skipped.
				Date transTime = new Date();
				try{
					transTime = df.parse(TRANS_TIME.getText());
				}catch (Exception e) {
				}
				autoTransInfo.setTransTime(transTime);
			}
			Element STATUS = content.element("STATUS");
			if(STATUS==null || "".equals(STATUS.getText())){
				continue;
			}else{
				// Only the exact text "S" means success; "E", "s" or anything else is stored as
				// false.
				if(STATUS.getText().equals("S")){
					autoTransInfo.setSuccess(true);
				}else{
					autoTransInfo.setSuccess(false);
				}
			}
			Element DESC = content.element("DESC");
			// A missing DESC is stored as an empty string, never null.
			autoTransInfo.setDesc(DESC==null || DESC.getText()==null ? "" : DESC.getText());
			list.add(autoTransInfo);
		}
		return list;
	}
	
	/**
	 * Turns off external general and parameter entities and the loading of external DTDs, so the
	 * document is built from the given text alone; malformed text makes read throw.
	 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		reader.setIncludeExternalDTDDeclarations(false);
		return reader.read(new StringReader(text));
	}
	
	DateFormat dateTimeFormat = new SimpleDateFormat(DateUtil.YMD_HMS);
	/**
	 * Minute precision with no seconds; the next formatter writes year through second as one run
	 * of digits with no separators.
	 */
	DateFormat dateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
}
