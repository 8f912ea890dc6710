/*
 * Sends queued interface-log messages to external web services and, on a schedule, sends
 * automatic-transfer requests. sendMessageToEAI loads a batch of log ids. For each id,
 * sendInfoByInterfaceLog picks a port by the log's type, calls it with the stored request XML, and
 * records the reply, status and a success or failure text on the log. sendSAPAutoTrans reads the
 * current month's AutoTransRule rows. When the current minute falls on a rule's cycle, it builds a
 * request XML, stores a new log for it and sends it. Both entry points first ask
 * bussinessLogManager whether to continue, and keep the returned reference, time and count in
 * instance fields for their next call, one set per module.
 */
package com.melnolix.swms.server.service.send.pojo;

import com.melnolix.server.model.coreinfo.MessageRecord;
import com.melnolix.server.util.DateUtil;
import com.melnolix.swms.server.dao.InterfaceDAOManager;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.interfaceLog.AutoTransInfo;
import com.melnolix.swms.server.model.interfaceLog.InterfaceLog;
import com.melnolix.swms.server.model.rules.AutoTransRule;
import com.melnolix.swms.server.model.shipping.PickTicket;
import com.melnolix.swms.server.model.shipping.SOrder;
import com.melnolix.swms.server.service.bussinessLog.BussinessLogManager;
import com.melnolix.swms.server.service.send.EdiSendManager;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;
import com.talrero.www.MISExtToAnJi_ShippingOrderService;
import com.talrero.www.MISExtToSAP_AutoTrans_QDService;
import com.talrero.www.MISExt_DispatchGR_PubService;
import com.talrero.www.MSE_ROIEService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Holds throttling state per instance, so both scheduled entry points rely on being called
 * repeatedly on the same instance.
 */
public  class  DefaultEdiSendManager  extends DefaultBaseManager implements  EdiSendManager {
	/**
	 * Reference, time and count from the last check for the EDISEND module, passed back on the
	 * next sendMessageToEAI call.
	 */
	private int count;
	private Date operTime;
	private String reference;
	private static String module = "EDISEND";
	
	/**
	 * The same state for the auto-transfer check, kept apart so the two modules do not overwrite
	 * each other's values.
	 */
	private int countAT;
	private Date operTimeAT;
	private String referenceAT;
	private static String SAPAutoTrans = "SAPAutoTrans";
	private final  MSE_ROIEService service;
	private final  MISExtToAnJi_ShippingOrderService orderService;
	private final  InterfaceDAOManager interfaceDAOManager;
	private final BussinessLogManager bussinessLogManager;
	private final MISExtToSAP_AutoTrans_QDService misExt_AutoTrans;
	private final MISExt_DispatchGR_PubService misExt_DispatchGR_PubService;
	
	/**
	 * Upper bound on how many log ids one sendMessageToEAI run processes.
	 */
	public static int readCount = 100;
	DateFormat df1=new SimpleDateFormat(DateUtil.YMD_HMS); 
	/**
	 * Minute precision; with an appended ":00" it cuts the seconds off the current time and is
	 * used to spot the start of the month.
	 */
	DateFormat df2=new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	/**
	 * Compact timestamp written as the UNICODE value of each auto-transfer request.
	 */
	SimpleDateFormat df3=new SimpleDateFormat("yyyyMMddHHmmss");
	protected Log log = LogFactory.getLog(DefaultEdiSendManager.class);
	
	  /**
	   * Each of the four remote services and two managers is injected once and held in a final
	   * field for every send.
	   */
	  public DefaultEdiSendManager(MSE_ROIEService service,MISExtToAnJi_ShippingOrderService orderService, 
			  InterfaceDAOManager interfaceDAOManager,BussinessLogManager bussinessLogManager,
			  MISExtToSAP_AutoTrans_QDService autoTransServer,MISExt_DispatchGR_PubService misExt_DispatchGR_PubService) {
	     this.service =service;
	     this.orderService = orderService;
	     this.interfaceDAOManager = interfaceDAOManager;
	     this.bussinessLogManager = bussinessLogManager;
	     this.misExt_AutoTrans = autoTransServer;
	     this.misExt_DispatchGR_PubService = misExt_DispatchGR_PubService;
	  }

