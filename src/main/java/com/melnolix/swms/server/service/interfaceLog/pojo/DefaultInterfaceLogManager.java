/*
 * Turns warehouse events queued as EDI tasks into outbound interface-log rows whose request body
 * is XML built with dom4j, and records replies against those rows. Each task handler checks the
 * task type and loads the entity the task's messageId points to. Most handlers then skip the work
 * when that entity is gone or a log of the same type and messageId already exists; otherwise they
 * build a SendMessageInfo list or a dedicated XML document and store an InterfaceLog with status
 * READY. The outcome is then applied to every matching task through finishTask, or through
 * failTask when an exception is caught. The SHIP and RECEIVE paths build their own XML and stamp
 * it with an adjusted millisecond timestamp that is also the log's request time, while
 * createInterfaceLog and responeInterfaceLog store inbound messages and fill in responses, counts,
 * status and a summary text.
 */
package com.melnolix.swms.server.service.interfaceLog.pojo;

import com.melnolix.server.model.coreinfo.TaskEdi;
import com.melnolix.server.service.task.TaskManager;
import com.melnolix.swms.server.model.SendMessageInfo;
import com.melnolix.swms.server.model.interfaceLog.InterfaceLog;
import com.melnolix.swms.server.model.inventory.InventoryLog;
import com.melnolix.swms.server.model.receiving.ASNDetail;
import com.melnolix.swms.server.model.shipping.BOL;
import com.melnolix.swms.server.model.shipping.BOLDetail;
import com.melnolix.swms.server.model.shipping.MasterBOL;
import com.melnolix.swms.server.model.shipping.PickTicket;
import com.melnolix.swms.server.model.shipping.PickTicketDetail;
import com.melnolix.swms.server.model.shipping.SOrder;
import com.melnolix.swms.server.model.shipping.SOrderDetail;
import com.melnolix.swms.server.service.interfaceLog.InterfaceLogManager;
import com.melnolix.swms.server.utils.DateUtil;
import com.melnolix.thorn.client.utils.StringUtils;
import com.melnolix.thorn.server.model.Entity;
import com.melnolix.thorn.server.model.EntityFactory;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DefaultInterfaceLogManager extends DefaultBaseManager implements InterfaceLogManager {
	protected Log log = LogFactory.getLog(DefaultInterfaceLogManager.class);
	/**
	 * Used only by finishTask to close tasks; failTask edits and stores the task rows itself
	 * instead of going through this manager.
	 */
	private final TaskManager taskManager;
	
	/**
	 * The task manager is passed in by the constructor, while commonDao is inherited from
	 * DefaultBaseManager since this class declares no such field.
	 */
	public DefaultInterfaceLogManager(TaskManager taskManager){
		this.taskManager = taskManager;
	}
	
	/**
	 * Handles SCIN tasks by sending one srcROIE record for the received ASN detail the task points
	 * to. A missing detail, or an existing SCIN log for the same messageId, finishes the task
	 * without sending again; any exception while building or storing fails it instead.
	 */
	public void recieveVechile(TaskEdi task) throws Exception{		
		// A task of another type returns with its status unchanged, neither finished nor failed.
		if(!"SCIN".equals(task.getType())){
			return;
		}
			// A missing ASN detail finishes the task instead of failing it.
			ASNDetail asnDetail = (ASNDetail)commonDao.load(ASNDetail.class, task.getMessageId());
			if(asnDetail == null){
				finishTask(task);
				return;
			}
			// Duplicate guard: counts logs already written with this type and messageId. The log
			// below stores asnDetail.getId(), which equals task.getMessageId() because the detail
			// was loaded by it, so a task that runs again matches its earlier log and is only
			// finished.
			Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLog", new String[]{"type","messageId"}, 
					new Object[]{task.getType(),task.getMessageId()});
			if(count>0){
				finishTask(task);
				return;
			}
				try {
				
				SendMessageInfo messageInfo = new SendMessageInfo();
				messageInfo.setCommandField("SCIN");
				// An ASN without an order sends a null delivery number, which
				// getSendXMLBySendMessageInfo writes as an empty DeliveryNo element.
				messageInfo.setDeliveryNo(asnDetail.getAsn().getOrder() != null ? asnDetail.getAsn().getOrder().getCode() : null);
				// Lot attribute propC2 is sent as the VIN here, as in the other vehicle messages
				// of this class.
				messageInfo.setVin(asnDetail.getLotInfo().getPropC2());
				messageInfo.setActualArrivingTime(DateUtil.formatDateYMD_HMSToStr(asnDetail.getReceiveTime()));
				messageInfo.setConveyCode(asnDetail.getAsn().getVehicle());
				// The factory code picks the LeavingWarehouse value. A factory other than the
				// three listed leaves it unset, so the element is sent empty, and a null factory
				// throws here, which the catch turns into a failed task.
				if(asnDetail.getAsn().getWarehouse().getFactory().equals("LZ")){
					messageInfo.setLeavingWarehouse("1000");
				}else if(asnDetail.getAsn().getWarehouse().getFactory().equals("QD")){
					messageInfo.setLeavingWarehouse("3000");
				}else if(asnDetail.getAsn().getWarehouse().getFactory().equals("LD")){
					messageInfo.setLeavingWarehouse("8000");
				}
				messageInfo.setImportingType("TRAN");
				// UsrDef1 prefers lot attribute propC9 when it is neither null nor empty and
				// otherwise falls back to the warehouse code; propC9 "" therefore sends the
				// warehouse code.
				if(asnDetail.getLotInfo().getPropC9() != null && !"".equals(asnDetail.getLotInfo().getPropC9())){
					messageInfo.setUsrDef1(asnDetail.getLotInfo().getPropC9());
				}else{
					messageInfo.setUsrDef1(asnDetail.getAsn().getWarehouse().getCode());
				}
				// Unique code is the detail id left-padded with zeros to 12 characters.
				messageInfo.setUniqueCode(getUniqueCodeByEntity(asnDetail));
				List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
				list.add(messageInfo);
				String xml = getSendXMLBySendMessageInfo(list);
				
				// The log is built unsaved with status READY; messageId has to be set before store
				// so the duplicate guard above finds it on the next run.
				InterfaceLog interfaceLog = createInterfaceLogByCommand("SCIN", xml);
				interfaceLog.setMessageId(asnDetail.getId());
				commonDao.store(interfaceLog);
				
				// finishTask closes every READY or FAIL task sharing this task's key fields, not
				// only this instance.
				finishTask(task);
				
			} catch (Exception e) {
				// The exception is printed and swallowed, so the caller sees a normal return with
				// the matching tasks marked FAIL.
				e.printStackTrace();
				failTask(task);
				
			}
			
	}
	
	/**
	 * Handles RCAN tasks. It has no duplicate-log check and no catch, so an exception from
	 * dealWithCancelOrder propagates out and leaves the task's status unchanged; a missing order
	 * just finishes the task.
	 */
	public void cancelSOrder(TaskEdi task) throws Exception{
		if(!"RCAN".equals(task.getType())){
			return;
		}
			SOrder order = (SOrder)commonDao.load(SOrder.class, task.getMessageId());
			if(order != null){
				dealWithCancelOrder(order);
			}			
			finishTask(task);			

	}
	
	/**
	 * Reports an order's cancellation result. SuccessCode is Y only when the status is exactly
	 * CANCEL and N for any other value, while Rstatus carries the raw status, so a receiver gets
	 * for example N together with whatever status the order currently has. The log is keyed by the
	 * order id.
	 */
	public void dealWithCancelOrder(SOrder order){

		SendMessageInfo messageInfo = new SendMessageInfo();
		messageInfo.setCommandField("RCAN");
		messageInfo.setDeliveryNo(order.getCode());
		if("CANCEL".equals(order.getStatus())){
			messageInfo.setSuccessCode("Y");
		}else{
			messageInfo.setSuccessCode("N");
		}
		messageInfo.setRstatus(order.getStatus());
		// LastTime is the order's last update time, formatted through DateUtil.
		messageInfo.setLastTime(DateUtil.formatDateYMD_HMSToStr(order.getUpdateTime()));
		messageInfo.setUniqueCode(getUniqueCodeByEntity(order));
		List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
		list.add(messageInfo);
		String xml = getSendXMLBySendMessageInfo(list);
		
			InterfaceLog interfaceLog = createInterfaceLogByCommand("RCAN", xml);
			interfaceLog.setMessageId(order.getId());
			System.out.println("保存InterfaceLog2");
			System.out.println("InterfaceLog2.xml"+xml);
			System.out.println("InterfaceLog2.RequestContent"+interfaceLog.getRequestContent());
			commonDao.store(interfaceLog);
			
		
		
	}
	
	/**
	 * Stores a SCAN log from XML the caller has already built, and only when the order status is
	 * CANCEL; any other status stores nothing. No task is finished or failed here.
	 */
	public void dealWithCancelOrderForAnji(SOrder order,String xml){

		
		if("CANCEL".equals(order.getStatus())){
			InterfaceLog interfaceLog = createInterfaceLogByCommand("SCAN", xml);
			interfaceLog.setMessageId(order.getId());
			System.out.println("保存InterfaceLog3");
			System.out.println("InterfaceLog3.xml"+xml);
			System.out.println("InterfaceLog3.RequestContent"+interfaceLog.getRequestContent());
			commonDao.store(interfaceLog);
		}
		
	}
	
	/**
	 * Handles RTCF tasks by writing one log per pick-ticket detail, all inside one try. If the
	 * third detail throws, store has already been called for the first two while the task is
	 * marked FAIL.
	 */
	public void activePickTicket(TaskEdi task) throws Exception{
		if(!"RTCF".equals(task.getType())){
			return;
		}
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, task.getMessageId());
		if(pickTicket == null){
			finishTask(task);
			return;
		}
		// The guard uses the pick-ticket form of the count query with the ticket id, while the
		// logs written below carry detail ids as their messageId.
		Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLogByPickTicket", new String[]{"type","messageId"}, 
				new Object[]{task.getType(),task.getMessageId()});
		if(count>0){
			finishTask(task);
			return;
		}
		
				try {
				// A ticket with no details writes no log and still finishes the task.
				for (PickTicketDetail pickTicketDetail : pickTicket.getPickTicketDetails()) {
						dealWithActivePickTicketDetail(pickTicketDetail,task.getMessageId());
				}				
				
				finishTask(task);
				
			} catch (Exception e) {
			
				e.printStackTrace();
				failTask(task);
			}
			
	}
	/**
	 * Builds the RTCF record for one detail: Id is the detail id as text, and the transporting
	 * method depends on the ticket's bill type.
	 */
	private void dealWithActivePickTicketDetail(PickTicketDetail pickTicketDetail,Long id){


		SendMessageInfo messageInfo = new SendMessageInfo();
		messageInfo.setCommandField("RTCF");
		messageInfo.setDeliveryNo(pickTicketDetail.getOrderDetail().getOrder().getCode());
		messageInfo.setId(pickTicketDetail.getId()+"");
		// SP_SELF bill types send ZD and no convey code; every other bill type sends ZA plus the
		// ticket's car license as ConveyCode.
		if("SP_SELF".equals(pickTicketDetail.getPickTicket().getBillType().getCode())){
			messageInfo.setTransportingMethod("ZD");
		}else{
			messageInfo.setTransportingMethod("ZA");
			messageInfo.setConveyCode(pickTicketDetail.getPickTicket().getCarLicense());
		}
		// ConfirmedQuan is String.valueOf the detail's order quantity, so its text follows how
		// that value's type prints.
		messageInfo.setConfirmedQuan(String.valueOf(pickTicketDetail.getOrderQuantity()));
		messageInfo.setUniqueCode(getUniqueCodeByEntity(pickTicketDetail));
		List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
		list.add(messageInfo);
		String xml = getSendXMLBySendMessageInfo(list);
		
			InterfaceLog interfaceLog = createInterfaceLogByCommand("RTCF", xml);
			interfaceLog.setMessageId(pickTicketDetail.getId());
			commonDao.store(interfaceLog);
			
		
		
	}
	
	/**
	 * Handles ACAN tasks with the same flow as activePickTicket: the same guard query keyed by the
	 * ticket id, one log per detail, and an exception in any detail fails the task.
	 */
	public void inActivePickTicket(TaskEdi task) throws Exception{
		if(!"ACAN".equals(task.getType())){
			return;
		}
		PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class, task.getMessageId());
		if(pickTicket == null){
			finishTask(task);
			return;
		}
		Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLogByPickTicket", new String[]{"type","messageId"}, 
				new Object[]{task.getType(),task.getMessageId()});
		if(count>0){
			finishTask(task);
			return;
		}
		
				try {
				for (PickTicketDetail pickTicketDetail : pickTicket.getPickTicketDetails()) {
						dealWithInActivePickTicket(pickTicketDetail,task.getMessageId());
				}				
				finishTask(task);
				
			} catch (Exception e) {
			
				e.printStackTrace();
				failTask(task);
			}
			
	}
	/**
	 * ACAN records carry only the command, delivery number, detail id and unique code; all other
	 * elements are written empty.
	 */
	private void dealWithInActivePickTicket(PickTicketDetail pickTicketDetail,Long id){


		SendMessageInfo messageInfo = new SendMessageInfo();
		messageInfo.setCommandField("ACAN");
		messageInfo.setDeliveryNo(pickTicketDetail.getOrderDetail().getOrder().getCode());
		messageInfo.setId(pickTicketDetail.getId()+"");
		
		messageInfo.setUniqueCode(getUniqueCodeByEntity(pickTicketDetail));
		List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
		list.add(messageInfo);
		String xml = getSendXMLBySendMessageInfo(list);
		
			InterfaceLog interfaceLog = createInterfaceLogByCommand("ACAN", xml);
			interfaceLog.setMessageId(pickTicketDetail.getId());
			commonDao.store(interfaceLog);
			
	
	}
	
	/**
	 * Handles STCH tasks for an inventory log entry, reporting the lot's VIN, the occurrence time,
	 * the warehouse code and whether the stock became available or blocked.
	 */
	public void changeStatusInventory(TaskEdi task) throws Exception{
		if(!"STCH".equals(task.getType())){
			return;
		}
		InventoryLog inventoryLog = (InventoryLog)commonDao.load(InventoryLog.class, task.getMessageId());
		if(inventoryLog==null){
			finishTask(task);
			return;
		}
		Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLog", new String[]{"type","messageId"}, 
				new Object[]{task.getType(),task.getMessageId()});
		if(count>0){
			finishTask(task);
			return;
		}
				try {
				     String vin = inventoryLog.getItemKey().getLotInfo().getPropC2();
				     // The occurrence time is formatted with DateUtil's YMD_HMS pattern.
				     String occurTime = DateUtil.format(inventoryLog.getOccurTime(),DateUtil.YMD_HMS);
				     //开始拼接header XML
				     SendMessageInfo messageInfo = new SendMessageInfo();
						messageInfo.setCommandField("STCH");
						messageInfo.setVin(vin);
						messageInfo.setActualOperatingTime(occurTime);
						messageInfo.setWarehouse(inventoryLog.getWarehouse().getCode());
						// Only an exactly empty status maps to Avail; any other value, null
						// included, maps to Block. For example status "" sends Avail and status
						// null sends Block.
						if("".equals(inventoryLog.getStatus())){
							messageInfo.setFinalStatus("Avail");
						}else{
							messageInfo.setFinalStatus("Block");
						}
						messageInfo.setUniqueCode(getUniqueCodeByEntity(inventoryLog));
						List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
						list.add(messageInfo);
						String xml = getSendXMLBySendMessageInfo(list);
						
						InterfaceLog interfaceLog = createInterfaceLogByCommand("STCH", xml);
						// Keyed by task.getMessageId(), which is the id of the inventory log
						// loaded above, so the duplicate guard matches it on a later run.
						interfaceLog.setMessageId(task.getMessageId());
						commonDao.store(interfaceLog);
						finishTask(task);
						
			} catch (Exception e) {
			      e.printStackTrace();
			      failTask(task);
			}
			
	}

	/**
	 * Handles SCOT and SMVT tasks with the same builder. The task type becomes both the
	 * CommandField and the log type, so the duplicate guard counts each of the two types
	 * separately for the same detail.
	 */
	public void shipMasterBOL(TaskEdi task) throws Exception{
		if(!"SCOT".equals(task.getType()) && !"SMVT".equals(task.getType())){
			return;
		}
		BOLDetail bolDetail = (BOLDetail) commonDao.load(BOLDetail.class, task.getMessageId());
		if(bolDetail == null){
			finishTask(task);
			return;
		}
		Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLog", new String[]{"type","messageId"}, 
				new Object[]{task.getType(),task.getMessageId()});
		if(count>0){
			finishTask(task);
			return;
		}
		try {
			dealWithShipBOLDetail(bolDetail,task.getType());
			finishTask(task);
		} catch (Exception e) {
			e.printStackTrace();
			failTask(task);
		}
		
	}

	/**
	 * Builds one srcROIE for a single BOL detail. The delivery number falls back to an empty
	 * string when there is no order detail or order, and the convey code is set only when an order
	 * exists and its bill type is not SP_SELF.
	 */
	private void dealWithShipBOLDetail(BOLDetail bolDetail, String type) {
		SendMessageInfo messageInfo = new SendMessageInfo();
		messageInfo.setCommandField(type);
		if(bolDetail.getOrderDetail() != null && bolDetail.getOrderDetail().getOrder() != null){
			messageInfo.setDeliveryNo(bolDetail.getOrderDetail().getOrder().getCode());
		}else{
			messageInfo.setDeliveryNo("");
		}
		messageInfo.setVin(bolDetail.getItemKey().getLotInfo().getPropC2());
		if(bolDetail.getOrderDetail() != null && bolDetail.getOrderDetail().getOrder() != null){
			if(!"SP_SELF".equals(bolDetail.getOrderDetail().getOrder().getBillType().getCode())){
				messageInfo.setConveyCode(bolDetail.getBol().getMasterBOL().getLicense());
			}
		}
		// Leave time, leaving warehouse and UsrDef1 (the BOL's customer code) are read without
		// null checks, so a detail whose BOL lacks a master BOL, warehouse or customer throws and
		// shipMasterBOL fails the task.
		messageInfo.setActualLeavingTime(DateUtil.formatDateYMD_HMSToStr(bolDetail.getBol().getMasterBOL().getLeaveTime()));
		messageInfo.setLeavingWarehouse(bolDetail.getBol().getWarehouse().getCode());
		messageInfo.setUsrDef1(bolDetail.getBol().getCustomer().getCode());
		messageInfo.setUniqueCode(getUniqueCodeByEntity(bolDetail));
		List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
		list.add(messageInfo);
		String xml = getSendXMLBySendMessageInfo(list);
		
		InterfaceLog interfaceLog = createInterfaceLogByCommand(type, xml);
		// The log is keyed by the detail id the task refers to, which the duplicate check reads.
		interfaceLog.setMessageId(bolDetail.getId());
		commonDao.store(interfaceLog);
		

	}
	
	private void dealWithShipBOL(BOL bol,String type) {
		
		List<SendMessageInfo> list = new ArrayList<SendMessageInfo>();
		for (BOLDetail bolDetail : bol.getBOLDetails()) {
			SendMessageInfo messageInfo = new SendMessageInfo();
			messageInfo.setUniqueCode(getUniqueCodeByEntity(bolDetail));
			messageInfo.setCommandField(type);
			if(bolDetail.getOrderDetail() != null && bolDetail.getOrderDetail().getOrder() != null){
				messageInfo.setDeliveryNo(bolDetail.getOrderDetail().getOrder().getCode());
			}else{
				messageInfo.setDeliveryNo("");
			}
			messageInfo.setVin(bolDetail.getItemKey().getLotInfo().getPropC2());
			if(!"SP_SELF".equals(bolDetail.getOrderDetail().getOrder().getBillType().getCode())){
				messageInfo.setConveyCode(bolDetail.getBol().getMasterBOL().getLicense());
			}
			messageInfo.setActualLeavingTime(DateUtil.formatDateYMD_HMSToStr(bolDetail.getBol().getMasterBOL().getLeaveTime()));
			messageInfo.setLeavingWarehouse(bolDetail.getBol().getWarehouse().getCode());
			messageInfo.setUsrDef1(bolDetail.getBol().getCustomer().getCode());
			list.add(messageInfo);
		
		}
		String xml = getSendXMLBySendMessageInfo(list);
		InterfaceLog interfaceLog = createInterfaceLogByCommand(type, xml);
		interfaceLog.setMessageId(bol.getId());
		commonDao.store(interfaceLog);
		
	}

	/**
	 * Handles SNDA tasks for one order detail using the dedicated tgtOMAI document instead of
	 * SendMessageInfo; the guard, finish and fail steps follow the same pattern as the other
	 * handlers.
	 */
	public void sendAnjiOrder(TaskEdi task) throws Exception{
		if(!"SNDA".equals(task.getType())){
			return;
		}
		SOrderDetail oDetail = (SOrderDetail) commonDao.load(SOrderDetail.class, task.getMessageId());
		if(oDetail == null){
			finishTask(task);
			return;
		}
		Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLog", new String[]{"type","messageId"}, 
				new Object[]{task.getType(),task.getMessageId()});
		if(count>0){
			finishTask(task);
			return;
		}
		try {
			dealWithAnjiOrder(oDetail,task.getType());
			finishTask(task);
		} catch (Exception e) {
			e.printStackTrace();
			failTask(task);
		}
		
	}
	
	/**
	 * Stores the SNDA document as a READY log keyed by the order detail id, which equals the
	 * task's messageId, so the duplicate guard in sendAnjiOrder finds it.
	 */
	private void dealWithAnjiOrder(SOrderDetail oDetail,String type){

		String xml = getSendXMLByAnjiOrder(oDetail);
		
		InterfaceLog interfaceLog = createInterfaceLogByCommand(type, xml);
		interfaceLog.setMessageId(oDetail.getId());
		commonDao.store(interfaceLog);


	}
	
	/**
	 * Handles SCAN tasks for an order detail; the guard counts SCAN logs, including those written
	 * by dealWithCancelOrderForAnji when its caller passes the detail id's owner as order, only if
	 * the ids match.
	 */
	public void sendAnjiOrderSCAN(TaskEdi task) throws Exception{
		if(!"SCAN".equals(task.getType())){
			return;
		}
		SOrderDetail oDetail = (SOrderDetail) commonDao.load(SOrderDetail.class, task.getMessageId());
		if(oDetail == null){
			finishTask(task);
			return;
		}
		Long count = (Long)commonDao.findByNamedQueryUniqueResult("getCountInterfaceLog", new String[]{"type","messageId"}, 
				new Object[]{task.getType(),task.getMessageId()});
		if(count>0){
			finishTask(task);
			return;
		}
		try {
			dealWithAnjiOrderSCAN(oDetail,task.getType());
			finishTask(task);
		} catch (Exception e) {
			e.printStackTrace();
			failTask(task);
		}
		
	}
	
	/**
	 * Stores the SCAN document as a READY log keyed by the order detail id, mirroring
	 * dealWithAnjiOrder.
	 */
	private void dealWithAnjiOrderSCAN(SOrderDetail oDetail,String type){

		String xml = getSendXMLByAnjiOrderSCAN(oDetail);
		
		InterfaceLog interfaceLog = createInterfaceLogByCommand(type, xml);
		interfaceLog.setMessageId(oDetail.getId());
		commonDao.store(interfaceLog);


	}
	
	
	/**
	 * Left-pads the entity id with zeros to 12 characters: id 4567 gives 000000004567. An id of 12
	 * or more digits makes zeroCount zero or negative, the loop does not run and the id comes back
	 * unchanged; a null id is concatenated as the text null before padding.
	 */
	private String getUniqueCodeByEntity(Entity entity){
		String uniqueCode = entity.getId()+"";
		int zeroCount = 12-uniqueCode.length();	
		String padded = "";
		for (int i = 0; i < zeroCount; i++) {
			padded += "0";
		}
		padded += uniqueCode;
		return padded;
	}

	/**
	 * Builds an outbound log addressed to EAI with status READY and the current time but does not
	 * store it; callers set messageId and call store themselves.
	 */
	private InterfaceLog createInterfaceLogByCommand(String command, String xml) {
		InterfaceLog interfaceLog=new InterfaceLog();
		interfaceLog.setToSYS("EAI");
		interfaceLog.setRequest("REQUEST");
		interfaceLog.setRequestTime(new Date());
		interfaceLog.setType(command);
		interfaceLog.setStatus("READY");
		interfaceLog.setRequestContent(xml);
		return interfaceLog;
	}
	
	/**
	 * Like createInterfaceLogByCommand, but the request time is parsed from a yyyy-MM-dd
	 * HH:mm:ss.SSS string, and the log is stored at once with no request content, so callers fill
	 * content and messageId and store it a second time.
	 */
	private InterfaceLog createInterfaceLogByCommandAndDate(String command, String dt) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		InterfaceLog interfaceLog=new InterfaceLog();
		interfaceLog.setToSYS("EAI");
		interfaceLog.setRequest("REQUEST");
		try {
			interfaceLog.setRequestTime(df.parse(dt));
		} catch (ParseException e) {
			// A string that does not parse falls back to the current time instead of failing the
			// caller.
			interfaceLog.setRequestTime(new Date());
			e.printStackTrace();
		}
		interfaceLog.setType(command);
		interfaceLog.setStatus("READY");		
		commonDao.store(interfaceLog);
		return interfaceLog;
	}
	
	/**
	 * Left-pads value with zeros to length characters: convertInteger("5", 4) gives 0005. A value
	 * already at or beyond length makes the count zero or negative and is returned unchanged.
	 */
	private static String convertInteger(String value,int length)
	{
		length = length - value.length();		
		String padded = "";
		for (int i = 0; i < length; i++) {
			padded += "0";
		}
		padded += value;
		return padded;
	}
	
	/**
	 * Builds the SNDA tgtOMAI document for one order detail. Most optional order fields fall back
	 * to empty text, several elements are always empty, and the order and its warehouse are
	 * dereferenced without checks, so a detail without either throws and the calling handler fails
	 * the task.
	 */
	public static String getSendXMLByAnjiOrder(SOrderDetail info){
    	
    	Document _doc = DocumentHelper.createDocument();
    	Element _root = _doc.addElement("root");
    	
    	Element srcROIE = _root.addElement("tgtOMAI");

    	//TransportingMethod
	    Element TransportingMethod = srcROIE.addElement("TransportingMethod");
	    TransportingMethod.setText("ZA");
	    //TransportingType
	    Element TransportingType = srcROIE.addElement("TransportingType");
	    TransportingType.setText("01");
	    //OrderType
	    Element OrderType = srcROIE.addElement("OrderType");
	    OrderType.setText("");
	    //Priority
	    Element Priority = srcROIE.addElement("Priority");
	    // Priority as text padded to 4 characters, so 12 becomes 0012.
	    Priority.setText(convertInteger(info.getOrder().getPriority()+"",4));
	    //Vin
	    Element Vin = srcROIE.addElement("Vin");
	    Vin.setText("");
	    //Node
	    Element Node = srcROIE.addElement("Node");
	    Node.setText(info.getOrder().getRoute()==null?"":info.getOrder().getRoute());
	    //Id
	    Element Id = srcROIE.addElement("Id");
	    // Id pads the detail id to 22 characters while UniqueCode below pads the same id to 12.
	    Id.setText(convertInteger(info.getId()+"",22));
	    //Warehouse
	    Element Warehouse = srcROIE.addElement("Warehouse");
	    Warehouse.setText("");
	    //Material
	    Element Material = srcROIE.addElement("Material");
	    Material.setText(info.getVsn()==null?"":info.getVsn());
	    //PlanAmount
	    Element PlanAmount = srcROIE.addElement("PlanAmount");
	    PlanAmount.setText("");
	    //OriginalSpot
	    Element OriginalSpot = srcROIE.addElement("OriginalSpot");
	    OriginalSpot.setText(info.getOrder().getWarehouse().getCode());
	    //OrderReason
	    Element OrderReason = srcROIE.addElement("OrderReason");
	    OrderReason.setText(info.getOrder().getOrderReason()==null?"":info.getOrder().getOrderReason());
	    //OriginalSpotDesc
	    Element OriginalSpotDesc = srcROIE.addElement("OriginalSpotDesc");
	    OriginalSpotDesc.setText("");
	    //Memo
	    Element Memo = srcROIE.addElement("Memo");
	    Memo.setText("");
	    //UniqueCode
	    Element UniqueCode = srcROIE.addElement("UniqueCode");
	    UniqueCode.setText(convertInteger(info.getId()+"",12));
	    //PlanningArrivingTime
	    Element PlanningArrivingTime = srcROIE.addElement("PlanningArrivingTime");
	    // A new SimpleDateFormat is created at each use; planned arrival and leaving times use the
	    // YMD_HMS pattern, while OrderDate uses a date-only pattern.
	    PlanningArrivingTime.setText(info.getOrder().getRequireArriveDate()==null?"":
	    	new SimpleDateFormat(DateUtil.YMD_HMS).format(info.getOrder().getRequireArriveDate()));
	    //StartTime
	    Element StartTime = srcROIE.addElement("StartTime");
	    StartTime.setText("");
	    //VehicleAmount
	    Element VehicleAmount = srcROIE.addElement("VehicleAmount");
	    // The order quantity is cast to int before padding to 6 characters, so any fraction is cut
	    // off: 3.0 gives 000003.
	    VehicleAmount.setText(convertInteger((int)info.getOrder().getOrderQuantity()+"",6));
	    //DestinationSpotDesc
	    Element DestinationSpotDesc = srcROIE.addElement("DestinationSpotDesc");
	    DestinationSpotDesc.setText("");
	    //VehicleNumber
	    Element VehicleNumber = srcROIE.addElement("VehicleNumber");
	    VehicleNumber.setText("");
	    //DamageVIN
	    Element DamageVIN = srcROIE.addElement("DamageVIN");
	    DamageVIN.setText(info.getOrder().getDamageVINs()==null?"":info.getOrder().getDamageVINs());
	    //CommandField
    	Element CommandField = srcROIE.addElement("CommandField");
    	CommandField.setText("SNDA");
    	//EndTime
	    Element EndTime = srcROIE.addElement("EndTime");
	    EndTime.setText("");
	    //PlanningLeavingTime
	    Element PlanningLeavingTime = srcROIE.addElement("PlanningLeavingTime");
	    PlanningLeavingTime.setText(info.getOrder().getIntendShipDate()==null?"":
	    	new SimpleDateFormat(DateUtil.YMD_HMS).format(info.getOrder().getIntendShipDate()));
	    //FinalStatus
	    Element FinalStatus = srcROIE.addElement("FinalStatus");
	    FinalStatus.setText("");
	    //DestinationSpot
	    Element DestinationSpot = srcROIE.addElement("DestinationSpot");
	    // A missing customer sends an empty DestinationSpot instead of throwing.
	    DestinationSpot.setText(info.getOrder().getCustomer()==null?"":info.getOrder().getCustomer().getCode());
	    //PoNumber
	    Element PoNumber = srcROIE.addElement("PoNumber");
	    PoNumber.setText("");
	    //DeliveryNumber
	    Element DeliveryNumber = srcROIE.addElement("DeliveryNumber");
	    DeliveryNumber.setText(info.getOrder().getCode()==null?"":info.getOrder().getCode());
	    //OrderDate
	    Element OrderDate = srcROIE.addElement("OrderDate");
	    OrderDate.setText(info.getOrder().getOrderDate()==null?"":
	    	new SimpleDateFormat("yyyy-MM-dd").format(info.getOrder().getOrderDate()));	    
    	
    	return _doc.asXML();
    }
    
   	/**
   	 * Builds the SCAN form of the tgtOMAI document. Its elements and their values are the same as
   	 * in getSendXMLByAnjiOrder; only the element order differs and CommandField is SCAN.
   	 */
   	public static String getSendXMLByAnjiOrderSCAN(SOrderDetail info){
       	
       	Document _doc = DocumentHelper.createDocument();
       	Element _root = _doc.addElement("root");
       	
       	Element srcROIE = _root.addElement("tgtOMAI");

       	

       	//DestinationSpotDesc
	    Element DestinationSpotDesc = srcROIE.addElement("DestinationSpotDesc");
	    DestinationSpotDesc.setText("");
	    //Id
	    Element Id = srcROIE.addElement("Id");
	    Id.setText(convertInteger(info.getId()+"",22));
	    //UniqueCode
	    Element UniqueCode = srcROIE.addElement("UniqueCode");
	    UniqueCode.setText(convertInteger(info.getId()+"",12));
	    //PlanAmount
	    Element PlanAmount = srcROIE.addElement("PlanAmount");
	    PlanAmount.setText("");	    
	    //VehicleAmount
	    Element VehicleAmount = srcROIE.addElement("VehicleAmount");
	    VehicleAmount.setText(convertInteger((int)info.getOrder().getOrderQuantity()+"",6));
	    //PoNumber
	    Element PoNumber = srcROIE.addElement("PoNumber");
	    PoNumber.setText("");
	    //Priority
	    Element Priority = srcROIE.addElement("Priority");
	    Priority.setText(convertInteger(info.getOrder().getPriority()+"",4));
	    //PlanningArrivingTime
	    Element PlanningArrivingTime = srcROIE.addElement("PlanningArrivingTime");
	    PlanningArrivingTime.setText(info.getOrder().getRequireArriveDate()==null?"":
	    	new SimpleDateFormat(DateUtil.YMD_HMS).format(info.getOrder().getRequireArriveDate()));
	    //OrderReason
	    Element OrderReason = srcROIE.addElement("OrderReason");
	    OrderReason.setText(info.getOrder().getOrderReason()==null?"":info.getOrder().getOrderReason());
	    //OriginalSpotDesc
	    Element OriginalSpotDesc = srcROIE.addElement("OriginalSpotDesc");
	    OriginalSpotDesc.setText("");	    
	    //OrderDate
	    Element OrderDate = srcROIE.addElement("OrderDate");
	    OrderDate.setText(info.getOrder().getOrderDate()==null?"":
	    	new SimpleDateFormat("yyyy-MM-dd").format(info.getOrder().getOrderDate()));
	    //Memo
	    Element Memo = srcROIE.addElement("Memo");
	    Memo.setText("");	    
	    //DestinationSpot
	    Element DestinationSpot = srcROIE.addElement("DestinationSpot");
	    DestinationSpot.setText(info.getOrder().getCustomer()==null?"":info.getOrder().getCustomer().getCode());	    
	    //CommandField
    	Element CommandField = srcROIE.addElement("CommandField");
    	CommandField.setText("SCAN");
    	//TransportingMethod
	    Element TransportingMethod = srcROIE.addElement("TransportingMethod");
	    TransportingMethod.setText("ZA");
	    //TransportingType
	    Element TransportingType = srcROIE.addElement("TransportingType");
	    TransportingType.setText("01");	    
	    //DamageVIN
	    Element DamageVIN = srcROIE.addElement("DamageVIN");
	    DamageVIN.setText(info.getOrder().getDamageVINs()==null?"":info.getOrder().getDamageVINs());
	    //OriginalSpot
	    Element OriginalSpot = srcROIE.addElement("OriginalSpot");
	    OriginalSpot.setText(info.getOrder().getWarehouse().getCode());
	    //Node
	    Element Node = srcROIE.addElement("Node");
	    Node.setText(info.getOrder().getRoute()==null?"":info.getOrder().getRoute());
	    //Material
	    Element Material = srcROIE.addElement("Material");
	    Material.setText(info.getVsn()==null?"":info.getVsn());	    
	    //VehicleNumber
	    Element VehicleNumber = srcROIE.addElement("VehicleNumber");
	    VehicleNumber.setText("");	    
	    //Vin
	    Element Vin = srcROIE.addElement("Vin");
	    Vin.setText("");	
	    //Warehouse
	    Element Warehouse = srcROIE.addElement("Warehouse");
	    Warehouse.setText("");	    	    
	    //StartTime
	    Element StartTime = srcROIE.addElement("StartTime");
	    StartTime.setText("");
	    //OrderType
	    Element OrderType = srcROIE.addElement("OrderType");
	    OrderType.setText("");
	    //FinalStatus
	    Element FinalStatus = srcROIE.addElement("FinalStatus");
	    FinalStatus.setText("");
	    //EndTime
	    Element EndTime = srcROIE.addElement("EndTime");
	    EndTime.setText("");
	    // DeliveryNumber
	    Element DeliveryNumber = srcROIE.addElement("DeliveryNumber");
	    DeliveryNumber.setText(info.getOrder().getCode()==null?"":info.getOrder().getCode());
	    //PlanningLeavingTime
	    Element PlanningLeavingTime = srcROIE.addElement("PlanningLeavingTime");
	    PlanningLeavingTime.setText(info.getOrder().getIntendShipDate()==null?"":
	    	new SimpleDateFormat(DateUtil.YMD_HMS).format(info.getOrder().getIntendShipDate()));	
    	
    	return _doc.asXML();
    }
	
	/**
	 * Serializes each SendMessageInfo as one srcROIE element under root, in list order. Every
	 * element is always written and null fields become empty text, so each record has the same
	 * fixed element list whatever the command; an ACAN record, for example, still carries an empty
	 * Vin.
	 */
	public static String getSendXMLBySendMessageInfo(List<SendMessageInfo> infoList){
    	
    	Document _doc = DocumentHelper.createDocument();
    	Element _root = _doc.addElement("root");
    	for (SendMessageInfo info : infoList) {
        	
        	Element srcROIE = _root.addElement("srcROIE");
        	
	    	//Id
		    Element Id = srcROIE.addElement("Id");		    
		    Id.setText(info.getId()==null?"":info.getId());
		    //UniqueCode
		    Element UniqueCode = srcROIE.addElement("UniqueCode");		    
		    UniqueCode.setText(info.getUniqueCode()==null?"":info.getUniqueCode());
		    //CommandField
	    	Element CommandField = srcROIE.addElement("CommandField");		    
	    	CommandField.setText(info.getCommandField()==null?"":info.getCommandField());
	    	//DeliveryNo
		    Element DeliveryNo = srcROIE.addElement("DeliveryNo");		    
		    DeliveryNo.setText(info.getDeliveryNo()==null?"":info.getDeliveryNo());
		    //Vin
		    Element Vin = srcROIE.addElement("Vin");		    
		    Vin.setText(info.getVin()==null?"":info.getVin());
		    //TransportingMethod
		    Element TransportingMethod = srcROIE.addElement("TransportingMethod");		    
		    TransportingMethod.setText(info.getTransportingMethod()==null?"":info.getTransportingMethod());
		    //ConveyCode
		    Element ConveyCode = srcROIE.addElement("ConveyCode");		    
		    ConveyCode.setText(info.getConveyCode()==null?"":info.getConveyCode());
		    //SuccessCode
		    Element SuccessCode = srcROIE.addElement("SuccessCode");		    
		    SuccessCode.setText(info.getSuccessCode()==null?"":info.getSuccessCode());
		    //Rstatus
		    Element Rstatus = srcROIE.addElement("Rstatus");		    
		    Rstatus.setText(info.getRstatus()==null?"":info.getRstatus());
		    //LastTime
		    Element LastTime = srcROIE.addElement("LastTime");		    
		    LastTime.setText(info.getLastTime()==null?"":info.getLastTime());
		    //Memo
		    Element Memo = srcROIE.addElement("Memo");		    
		    Memo.setText(info.getMemo()==null?"":info.getMemo());
		    //ConfirmedIdent
		    Element ConfirmedIdent = srcROIE.addElement("ConfirmedIdent");		    
		    ConfirmedIdent.setText(info.getConfirmedIdent()==null?"":info.getConfirmedIdent());
		    //ConfirmedQuan
		    Element ConfirmedQuan = srcROIE.addElement("ConfirmedQuan");		    
		    ConfirmedQuan.setText(info.getConfirmedQuan()==null?"":info.getConfirmedQuan());
		    //ActualArrivingTime
		    Element ActualArrivingTime = srcROIE.addElement("ActualArrivingTime");		    
		    ActualArrivingTime.setText(info.getActualArrivingTime()==null?"":info.getActualArrivingTime());
		    //ActualLeavingTime
		    Element ActualLeavingTime = srcROIE.addElement("ActualLeavingTime");		    
		    ActualLeavingTime.setText(info.getActualLeavingTime()==null?"":info.getActualLeavingTime());
		    //ActualOperatingTime
		    Element ActualOperatingTime = srcROIE.addElement("ActualOperatingTime");		    
		    ActualOperatingTime.setText(info.getActualOperatingTime()==null?"":info.getActualOperatingTime());
		    //LeavingWarehouse
		    Element LeavingWarehouse = srcROIE.addElement("LeavingWarehouse");		    
		    LeavingWarehouse.setText(info.getLeavingWarehouse()==null?"":info.getLeavingWarehouse());
		    //ImportingType
		    Element ImportingType = srcROIE.addElement("ImportingType");		    
		    ImportingType.setText(info.getImportingType()==null?"":info.getImportingType());
		    //Warehouse
		    Element Warehouse = srcROIE.addElement("Warehouse");		    
		    Warehouse.setText(info.getWarehouse()==null?"":info.getWarehouse());
		    //FinalStatus
		    Element FinalStatus = srcROIE.addElement("FinalStatus");		    
		    FinalStatus.setText(info.getFinalStatus()==null?"":info.getFinalStatus());
		    //UsrDef1
		    Element UsrDef1 = srcROIE.addElement("UsrDef1");		    
		    UsrDef1.setText(info.getUsrDef1()==null?"":info.getUsrDef1());
		    //UsrDef2
		    Element UsrDef2 = srcROIE.addElement("UsrDef2");		    
		    UsrDef2.setText(info.getUsrDef2()==null?"":info.getUsrDef2());
		    //UsrDef3
		    Element UsrDef3 = srcROIE.addElement("UsrDef3");		    
		    UsrDef3.setText(info.getUsrDef3()==null?"":info.getUsrDef3());
		    //UsrDef4
		    Element UsrDef4 = srcROIE.addElement("UsrDef4");		    
		    UsrDef4.setText(info.getUsrDef4()==null?"":info.getUsrDef4());
		    //UsrDef5
		    Element UsrDef5 = srcROIE.addElement("UsrDef5");		    
		    UsrDef5.setText(info.getUsrDef5()==null?"":info.getUsrDef5());
		    //UsrDef6
		    Element UsrDef6 = srcROIE.addElement("UsrDef6");		    
		    UsrDef6.setText(info.getUsrDef6()==null?"":info.getUsrDef6());
 
	    }
    	
    	return _doc.asXML();
    }
	
	/**
	 * Runs queryTasksByCondition with this task's type, messageId, messageType, createTime and
	 * remark and with READY and FAIL as its two status parameters, then passes each result to
	 * taskManager.finishTask, so every matching row is closed, not only the instance given here.
	 */
	private void finishTask(TaskEdi task) {
		List<TaskEdi> tasks = (List<TaskEdi>) commonDao.findByNamedQuery("queryTasksByCondition", new String[]{"type","messageId","messageType","createTime","remark","status1","status2"}, 
				new Object[] {task.getType(),task.getMessageId(),task.getMessageType(),task.getCreateTime(),task.getRemark(),"READY","FAIL"});
		for(TaskEdi taskEdi : tasks){
			taskManager.finishTask(taskEdi);
		}
	}
	
	/**
	 * Uses the same lookup as finishTask but marks each match FAIL with the current end time and
	 * stores it directly, without the task manager.
	 */
	private void failTask(TaskEdi task) {
		List<TaskEdi> tasks = (List<TaskEdi>) commonDao.findByNamedQuery("queryTasksByCondition", new String[]{"type","messageId","messageType","createTime","remark","status1","status2"}, 
				new Object[] {task.getType(),task.getMessageId(),task.getMessageType(),task.getCreateTime(),task.getRemark(),"READY","FAIL"});
		for(TaskEdi taskEdi : tasks){
			taskEdi.setStatus("FAIL");
			taskEdi.setEndTime(new Date());
			commonDao.store(taskEdi);
		}
	}
	
	/**
	 * <b>方法描述: 新建接口日志</b>
	 * <p>新建接口日志</p>
	 * @param    xml接口报文串，来自哪个系统，去到哪个系统，接口日志类型
	 * @return   (Long)interfaceLogId
	 */
	public Long createInterfaceLog(String xml,String fromSYS,String toSYS,String type){
		// Records an inbound message with status RECEIVE; unlike the outbound helpers it sets
		// fromSYS and obtains the entity through EntityFactory.
		InterfaceLog interfaceLog = (InterfaceLog) EntityFactory.getEntity(InterfaceLog.class);
		interfaceLog.setType(type);
		interfaceLog.setFromSYS(fromSYS);
		interfaceLog.setToSYS(toSYS);
		interfaceLog.setRequestContent(xml);
		interfaceLog.setRequestTime(new Date());
		interfaceLog.setStatus("RECEIVE");
		commonDao.store(interfaceLog);
		
		// The id is copied out before the session is cleared, because clearing detaches this
		// instance.
		Long interfaceLogId = new Long(interfaceLog.getId().longValue());
		
		//刷新session缓冲区内的数据
		commonDao.getHibernateTemplate().getSessionFactory().getCurrentSession().flush();
		// Clearing empties the whole current Hibernate session, not just this log, so entities the
		// caller loaded earlier in the same session become detached after this call.
		commonDao.getHibernateTemplate().getSessionFactory().getCurrentSession().clear();
		return interfaceLogId;
	}
	
	/**
	 * <b>方法描述: 响应接口返回的消息</b>
	 * <p>响应接口返回的消息</p>
	 * @param    responeXml 返回串，接口日志id,成功数量,失败数量
	 */
	public void responeInterfaceLog(String responeXml,Long interfaceLogId, int successNum,int failNum){
		// Loads the log by id; the status decision below depends on both the counts and the log's
		// type.
		InterfaceLog interfaceLog = (InterfaceLog)commonDao.load(InterfaceLog.class, interfaceLogId);
		interfaceLog.setResponseContent(responeXml);
		interfaceLog.setDealTime(new Date());
		// ERROR is set only for the six listed types and only when something failed or nothing
		// succeeded; every other type becomes FINISH whatever the counts. SEND_SORDER with 2
		// failures gives ERROR, SEND_SORDER with 0 and 0 gives ERROR, and RRTCF with 2 failures
		// gives FINISH.
		if((failNum>0 || successNum==0) && (
				"SEND_VH_OFFLINE".equals(interfaceLog.getType())||
				"SEND_SORDER".equals(interfaceLog.getType())||
				"SYNC_RETAILER".equals(interfaceLog.getType())||
				"SYNC_VH_CERT".equals(interfaceLog.getType())||
				"SYNC_VHCOLOR".equals(interfaceLog.getType())||
				"SYNC_VHMODEL".equals(interfaceLog.getType())
				)){
			interfaceLog.setStatus("ERROR");
		}else{
			interfaceLog.setStatus("FINISH");
		}
		
		interfaceLog.setFunction("INTERFACE");
		// Each response counts as one more attempt: the stored counter is incremented here before
		// the log is saved.
		interfaceLog.setReSenderCount(interfaceLog.getReSenderCount()+1);
		interfaceLog.setSuccessNum(successNum);
		interfaceLog.setFailNum(failNum);
		
		//不同类型的接口操作,则提供不同的返回信息
		if("RETURN_VH_OFFLINE".equals(interfaceLog.getType())){
			// RETURN_VH_OFFLINE keeps the status and counts set above but gets no summary text in
			// errorLog.
			commonDao.store(interfaceLog);
			return;
		}
		
		if("SEND_SORDER".equals(interfaceLog.getType())){
			// SEND_SORDER gets its own wording for all failed, all succeeded, partial, and an
			// interface-error text when both counts are zero. For example 3 successes and 1
			// failure give the partial text naming 1 error record and 3 success records.
			if(interfaceLog.getFailNum()>0 && interfaceLog.getSuccessNum()==0){
				//全部失败
				interfaceLog.setErrorLog("全部失败(有"+interfaceLog.getFailNum()+"条错误记录)");
			}else if(interfaceLog.getFailNum()==0 && interfaceLog.getSuccessNum()>0){
				//全部成功
				interfaceLog.setErrorLog("全部成功(共"+interfaceLog.getSuccessNum()+"条记录)");
			}else if(interfaceLog.getFailNum()>0 && interfaceLog.getSuccessNum()>0){
				//部分失败
				interfaceLog.setErrorLog("部分失败(有"+interfaceLog.getFailNum()+"条错误记录；有"+interfaceLog.getSuccessNum()+"条成功记录)");
			}else{
				//接口出错
				interfaceLog.setErrorLog("接口处理出错");
			}
			commonDao.store(interfaceLog);
			return;
		}
		
		// Every other type shares a generic summary with the same four cases; 0 successes and 0
		// failures fall through to the interface-error text.
		if(interfaceLog.getFailNum()==0 && interfaceLog.getSuccessNum()>0){
			//全部成功
			interfaceLog.setErrorLog("全部成功(共"+interfaceLog.getSuccessNum()+"条记录)");
		}else if(interfaceLog.getSuccessNum()==0 && interfaceLog.getFailNum()>0){
			//全部失败
			interfaceLog.setErrorLog("全部失败(共"+interfaceLog.getFailNum()+"条记录)");
		}else if(interfaceLog.getSuccessNum()>0 && interfaceLog.getFailNum()>0){
			//部分成功
			interfaceLog.setErrorLog("成功"+interfaceLog.getSuccessNum()+"条，失败"+interfaceLog.getFailNum()+"条。");
		}else{
			//接口处理出错进入这里
			interfaceLog.setErrorLog("接口处理出错");
		}
		
		//当类型是RRTCF或RACAN时
		if("RRTCF".equals(interfaceLog.getType())||"RACAN".equals(interfaceLog.getType())){
			// RRTCF and RACAN always end with a fixed success text that replaces whatever summary
			// the counts produced above, while their status still follows the rule at the top.
			interfaceLog.setErrorLog("处理成功！");
		}
		
		commonDao.store(interfaceLog);
		
	}

	/**
	 * Handles SHIP tasks for a master BOL with one log whose XML lists every vehicle on it. There
	 * is no duplicate-log check, so running a SHIP task again writes another log; a missing master
	 * BOL just finishes the task.
	 */
	public void createShip(TaskEdi task) {
		if(!"SHIP".equals(task.getType())){
			return;
		}
			MasterBOL masterBOL = (MasterBOL)commonDao.load(MasterBOL.class, task.getMessageId());
			if(masterBOL == null){
				finishTask(task);
				return;
			}
				try {
				
				dealWithCreateShip(masterBOL,task.getType());		
				finishTask(task);
				
			} catch (Exception e) {
				e.printStackTrace();
				failTask(task);
				
			}
	}

	/**
	 * Sends one RECEIVE log covering all given tasks together: on success every task is finished,
	 * and one exception anywhere fails them all. The task types are not checked here.
	 */
	public void createReceive(List<TaskEdi> tasks) {

			try {
				
				dealWithCreateReceive(tasks,"RECEIVE");
				for (TaskEdi t : tasks){
					  finishTask(t);	
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				for (TaskEdi t : tasks){
					  failTask(t);	
				}
				
			}
	}

	//毫秒的最后一位取整为0、3或7
	private String getRightTimestamp(String dtStr) {
		// Expects the 23-character yyyy-MM-dd HH:mm:ss.SSS form, so index 22 is the last
		// millisecond digit. Digits 9, 0 and 1 become 0, 2 to 4 become 3, and 5 to 8 become 7,
		// with no carry: .128 becomes .127 and .129 becomes .120.
		String lastStr = dtStr.substring(22);
		String firstStr = dtStr.substring(0,22);
		if((lastStr.equals("9"))||(lastStr.equals("0"))||(lastStr.equals("1"))){
			lastStr = "0";
		}
		if((lastStr.equals("2"))||(lastStr.equals("3"))||(lastStr.equals("4"))){
			lastStr = "3";
		}
		if((lastStr.equals("5"))||(lastStr.equals("6"))||(lastStr.equals("7"))||(lastStr.equals("8"))){
			lastStr = "7";
		}
		return firstStr+lastStr;
	}
	
	private void dealWithCreateShip(MasterBOL masterBOL,String taskType){
		//OperTime的毫秒末位经getRightTimestamp取整
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// The same dt string becomes the log's request time (parsed back) and the OperTime
		// element, so both carry the adjusted value.
		String dt = getRightTimestamp(df.format(new Date()));
		// This call has already stored the log without content; the store below saves it again
		// with the XML and messageId.
		InterfaceLog interfaceLog = createInterfaceLogByCommandAndDate(taskType, dt);		
		String xml = getCreateShipXML(masterBOL,dt);
		interfaceLog.setRequestContent(xml);
		interfaceLog.setMessageId(masterBOL.getId());
		
		commonDao.store(interfaceLog);
	}

	private String getCreateShipXML(MasterBOL masterBOL, String operTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement("root");
		
		// One VehicleShipping element per BOL detail across every BOL of the master BOL; OperTime
		// is added once after all of them, as a direct child of root.
		for(BOL bol : masterBOL.getBOLs()){
			for (BOLDetail detail : bol.getBOLDetails()){
				Element srcROIE = _root.addElement("VehicleShipping");
				// DealerCode
				Element DealerCode = srcROIE.addElement("DealerCode");
				// VIN and VSN are read without try or null guard. A missing link there throws and
				// fails the whole SHIP task, while the guarded fields fall back to empty, "无" or
				// "自提".
				DealerCode.setText(bol.getOrder().getCustomer()==null?"无":bol.getOrder().getCustomer().getCode());
				// VIN
				Element VIN = srcROIE.addElement("VIN");
				VIN.setText(detail.getItemKey().getLotInfo().getPropC2());
				// VSN
				Element VSN = srcROIE.addElement("VSN");
				VSN.setText(detail.getItemKey().getItem().getCode());
				// MotoCode
				Element MotoCode = srcROIE.addElement("MotoCode");
				MotoCode.setText(detail.getItemKey().getLotInfo().getPropC4());
				// OrderCode
				Element OrderCode = srcROIE.addElement("OrderCode");
				// The try makes a detail without an order detail or order send an empty OrderCode
				// rather than failing the task.
				try {
					OrderCode.setText(detail.getOrderDetail().getOrder().getCode());
				} catch (Exception e) {
					OrderCode.setText("");
				}
				// OrderDate
				Element OrderDate = srcROIE.addElement("OrderDate");
				OrderDate.setText(bol.getOrder().getOrderDate()==null?"":df.format(bol.getOrder().getOrderDate()));
				// DSTProvince
				Element DSTProvince = srcROIE.addElement("DSTProvince");
				// Province and city fall back to the placeholder text when unset.
				DSTProvince.setText(masterBOL.getProvince()==null?"无":masterBOL.getProvince());
				// DSTCity
				Element DSTCity = srcROIE.addElement("DSTCity");
				DSTCity.setText(masterBOL.getCity()==null?"无":masterBOL.getCity());
				// DSTCode
				Element DSTCode = srcROIE.addElement("DSTCode");
				DSTCode.setText(bol.getOrder().getCustomer()==null?"无":bol.getOrder().getCustomer().getName());
				// Carrier
				Element Carrier = srcROIE.addElement("Carrier");
				Carrier.setText(masterBOL.getBalancer()==null?"自提":masterBOL.getBalancer().getShortName());
				// Balance
				Element Balance = srcROIE.addElement("Balance");
				Balance.setText(masterBOL.getCarrier()==null?"自提":masterBOL.getCarrier().getShortName());
				// ShipmentMethod
				
				String sm = masterBOL.getShipmentMethod();
				// Known codes become localized labels: HIGHWAYSHIPMENT and RAILWAYSHIPMENT get
				// their own, null, empty or OTHERSHIPMENT get the other label, and any code not
				// listed passes through unchanged. The third test runs after the first two, but a
				// label already replaced no longer equals OTHERSHIPMENT, so it is kept.
				if(!StringUtils.isEmpty(sm) && sm.equals("HIGHWAYSHIPMENT")){
					sm = "公路";
				}
				if(!StringUtils.isEmpty(sm) && sm.equals("RAILWAYSHIPMENT")){
					sm = "铁路";
				}
				if(StringUtils.isEmpty(sm) || sm.equals("OTHERSHIPMENT")){
					sm = "其他";
				}
				
				Element ShipmentMethod = srcROIE.addElement("ShipmentMethod");
				ShipmentMethod.setText(sm);
				// License
				Element License = srcROIE.addElement("License");
				// A master BOL without a license sends the self-pickup label instead of empty
				// text.
				License.setText(masterBOL.getLicense()==null?"自提":masterBOL.getLicense());
				// ShipDate,
				Element ShipDate = srcROIE.addElement("ShipDate");
				try {
					// A null leave time sends "-" rather than empty text, and only the date part
					// is kept.
					ShipDate.setText(masterBOL.getLeaveTime()==null?"-":df.format(masterBOL.getLeaveTime()));
				} catch (Exception e) {
					ShipDate.setText("");
				}
				// ShipmentCode,
				Element ShipmentCode = srcROIE.addElement("ShipmentCode");
				try {
					ShipmentCode.setText(masterBOL.getPickTicketCode()==null?"无":masterBOL.getPickTicketCode());
				} catch (Exception e) {
					ShipmentCode.setText("");
				}
				
				// LodingCode,
				Element LodingCode = srcROIE.addElement("LodingCode");
				LodingCode.setText(masterBOL.getCode()==null?"无":masterBOL.getCode());		
				
				// DSTName,
				Element DSTName = srcROIE.addElement("DSTName");
				try {
					DSTName.setText(masterBOL.getShipToAddress()==null?"无":masterBOL.getShipToAddress().getAddress());
				} catch (Exception e) {
					DSTName.setText("");
				}						
		
				// LargeClass,
				Element LargeClass = srcROIE.addElement("LargeClass");
				try {
					LargeClass.setText(detail.getItemKey().getItem().getVhCategory().getCode());
				} catch (Exception e) {
					LargeClass.setText("");
				}
				
				// VhModel,
				Element VhModel = srcROIE.addElement("VhModel");					
				try {
					VhModel.setText(detail.getItemKey().getItem().getVhModel().getCarTypeCode());
				} catch (Exception e) {
					VhModel.setText("");
				}
				
				// VhColor,
				Element VhColor = srcROIE.addElement("VhColor");					
				try {
					// Code and description are joined with "-", so code R1 with description X
					// gives R1-X; any missing link along the chain sends empty text.
					VhColor.setText(detail.getItemKey().getItem().getVhColor().getCode()+"-"+detail.getItemKey().getItem().getVhColor().getDescription());
				} catch (Exception e) {
					VhColor.setText("");
				}				
				
				// LOT,
				Element LOT = srcROIE.addElement("LOT");
				// The lot number is propC1, or empty text when null.
				LOT.setText(detail.getItemKey().getLotInfo().getPropC1()==null?"":detail.getItemKey().getLotInfo().getPropC1());	
				
				// Status,
				String status  = "无";
				// Status is the in-transit label while the detail has no sign date and the
				// received label once it has one; the initial placeholder is always replaced.
				if(detail.getSignDate() == null){
					status = "在途";
				}else{
					status = "收车";
				}					
				Element Status = srcROIE.addElement("Status");
				Status.setText(status);
				
				// Configuration,
				Element Configuration = srcROIE.addElement("Configuration");
				try {
					Configuration.setText(detail.getItemKey().getLotInfo().getPropC3());
				} catch (Exception e) {
					Configuration.setText("");
				}		
			}		
		}
		//OperTime
		Element OperTime = _root.addElement("OperTime");
		OperTime.setText(operTime);
		return _doc.asXML();
	}
	
	/**
	 * Builds one RECEIVE log for the whole batch with the same adjusted timestamp as
	 * dealWithCreateShip. The log's messageId is the first task's own id, not its messageId, so
	 * the list has to be non-empty; an empty list throws at get(0), which createReceive treats as
	 * a failed batch with no tasks to mark.
	 */
	private void dealWithCreateReceive(List<TaskEdi> tasks,String taskType){
		//OperTime的毫秒末位经getRightTimestamp取整
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String dt = getRightTimestamp(df.format(new Date()));
		InterfaceLog interfaceLog = createInterfaceLogByCommandAndDate(taskType, dt);		
		String xml = getCreateReceiveXML(tasks,dt);
		interfaceLog.setRequestContent(xml);		
		interfaceLog.setMessageId(tasks.get(0).getId());		
		commonDao.store(interfaceLog);
	}

	private String getCreateReceiveXML(List<TaskEdi> tasks, String operTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat(DateUtil.YMD_HMS);
		Document _doc = DocumentHelper.createDocument();
		Element _root = _doc.addElement("root");
		
		for(TaskEdi ts : tasks){
			// Each task's messageId is a BOLDetail id; a detail that cannot be loaded reaches the
			// unguarded VIN read below and throws, failing every task in the batch.
			BOLDetail detail = (BOLDetail)commonDao.load(BOLDetail.class, ts.getMessageId());
			Element srcROIE = _root.addElement("VehicleReceiving");
			// UNICODE
			Element UNICODE = srcROIE.addElement("UNICODE");
			try {
				// UNICODE is the VIN from index 8 on, so a 17-character VIN yields its last 9
				// characters; a null VIN or one shorter than 8 characters throws and is sent
				// empty.
				UNICODE.setText(detail.getItemKey().getLotInfo().getPropC2().substring(8));
			} catch (Exception e) {
				UNICODE.setText("");
			}
			
			// DealerCode
			Element DealerCode = srcROIE.addElement("DealerCode");
			try {
				DealerCode.setText(detail.getOrderDetail().getOrder().getCustomer()==null?"无":detail.getOrderDetail().getOrder().getCustomer().getCode());
			} catch (Exception e) {
				DealerCode.setText("无");
			}
			
			// DealerName
			Element DealerName = srcROIE.addElement("DealerName");
			try {
				DealerName.setText(detail.getOrderDetail().getOrder().getCustomer()==null?"无":detail.getOrderDetail().getOrder().getCustomer().getName());
			} catch (Exception e) {
				DealerName.setText("无");
			}
			
			// GMAC
			Element GMAC = srcROIE.addElement("GMAC");
			String gmac = "";
			try {
				// GMAC stays empty unless the customer exists and has a non-empty GMAC value; an
				// exception anywhere along the order chain also leaves it empty.
				if(detail.getOrderDetail().getOrder().getCustomer() != null && !StringUtils.isEmpty(detail.getOrderDetail().getOrder().getCustomer().getGMAC())){
					gmac = detail.getOrderDetail().getOrder().getCustomer().getGMAC();
				}
			} catch (Exception e) {
				gmac = "";
			}
			GMAC.setText(gmac);			
			
			// VIN
			Element VIN = srcROIE.addElement("VIN");
			// VIN is read without a try, unlike the surrounding fields, so a detail without an
			// item key or lot info throws and fails the whole batch.
			VIN.setText(detail.getItemKey().getLotInfo().getPropC2());
			
			//AccidentVIN
			Element AccidentVIN = srcROIE.addElement("AccidentVIN");
			AccidentVIN.setText(detail.getSpClainsVin()==null?"":detail.getSpClainsVin());
			
			//InsureCode
			Element InsureCode = srcROIE.addElement("InsureCode");
			InsureCode.setText(detail.getSpOrganizationCode()==null?"":detail.getSpOrganizationCode());
			
			//InsureName
			Element InsureName = srcROIE.addElement("InsureName");
			InsureName.setText(detail.getSpOrgName()==null?"":detail.getSpOrgName());
			
			// VSN
			Element VSN = srcROIE.addElement("VSN");
			try {
				VSN.setText(detail.getItemKey().getItem().getCode());
			} catch (Exception e) {
				VSN.setText("");
			}
						
			// MotoCode
			Element MotoCode = srcROIE.addElement("MotoCode");
			try {
				MotoCode.setText(detail.getItemKey().getLotInfo().getPropC4());
			} catch (Exception e) {
				MotoCode.setText("");
			}
			
			// OrderCode
			Element OrderCode = srcROIE.addElement("OrderCode");
			try {
				OrderCode.setText(detail.getOrderDetail().getOrder().getCode());
			} catch (Exception e) {
				OrderCode.setText("");
			}	
			
			// DSTProvince
			Element DSTProvince = srcROIE.addElement("DSTProvince");
			try {
				DSTProvince.setText(detail.getBol().getMasterBOL().getProvince());
			} catch (Exception e) {
				DSTProvince.setText("");
			}
			
			
			// Carrier
			Element Carrier = srcROIE.addElement("Carrier");
			try {
				Carrier.setText(detail.getBol().getMasterBOL().getBalancer().getShortName());
			} catch (Exception e) {
				Carrier.setText("");
			}
			
			// Balance
			Element Balance = srcROIE.addElement("Balance");
			try {
				Balance.setText(detail.getBol().getMasterBOL().getCarrier().getShortName());
			} catch (Exception e) {
				Balance.setText("");
			}			

			// ShipmentMethod
			Element ShipmentMethod = srcROIE.addElement("ShipmentMethod");
			// The master BOL lookup for ShipmentMethod is not wrapped in a try, so a detail
			// without a BOL or master BOL throws here; the code-to-label mapping is the same as in
			// getCreateShipXML.
			String sm = detail.getBol().getMasterBOL().getShipmentMethod();			
			if(!StringUtils.isEmpty(sm) && sm.equals("HIGHWAYSHIPMENT")){
				sm = "公路";
			}
			if(!StringUtils.isEmpty(sm) && sm.equals("RAILWAYSHIPMENT")){
				sm = "铁路";
			}
			if(StringUtils.isEmpty(sm) || sm.equals("OTHERSHIPMENT")){
				sm = "其他";
			}
			ShipmentMethod.setText(sm);
			
			// ShipDate,
			Element ShipDate = srcROIE.addElement("ShipDate");
			try {
				ShipDate.setText(detail.getBol().getMasterBOL().getLeaveTime()==null?"-":df.format(detail.getBol().getMasterBOL().getLeaveTime()));
			} catch (Exception e) {
				ShipDate.setText("");
			}
												
			// ShipmentCode,
			Element ShipmentCode = srcROIE.addElement("ShipmentCode");
			try {
				ShipmentCode.setText(detail.getBol().getMasterBOL().getPickTicketCode()==null?"无":detail.getBol().getMasterBOL().getPickTicketCode());
			} catch (Exception e) {
				ShipmentCode.setText("");
			}
			
			// LOT,
			Element LOT = srcROIE.addElement("LOT");
			try {
				LOT.setText(detail.getItemKey().getLotInfo().getPropC1()==null?"":detail.getItemKey().getLotInfo().getPropC1());	
			} catch (Exception e) {
				LOT.setText("");
			}	
			
			// RevTime
			Element RevTime = srcROIE.addElement("RevTime");
			try {
				// RevTime keeps the full YMD_HMS timestamp of the sign date, while ShipDate above
				// keeps only the date; a missing sign date sends "-".
				RevTime.setText(detail.getSignDate() == null?"-":df2.format(detail.getSignDate()));
			} catch (Exception e) {
				RevTime.setText("");
			}			
			
			// Surveyor
			Element Surveyor = srcROIE.addElement("Surveyor");
			Surveyor.setText(detail.getSurveyor()==null?"":detail.getSurveyor());		
			
			// Name
			Element Name = srcROIE.addElement("Name");
			Name.setText(detail.getSalerWarehouseName()==null?"":detail.getSalerWarehouseName());
			
		}

						
		//OperTime
		Element OperTime = _root.addElement("OperTime");
		// OperTime follows all VehicleReceiving elements and holds the same adjusted string that
		// became the log's request time.
		OperTime.setText(operTime);
		return _doc.asXML();
	}
}