	  /**向EAI发送消息
	   */
	  public void sendMessageToEAI() {
		  // beContinue saves the returned state into the fields before its result is tested; a
		  // false answer skips the whole batch.
		  if(!beContinue(bussinessLogManager.beContinue(module, reference, operTime, count))){
			  return;
		  }
		  // The named query takes no parameters and returns at most readCount ids, each sent in
		  // turn, so one call handles at most 100 logs.
		  List<Long> ids = interfaceDAOManager.findByNamedQueryAndCount("getSendInterfaceLogIds",new String[]{}, new Object[]{}, readCount);
		  for (Long id : ids) {
			  sendInfoByInterfaceLog(id);
			}
	  }
	  
	  /**
	   * Sends one log and writes back its reply; a failing call only sets status ERROR and
	   * returns, leaving response time and content unset, and the caller's loop moves on to the
	   * next id.
	   */
	  public void sendInfoByInterfaceLog(Long interfaceLogID) {
		  InterfaceLog interfaceLog = (InterfaceLog)commonDao.load(InterfaceLog.class, interfaceLogID);
		  // AUTO_TRANS logs are sent by sendAutoTrans, not here; only READY logs pass, so FINISH
		  // or ERROR logs are not sent again.
		  if("AUTO_TRANS".equals(interfaceLog.getType()))
			  return;
		  if(!"READY".equals(interfaceLog.getStatus()))
			  return;
		  interfaceLog.setFunction("INTERFACE");
		  // The resend counter and deal time change before the call, so they count attempts,
		  // including ones that fail.
		  interfaceLog.setReSenderCount(interfaceLog.getReSenderCount()+1);
		  interfaceLog.setDealTime(new Date());
		  String responeXML =null;
		  try{
			  if(interfaceLog.getType().equals("SNDA")){
		    		 responeXML = orderService.getMISExtToAnJi_ShippingOrderPort0().invokeTransport(interfaceLog.getRequestContent());
		    	}
			  if(interfaceLog.getType().equals("SCAN")){
		    		 responeXML = orderService.getMISExtToAnJi_ShippingOrderPort0().invokeTransport(interfaceLog.getRequestContent());
		    	}
			  // ACAN goes through the shipping-order port only when the pick ticket's carrier has
			  // the matching code, and then also to the dispatch port below, whose reply replaces
			  // the first one.
			  if(interfaceLog.getType().equals("ACAN"))
			  {
				  Organization carrier = getOrganizationByInterfaceLog(interfaceLog);
				  if(carrier!=null&&carrier.getCode().equals("ANJI"))
					  responeXML = orderService.getMISExtToAnJi_ShippingOrderPort0().invokeTransport(interfaceLog.getRequestContent());
			  }
			  if(interfaceLog.getType().equals("RTCF")||interfaceLog.getType().equals("ACAN"))
				  responeXML = misExt_DispatchGR_PubService.getMISExt_DispatchGR_PubPort0().invokeDispatchGR(interfaceLog.getRequestContent());
			  // Every type not handled above goes to the ROIE port; the AUTO_TRANS test cannot
			  // match here, since such logs returned earlier.
			  if(!interfaceLog.getType().equals("SNDA") && !interfaceLog.getType().equals("SCAN") 
					  && !interfaceLog.getType().equals("RTCF") && !interfaceLog.getType().equals("ACAN") && !interfaceLog.getType().equals("AUTO_TRANS"))
			  responeXML = service.getMSE_ROIEPort0().invokeROIE(interfaceLog.getRequestContent());
		  }catch(Exception e){
			  e.printStackTrace();
			  interfaceLog.setStatus("ERROR");
			  return;
		  }
		  interfaceLog.setResponseTime(new Date());
		  interfaceLog.setResponseContent(responeXML);
		  // For SNDA and SCAN the reply is a bare value rather than XML: "0" leaves the status
		  // READY, so the log passes the READY check again on a later run, while any other value
		  // marks it FINISH.
		  if(interfaceLog.getType().equals("SNDA")||interfaceLog.getType().equals("SCAN")){
			  if("0".equals(responeXML.trim())){
				  //返回0时保持原状态
			  }else{
				  interfaceLog.setStatus("FINISH");
			  }
			  interfaceLog.setErrorLog(getSNDAResult(responeXML.trim()));
		  }else{
			  interfaceLog.setStatus("FINISH");
			  interfaceLog.setErrorLog(getResult(responeXML));
		  }
	  }
	  //从MESSAGERECORD获取出库单（PICKTICKET），返回其承运商
	  private Organization getOrganizationByInterfaceLog(InterfaceLog log) 
	  {
		  if(log.getMessageId()==null)
			  return null;
		  MessageRecord record = (MessageRecord)commonDao.load(MessageRecord.class,log.getMessageId());
		  if(record==null)
			  return null;
		  else
		  {
			  PickTicket pickTicket = (PickTicket)commonDao.load(PickTicket.class,record.getMessageId());
			  if(pickTicket==null)
				  return null;
			  else
				  return  pickTicket.getCarrier();
		  }
	
	  }
	  //根据消息ID获取销售单（SORDER），返回其承运商
	  private Organization getOrganizationByInterfaceLogForSorder(InterfaceLog log) 
	  {
		  if(log.getMessageId()==null)
			  return null;
		  SOrder sorder = (SOrder)commonDao.load(SOrder.class,log.getMessageId());
		  if(sorder==null)
			  return null;
		  else
		  {
				  return  sorder.getCarrier();
		  }
	
	  }
	  
	  /**
	   * Any reply other than "0" maps to the success text, and "0" maps to the failure text.
	   */
	  private  String getSNDAResult(String response){
		  try {
			  if(!"0".equals(response)){
				  return "处理成功！";
			  }else{
				  return "处理失败！";
			  }
			
		}catch (Exception e) {
			e.printStackTrace();
			return "处理成功！";
		}
	  }

	  /**
	   * Expects XML whose root has a child named "Staus", where text "0" means success; a parse
	   * error, or a missing element causing a NullPointerException, lands in the catch and gives
	   * the failure text.
	   */
	  private  String getResult(String response){
		  try {
			  String newStr = XMLUtils.del_r(response);
		      Document message = DocumentHelper.parseText(newStr.trim());
		      Element xml = message.getRootElement();
		      Element Staus = xml.element("Staus");
		      if(!"0".equals(Staus.getText())){
		    	  return "处理失败！";
		      }else{
		    	  return "处理成功！";
		      }
			
		}catch (Exception e) {
			e.printStackTrace();
			return "处理失败！";
		}
	  }
	  
	  /**
	   * Each of the four keys must be present, since toString on a missing value throws; count may
	   * arrive as any value whose string form is an integer.
	   */
	  private  boolean beContinue(Map<String, Object> map){
		  this.reference = map.get("reference").toString();
		  this.operTime = (Date) map.get("operTime");
		  this.count = Integer.valueOf(map.get("count").toString()).intValue();
		  return Boolean.valueOf(map.get("beContinue").toString()).booleanValue();
	  }
	  
	  private  boolean beContinueAT(Map<String, Object> map){
		  this.referenceAT = map.get("reference").toString();
		  this.operTimeAT = (Date) map.get("operTime");
		  this.countAT = Integer.valueOf(map.get("count").toString()).intValue();
		  return Boolean.valueOf(map.get("beContinue").toString()).booleanValue();
	  }
	  /**
	   * 按当月的AutoTransRule规则定时向SAP发送自动转储请求
	   */
	  public void sendSAPAutoTrans(){
		  boolean isFirstDayOfMonth = false;
		  Date realnow = new Date();
		  Calendar now = Calendar.getInstance();
		  int year = now.get(Calendar.YEAR);
		  // Calendar.MONTH is zero-based, hence the +1; year and month select the rules below.
		  int month = now.get(Calendar.MONTH) + 1;
		  try {
			  // On success, realnow has its seconds cut off, so the cycle test in autoTrans works
			  // on whole minutes; on a parse error the unrounded time stays.
			  realnow = df1.parse(df2.format(realnow)+":00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		  String monthStr ="";
		  // Pads to two digits, e.g. month 3 becomes "03", so firstMis has the same form as the
		  // df2 string plus ":00".
		  if(month<10){
			  monthStr = "0"+month;
		  }else{
			  monthStr = month+"";
		  }
		  String firstMis = year+"-"+monthStr+"-01 00:00:00";
		  // True only in the first minute of the month's first day.
		  if(firstMis.equals(df2.format(realnow)+":00")){//月初
			  isFirstDayOfMonth = true;
		  }
		  // The time is worked out before this check, but nothing is sent when the check says
		  // stop.
		  if(!beContinueAT(bussinessLogManager.beContinue(SAPAutoTrans, referenceAT, operTimeAT, countAT))){
			  return;
		  }
		  String hql ="select rule from AutoTransRule rule where rule.year="+year+" and rule.month="+month;
		  List<AutoTransRule>rules = commonDao.findByQuery(hql);
		  for (AutoTransRule rule : rules) {
			  // Only rules of type AUTO_TRANS lead to a send.
			  if(rule.getType().equals("AUTO_TRANS")){
				  autoTrans(rule,realnow);
			  }
			  if(rule.getType().equals("AUTO_CHECK")){
			  }
		  }
	  }
	  
	  private void autoTrans(AutoTransRule rule,Date realnow){
		  // Fires only strictly inside the rule's window. mis is in whole minutes because the long
		  // division runs before the conversion to double. For example, start 08:00, realnow 08:30
		  // and cycle 15 give 30, and 30 % 15 is 0, so a request is sent; at 08:40 the remainder
		  // of 10 skips it.
		  if(rule.getStartTime().before(realnow)&&realnow.before(rule.getEndTime())){
			  double mis = ((realnow.getTime()) - (rule.getStartTime().getTime()))/60000;
			  if(mis%rule.getCycleTime()==0){
				  System.out.println("自动转储，时间："+df1.format(new Date())+"---"+realnow.getTime()+"--"+rule.getStartTime().getTime()+"--"+mis);
				  sendAutoTrans("AUTO_TRANS",rule.getCountDateStart(),rule.getCountDateEnd());
			  }
		  }
	  }
	  
	  /**
	   * Same window and cycle test as autoTrans, but it also fires in the first minute of the
	   * month, and it only prints a line.
	   */
	  private void autoCheck(AutoTransRule rule,Date realnow,boolean isFirstDayOfMonth){
		  if(rule.getStartTime().before(realnow)&&realnow.before(rule.getEndTime())){
			  double mis = ((realnow.getTime()) - (rule.getStartTime().getTime()))/60000;
			if( mis%rule.getCycleTime()==0 || isFirstDayOfMonth){
				System.out.println("自动开票"+df1.format(realnow));
			}
		  }
	  }
	  
	  /**
	   * Creates and stores the log first, so the attempt has a row even if the call fails; both
	   * paths then store and flush, writing the final status to the database at once.
	   */
	  private void sendAutoTrans(String command,Date stDate,Date endDate){
		  HibernateTemplate hib3Template = commonDao.getHibernateTemplate();
		  InterfaceLog interfaceLog = createInterfaceLogByCommand(command);
		  String xml = getSendXMLForAutoTrans(command,stDate, endDate);
		  interfaceLog.setRequestContent(xml);
		  interfaceLog.setMessageId(0L);
		  interfaceLog.setFunction("INTERFACE");
		  interfaceLog.setReSenderCount(interfaceLog.getReSenderCount()+1);
		  interfaceLog.setDealTime(new Date());
		  String responeXML =null;
		  try{
			  // The reply is not inspected: any call that does not throw ends as FINISH with the
			  // success text.
			  responeXML = misExt_AutoTrans.getMISExtToSAP_AutoTrans_QDPort0().invokeAutoTrans(interfaceLog.getRequestContent());
		  }catch(Exception e){
			  e.printStackTrace();
			  interfaceLog.setStatus("ERROR");
			  interfaceLog.setResponseTime(new Date());
			  interfaceLog.setResponseContent(responeXML);
			  commonDao.store(interfaceLog);
			  hib3Template.flush();
			  return;
		  }

		  interfaceLog.setResponseTime(new Date());
		  interfaceLog.setResponseContent(responeXML);
		  interfaceLog.setErrorLog("处理成功！");
		  interfaceLog.setStatus("FINISH");
		  commonDao.store(interfaceLog);
		  hib3Template.flush();

		  if(command.equals("AUTO_TRANS")){
		  }
	  }
	  
	  /**
	   * Stores one AutoTransInfo per VIN; a VIN that already has a row is skipped, so replaying
	   * the same reply adds nothing.
	   */
	  private void createAutoTransInfo(String responeXML){
		  List<AutoTransInfo> list = new ArrayList<AutoTransInfo>();
		  // A parse failure leaves the list empty, and an empty reply gives none, so nothing is
		  // stored.
		  try{
			  list = getAutoTransInfosFromXml(responeXML);
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  if(list==null)return;
		  for (AutoTransInfo autoTransInfo : list) {
			  String hql ="select info from AutoTransInfo info where vin='"+autoTransInfo.getVin()+"'";
			  List<AutoTransInfo> infos = commonDao.findByQuery(hql);
			  if(infos!=null&&infos.size()>0){
				  continue;
			  }else{
				  commonDao.store(autoTransInfo);
			  }
		  }
	  }
	  
	  /**
	   * Returns null for a null or empty reply, and otherwise a list, possibly empty, with at most
	   * one entry per TRANS_INFO child of the root.
	   */
	  public List<AutoTransInfo> getAutoTransInfosFromXml(String responseXml)throws Exception{
		  if(responseXml==null||responseXml.equals(""))return null;
		  SimpleDateFormat  df=new SimpleDateFormat(DateUtil.YMD_HMS);
		  String newStr = XMLUtils.del_r(responseXml);
		  Document message = DocumentHelper.parseText(newStr.trim());
		  Element xml = message.getRootElement();
		  Iterator TRANS_INFO = xml.elementIterator("TRANS_INFO");
		  List<AutoTransInfo> list = new ArrayList<AutoTransInfo>();
		  while (TRANS_INFO.hasNext()) {
			  AutoTransInfo autoTransInfo = new AutoTransInfo();
			  Element content = (Element) TRANS_INFO.next();
			  Element VIN = content.element("VIN");
			  // Entries without a VIN of at least 10 characters, without TRANS_TIME or without
			  // STATUS are dropped rather than failing the whole reply.
			  if (VIN == null||"".equals(VIN.getText())||!(VIN.getText().length()>=10))continue;
			  autoTransInfo.setVin(VIN.getText());
			  
			  Element TRANS_TIME = content.element("TRANS_TIME");
			  if (TRANS_TIME == null||"".equals(TRANS_TIME.getText()))continue;
			  Date transTime = new Date();
			  // A TRANS_TIME that does not parse keeps the current time set just above.
			  try{
				  transTime = df.parse(TRANS_TIME.getText());
			  }catch (Exception e) {
			  }
			  autoTransInfo.setTransTime(transTime);
			  
			  Element STATUS = content.element("STATUS");
			  if (STATUS == null||"".equals(STATUS.getText()))continue;
			  // Only "S" counts as success; any other non-empty status is stored as failure.
			  if(STATUS.getText().equals("S")){
				  autoTransInfo.setSuccess(true);
			  }else{
				  autoTransInfo.setSuccess(false);
			  }
			  
			  // Every kept entry needs a DESC element: without it, getText throws and the whole
			  // method fails.
			  Element DESC = content.element("DESC");
			  autoTransInfo.setDesc(DESC.getText()==null?"":DESC.getText());
			  
			  list.add(autoTransInfo);
		  }
		  return list;
	  } 
	  
	  /**
	   * Stores the log right away with status READY; sendAutoTrans then updates it and stores it
	   * again.
	   */
	  private InterfaceLog createInterfaceLogByCommand(String command) {
		  InterfaceLog log = new InterfaceLog();
		  log.setToSYS("EAI");
		  log.setRequest("REQUEST");
		  log.setRequestTime(new Date());
		  log.setType(command);
		  log.setStatus("READY");
		  commonDao.store(log);
		  return log;
	  }
	  
	  /**
	   * Builds a flat root element. Command AUTO_TRANS gives eight children: UNICODE, TYPE,
	   * SENDTIME, ENDTIME, ORDER_START_DATE, ORDER_END_DATE, STATUS and REMARK. Any other command
	   * leaves out the two order dates.
	   */
	  public String getSendXMLForAutoTrans(String command,Date stDate,Date endDate){
		  Document _doc = DocumentHelper.createDocument();
		  Element _root = _doc.addElement("root");
		  Element UNICODE = _root.addElement("UNICODE");
		  UNICODE.setText(df3.format(new Date()));
		  Element TYPE = _root.addElement("TYPE");
		  TYPE.setText(command);
		  Element SENDTIME = _root.addElement("SENDTIME");
		  SENDTIME.setText(df1.format(new Date()));
		  Element ENDTIME = _root.addElement("ENDTIME");
		  ENDTIME.setText("");
		  // The command is trimmed before this comparison, unlike the TYPE text, which keeps the
		  // command as given.
		  if(command.trim().equals("AUTO_TRANS")){
			  Element ORDER_START_DATE = _root.addElement("ORDER_START_DATE");
			  ORDER_START_DATE.setText(df1.format(stDate));
			  Element ORDER_END_DATE = _root.addElement("ORDER_END_DATE");
			  ORDER_END_DATE.setText(df1.format(endDate));
		  }
		  Element STATUS = _root.addElement("STATUS");
		  STATUS.setText("1");
		  Element REMARK = _root.addElement("REMARK");
		  REMARK.setText("");
		  return _doc.asXML();
	  }
}
