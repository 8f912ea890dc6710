/*
 * Reads an XML batch of tgtOMAI records, turns each record into an OrderInfo that holds its
 * looked-up entities plus any error text, and then either applies the batch or replies with the
 * errors. A record's CommandField picks the action: SNDA builds a new sales order, SCAN cancels
 * one and its pick-ticket lines, QDJH creates, updates or closes a purchase delivery plan, and
 * QDKW changes a lot flag on one vehicle. Validation runs fully before any write. If any record
 * has an error, only the valid QDKW records are applied and the reply lists the errors; otherwise
 * every record is applied and an all-success reply is returned. The success and error counters and
 * the cached company are instance fields, and the counters are reset at the start of each call, so
 * the getters report the latest call.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.swms.server.model.base.BillType;
import com.melnolix.swms.server.model.base.Item;
import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.swms.server.model.base.Location;
import com.melnolix.swms.server.model.base.NewLotInfo;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.PackageUnit;
import com.melnolix.swms.server.model.base.VhColor;
import com.melnolix.swms.server.model.base.VhModel;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.swms.server.model.inventory.Inventory;
import com.melnolix.swms.server.model.inventory.ItemKeyInventory;
import com.melnolix.swms.server.model.receiving.ASNDetail;
import com.melnolix.swms.server.model.receiving.POOrder;
import com.melnolix.swms.server.model.rules.LotRule;
import com.melnolix.swms.server.model.shipping.PickTicket;
import com.melnolix.swms.server.model.shipping.PickTicketDetail;
import com.melnolix.swms.server.model.shipping.SOrder;
import com.melnolix.swms.server.model.shipping.SOrderDetail;
import com.melnolix.swms.server.service.interfaceLog.InterfaceLogManager;
import com.melnolix.swms.server.service.sequence.BussinessCodeManager;
import com.melnolix.swms.server.service.webservice.SendOrderManager;
import com.melnolix.swms.server.utils.DateUtil;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.model.EntityFactory;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

public class DefaultSendOrderManager extends DefaultBaseManager implements SendOrderManager
{
	/**
	 * Company organization used on orders, items and item lookups; getCompany loads it on first
	 * use and keeps it for later calls.
	 */
	private Organization company;
	/**
	 * Set by dealWithSendOrderByXml and read through getSuccessCount; like errorCount it reflects
	 * only the latest batch.
	 */
	private int successCount = 0;
	private int errorCount   = 0;
	
	private final BussinessCodeManager bussinessCodeManager;
	private final InterfaceLogManager interfaceLogManager;
	
	public DefaultSendOrderManager(BussinessCodeManager bussinessCodeManager,InterfaceLogManager interfaceLogManager)
	{
		this.bussinessCodeManager = bussinessCodeManager;
		this.interfaceLogManager  = interfaceLogManager;
	}
	
	/**
	 * Returns the XML reply for the batch. A parse exception, or a document with no tgtOMAI
	 * children, gives the same parse-error reply. Example: 3 records with 1 error give
	 * successCount 2, errorCount 1, a reply with Flag W, and only the valid QDKW records applied.
	 */
	public String dealWithSendOrderByXml(String xml)
	{		
		successCount = 0;
		errorCount   = 0;
		
		List<OrderInfo> list = null;
		try
		{
			// Any exception here, including a NumberFormatException from a non-numeric amount, is
			// swallowed, so list stays null and the parse-error reply follows.
			list = getSendOrderFromXml(xml);
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
		
		String result = null;
		
		//XML文件解析失败
		if(list == null || list.size() == 0)
		{
			result = XMLUtils.getSAPAllSucessOrErrorXml(false,"XML文件解析出错;");
			return result;
		}
		else
		{
			List<OrderInfo> errorOrderInfos = new ArrayList<OrderInfo>();
			List<OrderInfo> successOrderInfos = new ArrayList<OrderInfo>();
			
			//剥离错误信息
			for(OrderInfo orderInfo:list)
			{
				// Valid records carry an empty error string: the parser sets sb.toString() for
				// them, or "" for a SCAN record that passed its check.
				if(StringUtils.isEmpty(orderInfo.getError()))
				{
					successOrderInfos.add(orderInfo);
				}
				else
				{
					errorOrderInfos.add(orderInfo);
				}
			}
			
			try
			{
				if(errorOrderInfos.size() != 0)
				{
					successCount = successOrderInfos.size();
					errorCount   = errorOrderInfos.size();
					
					//全部信息存在错误
					if(errorOrderInfos.size() == list.size())
					{
						// The flag becomes Flag 1 in the reply when every record failed and Flag W
						// when only some failed.
						result = getSAPErrorXML(errorOrderInfos,true);
					}
					else
					{
						result = getSAPErrorXML(errorOrderInfos,false);
					}
					
					//存在一个错误，而其他正确
					//对于那些正确的QDKW,执行商品车确认出库
					for(OrderInfo oi : successOrderInfos)
					{
						// Valid records always have a command set, so equals cannot meet null
						// here. SNDA, SCAN and QDJH records from a batch with errors are not
						// applied at all.
						if(oi.getCommandField().equals("QDKW"))
						{
							confirmVehicle(oi);
						}
					}
					
					//将错误信息返回
					return result;
				}
				else
				{
					errorCount   = 0;
					successCount = successOrderInfos.size();
					
					//全部不存在错误
					if(successOrderInfos.size() == list.size())
					{
						result = XMLUtils.getSAPAllSucessOrErrorXml(true,null);
					}
					
					//没有错误信息
					dealSOrderByOrderInfos(successOrderInfos,xml);
					
					return result;
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Nothing of the batch stays stored, as the reply says.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				
				errorCount   = 0;
				successCount = 0;
				
				// This OrderInfo carries only the message, so the reply's ZNO, ZDCODE, VBELN and
				// SERNR elements come out empty.
				OrderInfo info = new OrderInfo();
				info.setError("数据库操作出错:"+e.getMessage());
				
				List<OrderInfo> infos = new ArrayList<OrderInfo>();
				infos.add(info);
				
				//返回错误信息
				result = getSAPErrorXML(infos,true);
				
				return result;
			}
			
		}
	}
	
	/**
	 * Builds a root element with Flag (1 when flag is true, W otherwise), a fixed repFlag of 1,
	 * and one resultMISExt per info. Each resultMISExt holds the current time, the error text, the
	 * unique code, the command, the delivery number and the VIN, with null values written as empty
	 * strings.
	 */
	private String getSAPErrorXML(List<OrderInfo> infos,boolean flag)
	{
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("root");
		
		Element Flag =  root.addElement("Flag");
		if(flag)
		{
			Flag.setText("1");
		}
		else
		{
			Flag.setText("W");
		}
		
		//默认repFlag为1
		Element repFlag = root.addElement("repFlag");
		repFlag.setText("1");
		
		for(OrderInfo info:infos)
		{			
			Element content = root.addElement("resultMISExt");
			
			Element ZERTIME = content.addElement("ZERTIME");
			ZERTIME.setText(DateUtil.formatDateYMD_HMSToStr(new Date()));
			
			Element ZTEXT = content.addElement("ZTEXT");
			ZTEXT.setText(info.getError());
			
			Element ZNO = content.addElement("ZNO");
			ZNO.setText(info.getUniqueCode()==null?"":info.getUniqueCode());
			
			Element ZDCODE = content.addElement("ZDCODE");
			ZDCODE.setText(info.getCommandField()==null?"":info.getCommandField());
			
			Element VBELN = content.addElement("VBELN");
			VBELN.setText(info.getDeliveryNumber()==null?"":info.getDeliveryNumber());
			
			Element SERNR = content.addElement("SERNR");
			SERNR.setText(info.getVin()==null?"":info.getVin());
		}
		
		return doc.asXML();
	}
	
	/**
	 * Applies each validated record by its command, in list order. The xml is passed on only to
	 * the carrier-specific cancel log.
	 */
	private void dealSOrderByOrderInfos(List<OrderInfo> orderInfos,String xml)
	{		
		for(OrderInfo orderInfo:orderInfos)
		{						
			if("SNDA".equals(orderInfo.getCommandField()))
			{				
				createSOrderByOrderInfo(orderInfo);
			}
			
			if("SCAN".equals(orderInfo.getCommandField()))
			{
				// cancelSOrder can still refuse if a pick ticket left the OPEN/ACTIVE/CANCEL
				// states after validation. The cancel is logged either way, but the carrier log
				// below runs only on success.
				boolean hasCanceled = cancelSOrder(orderInfo.getOrder());
				
				interfaceLogManager.dealWithCancelOrder(orderInfo.getOrder());
				
				if(hasCanceled)
				{
					// getOrder is set only for SCAN records that passed checkOrder.
					if(orderInfo.getOrder().getCarrier() != null && orderInfo.getOrder().getCarrier().getCode().equals("ANJI"))
					{
						interfaceLogManager.dealWithCancelOrderForAnji(orderInfo.getOrder(),xml);
					}
				}
			}
			
			if("QDJH".equals(orderInfo.getCommandField()))
			{
				dealPOInfo(orderInfo);
			}
			
			if("QDKW".equals(orderInfo.getCommandField()))
			{
				confirmVehicle(orderInfo);
			}
		}
	}
	
	/**
	 * Chooses between two vehicles by isRepair, which the parser sets. A vehicle found in
	 * inventory gets its lot propC9 cleared. A vehicle found only among repair ASN details gets
	 * propC9 set to QW00.
	 */
	private void confirmVehicle(OrderInfo orderInfo)
	{
		//库存
		if(!orderInfo.isRepair)
		{
			ItemKeyInventory iki = orderInfo.getInv().getItemKeyInventory();					
			//修改商品车的入库状态
			if(iki.getItemKey().getLotInfo().getPropC9() != null)
			{
				//清空批次信息的入库还是维修入库
				iki.getItemKey().getLotInfo().setPropC9(null);
				
				commonDao.store(iki);
			}
		}
		//在途
		else
		{
			ASNDetail detail = orderInfo.getAsnDetail();
			detail.getLotInfo().setPropC9("QW00");
			
			commonDao.store(detail);
		}
	}
	
	/**
	 * For final status C, closes the plan found during validation. For U, either updates the
	 * planned quantity of the existing plan or creates a new plan, first creating the item when it
	 * is unknown.
	 */
	private void dealPOInfo(OrderInfo orderInfo)
	{
		// df parses the rebuilt date string with DateUtil's date-time pattern; df2 keeps only the
		// day.
		SimpleDateFormat df = new SimpleDateFormat(DateUtil.YMD_HMS);
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		
		POOrder po = orderInfo.getPorder();
		// Valid QDJH records always have finalStatus C or U, since any other value added an error
		// during parsing.
		if(orderInfo.getFinalStatus().equals("C"))
		{
			po.setStatus(orderInfo.getFinalStatus());

			commonDao.store(po);
			
			return;
		}
		else
		{
			//存在差异
			if(po != null)
			{
				// Only the planned quantity changes; the dates and status of the existing plan are
				// kept.
				po.setPlanQuantity(orderInfo.getVehicleAmount());
			}
			//新的采购发货计划
			else
			{
				if(orderInfo.getItem() == null)
				{
					// The item is built from the 13-character material, using the model and color
					// found during parsing.
					createItemByVSN(orderInfo.getMaterial(), orderInfo.getVhModel(), orderInfo.getVhColor());
				}
				
				po = new POOrder();
				po.setCode(orderInfo.getDeliveryNumber());
				po.setVsn(orderInfo.getMaterial());
				po.setPlanQuantity(orderInfo.getVehicleAmount());
				// A new plan starts with nothing received.
				po.setReceivedQuantity(0);
				
				po.setStartDate(orderInfo.getPlanningLeavingTime());
				
				// Formatting to yyyy-MM-dd and parsing back with 23:59:59 moves the end date to
				// the last second of the arrival day. Without an EndTime, or if parsing fails, the
				// end date falls back to the start date.
				try
				{
					String dfs = df2.format(orderInfo.getPlanningArrivingTime());
					po.setEndDate(df.parse(dfs+" 23:59:59"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					po.setEndDate(orderInfo.getPlanningLeavingTime());
				}
				po.setStatus(orderInfo.getFinalStatus());
				po.setCreatedTime(new Date());				
			}
			
			commonDao.store(po);
		}
	}

	/**
	 * Builds and stores a sales order from a validated SNDA record. It adds one detail of quantity
	 * 1 for each matching damage VIN, then one detail for the remaining vehicles. Example:
	 * VehicleAmount 5 with 2 damage VINs gives two details of 1 and one detail of 3.
	 */
	private void createSOrderByOrderInfo(OrderInfo orderInfo)
	{
		SOrder order = new SOrder();
		order.setWarehouse(orderInfo.getOriginalSpot());
		order.setCompany(getCompany());
		order.setBillType(orderInfo.getBillType());
		order.setCode(orderInfo.getDeliveryNumber());
		order.setCustomer(orderInfo.getDestinationSpot());
		order.setShipToName(orderInfo.getDestinationSpot().getName());
		order.setShipToContact(orderInfo.getDestinationSpot().getContact());
		order.setShipToAddress(orderInfo.getDestinationSpot().getAddress());
		order.setOrderDate(orderInfo.getOrderDate());
		order.setOrderQuantity(orderInfo.getVehicleAmount());
		order.setDetails(new ArrayList<SOrderDetail>());
		// A non-numeric Priority throws NumberFormatException here, and the catch in
		// dealWithSendOrderByXml turns it into a rollback and an error reply.
		order.setPriority(Integer.parseInt(orderInfo.getPriority()));
		order.setIntendShipDate(orderInfo.getPlanningLeavingTime());
		order.setRequireArriveDate(orderInfo.getPlanningArrivingTime());
		order.setRoute(orderInfo.getNode());
		order.setStatus("ACTIVE");
		order.setOrderCompleteStatus("UNSHIP");
		// The raw DamageVIN text goes on the order, while the filtered damageVINs array decides
		// the details below.
		order.setDamageVINs(orderInfo.getDamageVIN());
		order.setOrderReason(orderInfo.getOrderReason());
		
		// The order is tripartite only for a SALESROOM customer whose code starts with S in either
		// case; it then takes the customer's bank.
		if("SALESROOM".equals(order.getCustomer().getCustomerType()) && order.getCustomer().getCode().toUpperCase().startsWith("S"))
		{
			order.setTripartite(true);
			order.setBank(order.getCustomer().getBank());
		}
		else
		{
			order.setTripartite(false);
		}
		
		// The first SHIP-type location of the warehouse becomes the dock; with none, the dock
		// stays unset.
		List<Location> locations = commonDao.findByNamedQuery("getLocationsByType", new String[]{"type","warehouseId"}, new Object[]{"SHIP", order.getWarehouse().getId()});
		if(!locations.isEmpty())
		{
			order.setDock(locations.get(0));
		}
		
		int amount = 0;
		String[] damageVINs = orderInfo.getDamageVINs();
		if(damageVINs != null && damageVINs.length > 0)
		{
			for(String damageVIN:damageVINs)
			{
				SOrderDetail detail = new SOrderDetail();
				detail.setOrder(order);
				detail.setItem(orderInfo.getItem());
				detail.setVsn(orderInfo.getMaterial());
				detail.setPackageUnit(detail.getItem().getMinPackageUnit());
				
				NewLotInfo lotInfo = new NewLotInfo();
				// Material is 15 characters long, so this takes its last five characters.
				// checkDamageVIN compares propC1 against the same range.
				lotInfo.setPropC1(orderInfo.getMaterial().substring(10, 15));
				// propC2 gets the record's Vin, while the damaged vehicle's VIN is kept separately
				// through setDamageVIN.
				lotInfo.setPropC2(orderInfo.getVin());
				lotInfo.setPropC5(orderInfo.getMaterial());
				
				detail.setNewLotInfo(lotInfo);
				detail.setOrderQuantity(1);		
				detail.setOrderQtyOfMasterUnit(1);
				
				amount ++;
				detail.setDamageVIN(damageVIN);
				
				order.getDetails().add(detail);
			}				
		}
		
		// When the damage VINs already cover VehicleAmount, no remainder detail is added. If
		// damageVINs is null, a single detail holds the whole amount.
		if(amount < orderInfo.getVehicleAmount())
		{
			SOrderDetail detail = new SOrderDetail();
			detail.setOrder(order);
			detail.setItem(orderInfo.getItem());
			detail.setVsn(orderInfo.getMaterial());
			detail.setPackageUnit(detail.getItem().getMinPackageUnit());
			
			NewLotInfo lotInfo = new NewLotInfo();
			lotInfo.setPropC1(orderInfo.getMaterial().substring(10, 15));
			lotInfo.setPropC2(orderInfo.getVin());
			lotInfo.setPropC5(orderInfo.getMaterial());
			
			detail.setNewLotInfo(lotInfo);
			detail.setOrderQuantity(orderInfo.getVehicleAmount()-amount);		
			detail.setOrderQtyOfMasterUnit(orderInfo.getVehicleAmount()-amount);
			
			order.getDetails().add(detail);
		}
		
		order.setUpdateTime(new Date());
		commonDao.store(order);
	}

	/**
	 * Returns false, changing nothing, when any pick ticket of the order is in a state other than
	 * OPEN, ACTIVE or CANCEL. Otherwise it removes the ticket lines that point at this order's
	 * details, deletes tickets left empty, and marks the order CANCEL. An order with no details is
	 * marked CANCEL at once.
	 */
	private boolean cancelSOrder(SOrder order)
	{
		if(order.getDetails().size() == 0)
		{
			order.setStatus("CANCEL");
			return true;
		}
		
		List<SOrderDetail> orderDetails = order.getDetails();
		
		List<PickTicket> pickTickets = commonDao.findByNamedQuery("getPickTicketsByOrderId", new String[]{"orderId"}, new Object[]{order.getId()});
		// Every ticket is checked before any is changed, so a refusal leaves all tickets as they
		// were.
		for (PickTicket pickTicket : pickTickets)
		{
			if(!"OPEN".equals(pickTicket.getStatus()) && !"ACTIVE".equals(pickTicket.getStatus()) && !"CANCEL".equals(pickTicket.getStatus()))
			{
				return false;
			}
		}
		
		// 更新提车单信息
		for (PickTicket pickTicket : pickTickets) 
		{
			// Ids are gathered first and removed afterwards, so the detail collection is not
			// changed while it is being iterated.
			List<Long> toBeRemoved = new ArrayList<Long>();
			for(PickTicketDetail detail : pickTicket.getPickTicketDetails())
			{
				if(orderDetails.contains(detail.getOrderDetail()))
				{
					toBeRemoved.add(detail.getId());
				}
			}
			
			pickTicket.removeDetails(toBeRemoved);
			pickTicket.writeOrderCodes();
			
			// Only tickets left with zero order quantity are deleted; the others stay with their
			// remaining lines.
			if(pickTicket.getOrderQuantity() == 0)
			{
				commonDao.delete(pickTicket);
			}
		}
		
		order.setStatus("CANCEL");
		
		return true;
	}
	
	/**
	 * Produces exactly one OrderInfo per tgtOMAI element, with error messages joined in sb. A
	 * missing or unknown CommandField gives a record that holds only an error. QDJH and QDKW are
	 * validated in their own branch, while SNDA and SCAN share the common field checks, and SCAN
	 * stops after the order lookup.
	 */
	private List<OrderInfo> getSendOrderFromXml(String str) throws Exception
	{
		String newStr = XMLUtils.del_r(str);
		SAXReader reader = new SAXReader();
		// External entities and external DTD loading are turned off, so parsing does not fetch
		// resources named inside the document.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document message = reader.read(new StringReader(newStr.trim()));
		
		Element xml = message.getRootElement();
		
		@SuppressWarnings("unchecked")
		Iterator<Element> tgtOMAIs = xml.elementIterator("tgtOMAI");
		
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		while(tgtOMAIs.hasNext())
		{
			StringBuffer sb = new StringBuffer();
			
			OrderInfo orderInfo = new OrderInfo();
			
			Element content = tgtOMAIs.next();
			Element commandField = content.element("CommandField");
			
			{
				if(commandField == null || "".equals(commandField.getText()))
				{
					sb.append("CommandField不能为空;");						

					orderInfo.setError(sb.toString());						
					list.add(orderInfo);
					
					continue;
				}
				
				if(!("SNDA".equals(commandField.getText()) || "SCAN".equals(commandField.getText()) || "QDJH".equals(commandField.getText()) || "QDKW".equals(commandField.getText())))
				{
					sb.append("CommandField错误;");					

					orderInfo.setError(sb.toString());
					list.add(orderInfo);
					
					continue;
				}
				
				orderInfo.setCommandField(commandField.getText());
								
				// The QDJH and QDKW branches each end with continue, so they never reach the
				// SNDA/SCAN fields below.
				if(!"SNDA".equals(commandField.getText()) && !"SCAN".equals(commandField.getText()))
				{
					//校验时同时过滤
					if("QDJH".equals(commandField.getText()))
					{
						Element finalStatus = content.element("FinalStatus");
						if(finalStatus == null || "".equals(finalStatus.getText()))
						{
							sb.append("FinalStatus不能为空");
						}
						else if("C".equals(finalStatus.getText()) || "U".equals(finalStatus.getText()))
						{
							orderInfo.setFinalStatus(finalStatus.getText());
						}
						else
						{
							sb.append("FinalStatus错误;");
						}
						
						Element deliveryNumber = content.element("DeliveryNumber");
						Element vsn = content.element("Material");
						
						if(vsn == null || "".equals(vsn.getText()))
						{
							sb.append("VSN不能为空;");
						}
						else
						{
							// A QDJH Material must be 14 characters; its first 10 form the item
							// code, and the stored material drops the last character. Example: a
							// 14-character value keeps 13 characters.
							if(vsn.getText().length() != 14)
							{
								sb.append("VSN位数错误;");
							}
							else
							{
								String itemCode = vsn.getText().substring(0, 10);
								Item item =(Item) commonDao.findByNamedQueryUniqueResult("getItemByCompanyAndCode",new String[] {"code", "companyId"}, new Object[]{itemCode, getCompany().getId()});
								if(item == null)
								{
									// When the item is unknown, the model code is taken from the
									// first 4 characters of the item code and the color code from
									// characters 7 and 8. Both must exist so that dealPOInfo can
									// create the item later.
									VhModel vhModel = (VhModel) commonDao.findByNamedQueryUniqueResult("getVhModelByCode", new String[]{"code"}, new Object[]{itemCode.substring(0,4)});
									VhColor vhColor = (VhColor) commonDao.findByNamedQueryUniqueResult("getVhColorByCode", new String[]{"code"}, new String[]{itemCode.substring(7, 9)});
									
									if(vhModel != null && vhColor != null)
									{
										orderInfo.setMaterial(vsn.getText().substring(0, vsn.getText().length()-1));
										orderInfo.setVhColor(vhColor);
										orderInfo.setVhModel(vhModel);
									}
									else
									{
										sb.append("VSN码错误;");
									}
								}
								else
								{
									orderInfo.setMaterial(vsn.getText().substring(0, vsn.getText().length()-1));
									orderInfo.setItem(item);
								}
							}
						}
						
						if(deliveryNumber == null || "".equals(deliveryNumber.getText()))
						{
							sb.append("DeliveryNumber不能为空;");
						}
						else
						{
							// The lookup uses the material set above, which is null when the VSN
							// check failed.
							POOrder po = (POOrder) commonDao.findByNamedQueryUniqueResult("getPOorderByCode",new String[]{"code","vsn"}, new Object[]{deliveryNumber.getText(),orderInfo.getMaterial()});
							
							// Final status C needs an existing plan. With status U, an existing
							// plan is attached, and otherwise the delivery number is kept for
							// creating a new plan.
							if("C".equals(orderInfo.getFinalStatus()))
							{
								if(po == null)
								{
									sb.append("指定计划不存在");
								}
								else
								{
									orderInfo.setPorder(po);
								}
							}
							else
							{
								if(po == null)
								{
									orderInfo.setDeliveryNumber(deliveryNumber.getText());
								}
								else
								{
									orderInfo.setPorder(po);
								}
							}
						}
						
						Element vehicleAmount = content.element("PlanAmount");
						if(vehicleAmount != null && !"".equals(vehicleAmount.getText()))
						{
							orderInfo.setVehicleAmount(Integer.valueOf(vehicleAmount.getText()));
						}
						
						Element planningLeavingTime = content.element("StartTime");
						if(planningLeavingTime != null && !"".equals(planningLeavingTime.getText()))
						{
							try
							{
								// QDJH dates use yyyyMMdd, unlike the SNDA times below, which use
								// DateUtil's default pattern.
								orderInfo.setPlanningLeavingTime(DateUtil.getDate(planningLeavingTime.getText(),"yyyyMMdd"));
							}
							catch(Exception e)
							{
								sb.append("StartTime格式错误;");
							}
						}
						
						Element planningArrivingTime = content.element("EndTime");
						if(planningArrivingTime != null && !"".equals(planningArrivingTime.getText()))
						{
							try
							{
								orderInfo.setPlanningArrivingTime(DateUtil.getDate(planningArrivingTime.getText(),"yyyyMMdd"));
							}
							catch(Exception e)
							{
								sb.append("EndTime格式错误;");
							}
						}
					}
					else if("QDKW".equals(commandField.getText()))
					{
						Element vin = content.element("Vin");
						if(vin != null && !"".equals(vin.getText()))
						{
							orderInfo.setVin(vin.getText());
							
							List<Inventory> invs = commonDao.findByNamedQuery("getInventorysByVIN", new String[]{"vin"}, new Object[]{orderInfo.getVin()});
							List<ASNDetail> details = commonDao.findByNamedQuery("getASNDetailsByRepair", new String[]{"vin"}, new Object[]{orderInfo.getVin()});
							
							// An inventory match is preferred; the repair ASN detail is used only
							// when no inventory row has this VIN.
							if(invs.isEmpty() && details.isEmpty())
							{
								sb.append("转储商品车未找到;");
							}
							else if(!invs.isEmpty())
							{
								orderInfo.setRepair(false);
								orderInfo.setInv(invs.get(0));								
							}
							else
							{
								orderInfo.setRepair(true);
								orderInfo.setAsnDetail(details.get(0));
							}
						}
						else
						{
							sb.append("Vin不能为空;");
						}
						
						// Warehouse is optional here and is only checked when present.
						Element wh = content.element("Warehouse");
						if(wh != null && !"".equals(wh.getText()))
						{
							Warehouse warehouse = (Warehouse)commonDao.findByNamedQueryUniqueResult("getWarehouseByCode",new String[]{"code"},new Object[]{wh.getText()});
							if(warehouse == null)
							{
								sb.append("Warehouse不存在;");
							}
							else
							{
								orderInfo.setWarehouse(warehouse);
							}
						}
					}
					
					orderInfo.setError(sb.toString());
					list.add(orderInfo);
					
					continue;
				}
				
				// The fields from here on are shared by SNDA and SCAN.
				Element id = content.element("Id");
				if(id != null && !"".equals(id.getText()))
				{
					orderInfo.setId(id.getText());
				}
				
				Element uniqueCode = content.element("UniqueCode");
				if(uniqueCode != null && !"".equals(uniqueCode.getText()))
				{
					orderInfo.setUniqueCode(uniqueCode.getText());
				}
				
				Element originalSpot = content.element("OriginalSpot");
				if(originalSpot != null && !"".equals(originalSpot.getText()))
				{
					Warehouse warehouse = (Warehouse)commonDao.findByNamedQueryUniqueResult("getWarehouseByCode",new String[]{"code"},new Object[]{originalSpot.getText()});
					if(warehouse == null)
					{
						sb.append("OriginalSpot不存在;");
					}
					else
					{
						orderInfo.setOriginalSpot(warehouse);
					}
				}
				else
				{
					sb.append("OriginalSpot不能为空;");
				}
				
				// The order found by delivery number must be absent for SNDA (a duplicate check)
				// and present for SCAN.
				SOrder order = null;
				
				Element deliveryNumber = content.element("DeliveryNumber");
				if(deliveryNumber == null || "".equals(deliveryNumber.getText()))
				{
					sb.append("DeliveryNumber不能为空;");
				}
				else
				{
					orderInfo.setDeliveryNumber(deliveryNumber.getText());
					order = (SOrder)commonDao.findByNamedQueryUniqueResult("getSorderByCode",new String[]{"code"},new Object[]{orderInfo.getDeliveryNumber()});
				}
				
				Element destinationSpot = content.element("DestinationSpot");
				if(destinationSpot != null && !"".equals(destinationSpot.getText()))
				{
					Organization customer = (Organization)commonDao.findByNamedQueryUniqueResult("getCustomerByCode",new String[]{"code"},new Object[]{destinationSpot.getText()});
					if(customer == null)
					{
						sb.append("DestinationSpot不存在;");
					}
					else
					{
						orderInfo.setDestinationSpot(customer);
					}
				}
				else
				{
					sb.append("DestinationSpot不能为空;");
				}
				
				Element transportingMethod = content.element("TransportingMethod");
				if(transportingMethod == null || "".equals(transportingMethod.getText()))
				{
					sb.append("TransportingMethod不能为空");
				}
				else
				{
					// Only transport methods ZA, ZB, ZC and ZD are accepted.
					if(!("ZA".equals(transportingMethod.getText()) || "ZB".equals(transportingMethod.getText()) || "ZC".equals(transportingMethod.getText()) || "ZD".equals(transportingMethod.getText())))
					{											
						sb.append("TransportingMethod错误;");
					}
					else
					{
						orderInfo.setTransportMethod(transportingMethod.getText());
					}
				}
				
				Element orderType = content.element("OrderType");
				if(orderType != null && !"".equals(orderType.getText()))
				{
					orderInfo.setOrderType(orderType.getText());
				}
				
				if("SNDA".equals(orderInfo.getCommandField()))
				{
					if(order == null)
					{
						// getBillTypeByOrderInfo needs the transport method and destination read
						// above, so this must come after them. A null result adds no error here.
						orderInfo.setBillType(getBillTypeByOrderInfo(orderInfo));
					}
					else
					{
						sb.append("DeliveryNumber重复;");
					}				
				}
				
				if("SCAN".equals(orderInfo.getCommandField()))
				{
					// The SCAN error is set from this result alone, so messages gathered in sb
					// above do not reach this record.
					String error = null;
					
					if(order != null)
					{
						error = checkOrder(order);
						if(error == null)
						{
							orderInfo.setOrder(order);
						}
					}
					else
					{
						error = "DeliveryNumber对应的订单不存在;";
					}
					
					orderInfo.setError(error == null?"":error);
					list.add(orderInfo);
					
					continue;
				}				
				
				Element vin = content.element("Vin");
				if(vin != null && !"".equals(vin.getText()))
				{
					orderInfo.setVin(vin.getText());
				}
				
				Element vehicleNumber = content.element("VehicleNumber");
				if(vehicleNumber != null && !"".equals(vehicleNumber.getText()))
				{
					orderInfo.setVehicleNumber(vehicleNumber.getText());
				}
				
				Element material = content.element("Material");
				if(material != null && !"".equals(material.getText()))
				{
					// An SNDA Material must be 15 characters; its first 10 form the item code.
					if(material.getText().length() == 15)
					{
						Item item =(Item) commonDao.findByNamedQueryUniqueResult("getItemByCompanyAndCode",new String[] {"code", "companyId"}, new Object[]{material.getText().substring(0, 10), getCompany().getId()});
						if(item == null)
						{
							sb.append("Material错误");
						}
						else
						{
							orderInfo.setItem(item);
							orderInfo.setMaterial(material.getText());
						}
					}
					else
					{
						sb.append("Material错误");
					}
				}
				else
				{
					sb.append("Material不能为空;");
				}
				
				Element planningLeavingTime = content.element("PlanningLeavingTime");
				if(planningLeavingTime != null && !"".equals(planningLeavingTime.getText()))
				{
					try
					{
						// These times are parsed with DateUtil's default pattern.
						orderInfo.setPlanningLeavingTime(DateUtil.getDate(planningLeavingTime.getText()));
					}
					catch(Exception e)
					{
						sb.append("PlanningLeavingTime格式错;");
					}
				}
				
				Element planningArrivingTime = content.element("PlanningArrivingTime");
				if(planningArrivingTime != null && !"".equals(planningArrivingTime.getText()))
				{
					try
					{
						orderInfo.setPlanningArrivingTime(DateUtil.getDate(planningArrivingTime.getText()));
					}
					catch(Exception e)
					{
						sb.append("PlanningArrivingTime格式错误;");
					}
				}
				
				Element priority = content.element("Priority");
				if(priority != null && !"".equals(priority.getText()))
				{
					orderInfo.setPriority(priority.getText());
				}
				else
				{
					sb.append("Priority不能为空;");
				}
				
				Element transportingType = content.element("TransportingType");
				if(transportingType != null && !"".equals(transportingType.getText()))
				{
					orderInfo.setTransportingType(transportingType.getText());
				}
				
				Element orderDate = content.element("OrderDate");
				if(orderDate != null && !"".equals(orderDate.getText()))
				{
					try
					{
						orderInfo.setOrderDate(DateUtil.getDate(orderDate.getText(),"yyyy-MM-dd"));
					}
					catch(Exception e)
					{
						sb.append("OrderDate格式错误;");
					}
				}
				
				Element vehicleAmount = content.element("VehicleAmount");
				if(vehicleAmount != null && !"".equals(vehicleAmount.getText()))
				{
					// A missing VehicleAmount leaves 0. A non-numeric value throws, and the whole
					// batch then gets the parse-error reply.
					orderInfo.setVehicleAmount(Integer.valueOf(vehicleAmount.getText()));
				}
				
				Element orderReason = content.element("OrderReason");
				if(orderReason != null && !"".equals(orderReason.getText()))
				{
					orderInfo.setOrderReason(orderReason.getText());
				}
				
				Element damageVIN = content.element("DamageVIN");
				if(damageVIN != null && !"".equals(damageVIN.getText()))
				{					
					// Damage VINs are filtered only for LP orders with a valid material. Otherwise
					// damageVINs stays null and the order gets one detail. VehicleAmount and
					// OrderType have already been read at this point.
					if(orderInfo.getMaterial() != null && "LP".equals(orderInfo.getOrderType()))
					{
						orderInfo.setDamageVINs(checkDamageVIN(damageVIN.getText(), orderInfo.getMaterial(), orderInfo.getVehicleAmount()));
					}
					
					orderInfo.setDamageVIN(damageVIN.getText());					
				}
				
				Element node = content.element("Node");
				if(node != null && !"".equals(node.getText()))
				{
					orderInfo.setNode(node.getText());
				}
				
				orderInfo.setError(sb.toString());
				list.add(orderInfo);
			}			
		}
		
		return list;
	}
	
	/**
	 * Returns null when the order can be cancelled, or the message to report otherwise. It uses
	 * the same pick-ticket state rule as cancelSOrder. An order with no details is marked CANCEL
	 * here during validation.
	 */
	private String checkOrder(SOrder order)
	{
		if(order.getDetails().size() == 0)
		{
			order.setStatus("CANCEL");
			return "DeliveryNumber对应的订单已取消";
		}
		
		List<PickTicket> pickTickets = commonDao.findByNamedQuery("getPickTicketsByOrderId", new String[]{"orderId"}, new Object[]{order.getId()});
		for (PickTicket pickTicket : pickTickets)
		{
			if(!"OPEN".equals(pickTicket.getStatus()) && !"ACTIVE".equals(pickTicket.getStatus()) && !"CANCEL".equals(pickTicket.getStatus()))
			{
				return "DeliveryNumber对应的订单已调度，不能取消！";
			}
		}
		
		return null;
	}
	
	/**
	 * Splits the text on semicolons and keeps each VIN whose first item key has the item code
	 * equal to VSN characters 0–9 and propC1 equal to characters 10–14. Example: for V1;V2 where
	 * only V1 matches, the result is [V1].
	 */
	private String[] checkDamageVIN(String damageVIN,String VSN,int vehicleAmount)
	{
		String[] vins = damageVIN.split(";");
		List<String> list = new ArrayList<String>();
		for(String vin:vins)
		{
			List<ItemKey> itemKeys = commonDao.findByNamedQuery("getItemKeyByVIN", new String[]{"vin"}, new Object[]{vin});
			if(itemKeys == null || itemKeys.size() > 0)
			{
				//对于损坏编码不进行校验错误，而是默认为第一个
				ItemKey itemKey = itemKeys.get(0);
				
				if(VSN.substring(0, 10).equals(itemKey.getItem().getCode()) && VSN.substring(10, 15).equals(itemKey.getLotInfo().getPropC1()))
				{
					list.add(vin);
				}
			}
		}
		
		return list.toArray(new String[0]);
	}

	/**
	 * Picks a bill type code and loads that bill type for the company. LP orders always get
	 * SP_CLAINS. ZA, ZB and ZC depend on the customer type, where WAREHOUSE gives SP_MOVE,
	 * SALESROOM gives SP_SALE, and any other type gives null. ZD gives SP_LADING for two listed
	 * customer codes and SP_SELF for all others.
	 */
	private BillType getBillTypeByOrderInfo(OrderInfo orderInfo)
	{	
		if(orderInfo.getTransportMethod() == null || orderInfo.getDestinationSpot() == null)
		{				
			return null;
		}
			
		String code = null;
		
		if("LP".equals(orderInfo.getOrderType()))
		{
			code = "SP_CLAINS";
		}
		else if("ZA".equals(orderInfo.getTransportMethod()) || "ZB".equals(orderInfo.getTransportMethod()) || "ZC".equals(orderInfo.getTransportMethod()))
		{
			if("WAREHOUSE".equals(orderInfo.getDestinationSpot().getCustomerType()))
			{
				code = "SP_MOVE";
			}
			else if("SALESROOM".equals(orderInfo.getDestinationSpot().getCustomerType()))
			{
				code = "SP_SALE";
			}
		}
		else if("ZD".equals(orderInfo.getTransportMethod()))
		{
			if("0009450093".equals(orderInfo.getDestinationSpot().getCode()) || "0009900430".equals(orderInfo.getDestinationSpot().getCode()))
			{
				code = "SP_LADING";
			}
			else
			{
				code = "SP_SELF";
			}
		}
		
		if(code != null)
		{
			return (BillType) commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode",new String[] {"companyId", "code"}, new Object[]{getCompany().getId(), code});
		}
	
		return null;
	}
	
	/**
	 * Loads the company by its code on first use and caches it. A null result is not cached, so
	 * the query runs again on the next call.
	 */
	private Organization getCompany()
	{
		if(company == null)
		{
			company = (Organization) commonDao.findByNamedQueryUniqueResult("getCompanyByCode",new String[]{"code"},new Object[]{"SGMW"});
		}
		
		return company;
	}	
		
	/**
	 * Holds one parsed record. Which fields are set depends on the command, and an empty error
	 * marks the record as valid.
	 */
	protected class OrderInfo
	{
		private String id;
		private String uniqueCode;
		private String commandField;
		private String deliveryNumber;
		private SOrder order;
		private String vin;
		private String vehicleNumber;
		/**
		 * Holds 15 characters for SNDA, or 13 for QDJH, which is the 14-character VSN without its
		 * last character.
		 */
		private String material;
		private Item item;
		
		//调用时所关联的仓库
		private Warehouse originalSpot;
		private Organization destinationSpot;
		
		private Date planningLeavingTime;
		private Date planningArrivingTime;
		
		private BillType billType;
		
		private String priority;
		private String transportMethod;
		private String transportingType;
		private Date orderDate;
		/**
		 * Stays 0 when the record gives no amount.
		 */
		private int vehicleAmount;
		
		private String orderReason;
		
		private String orderType;
		private String damageVIN;		
		
		private String node;
		
		private String error;
		
		/**
		 * The damage VINs that passed checkDamageVIN, which decide the sales order details;
		 * damageVIN keeps the raw text.
		 */
		private String[] damageVINs;
		
		/**
		 * C closes an existing plan and U creates or updates one; it is set only for QDJH.
		 */
		private String finalStatus;
		
		private Warehouse warehouse;
		
		/**
		 * The existing plan matched by delivery number and material; null means a new plan is to
		 * be created.
		 */
		private POOrder porder;
		
		private VhModel  vhModel;
		private VhColor vhColor;
		
		/**
		 * True when the VIN was found only among repair ASN details (asnDetail is set), and false
		 * when it was found in inventory (inv is set).
		 */
		private boolean isRepair;
		private ASNDetail asnDetail;
		private Inventory inv;
		
		public boolean isRepair()
		{
			return isRepair;
		}

		public void setRepair(boolean isRepair)
		{
			this.isRepair = isRepair;
		}

		public ASNDetail getAsnDetail()
		{
			return asnDetail;
		}

		public void setAsnDetail(ASNDetail asnDetail)
		{
			this.asnDetail = asnDetail;
		}

		public Inventory getInv()
		{
			return inv;
		}

		public void setInv(Inventory inv)
		{
			this.inv = inv;
		}

		public Warehouse getWarehouse()
		{
			return warehouse;
		}

		public void setWarehouse(Warehouse warehouse)
		{
			this.warehouse = warehouse;
		}

		public String getFinalStatus()
		{
			return finalStatus;
		}

		public void setFinalStatus(String finalStatus)
		{
			this.finalStatus = finalStatus;
		}

		public String[] getDamageVINs()
		{
			return damageVINs;
		}

		public void setDamageVINs(String[] damageVINs)
		{
			this.damageVINs = damageVINs;
		}

		public OrderInfo()
		{
						
		}
		
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public String getUniqueCode()
		{
			return uniqueCode;
		}
		public void setUniqueCode(String uniqueCode)
		{
			this.uniqueCode = uniqueCode;
		}
		public String getCommandField()
		{
			return commandField;
		}
		public void setCommandField(String commandField)
		{
			this.commandField = commandField;
		}
		public String getDeliveryNumber()
		{
			return deliveryNumber;
		}
		public void setDeliveryNumber(String deliveryNumber)
		{
			this.deliveryNumber = deliveryNumber;
		}
		public String getVin()
		{
			return vin;
		}
		public void setVin(String vin)
		{
			this.vin = vin;
		}
		public String getVehicleNumber()
		{
			return vehicleNumber;
		}
		public void setVehicleNumber(String vehicleNumber)
		{
			this.vehicleNumber = vehicleNumber;
		}
		public String getMaterial()
		{
			return material;
		}
		public void setMaterial(String material)
		{
			this.material = material;
		}
		public Date getPlanningLeavingTime()
		{
			return planningLeavingTime;
		}
		public void setPlanningLeavingTime(Date planningLeavingTime)
		{
			this.planningLeavingTime = planningLeavingTime;
		}
		public Date getPlanningArrivingTime()
		{
			return planningArrivingTime;
		}
		public void setPlanningArrivingTime(Date planningArrivingTime)
		{
			this.planningArrivingTime = planningArrivingTime;
		}
		public String getPriority()
		{
			return priority;
		}
		public void setPriority(String priority)
		{
			this.priority = priority;
		}
		public String getTransportingType()
		{
			return transportingType;
		}
		public void setTransportingType(String transportingType)
		{
			this.transportingType = transportingType;
		}
		public Date getOrderDate()
		{
			return orderDate;
		}
		public void setOrderDate(Date orderDate)
		{
			this.orderDate = orderDate;
		}
		public int getVehicleAmount()
		{
			return vehicleAmount;
		}
		public void setVehicleAmount(int vehicleAmount)
		{
			this.vehicleAmount = vehicleAmount;
		}
		public String getOrderReason()
		{
			return orderReason;
		}
		public void setOrderReason(String orderReason)
		{
			this.orderReason = orderReason;
		}
		public String getOrderType()
		{
			return orderType;
		}
		public void setOrderType(String orderType)
		{
			this.orderType = orderType;
		}
		public String getDamageVIN()
		{
			return damageVIN;
		}
		public void setDamageVIN(String damageVIN)
		{
			this.damageVIN = damageVIN;
		}
		public String getNode()
		{
			return node;
		}
		public void setNode(String node)
		{
			this.node = node;
		}
		
		public String getError()
		{
			return error;
		}
		
		public void setError(String error)
		{
			this.error= error;
		}

		public Warehouse getOriginalSpot()
		{
			return originalSpot;
		}

		public void setOriginalSpot(Warehouse originalSpot)
		{
			this.originalSpot = originalSpot;
		}

		public Organization getDestinationSpot()
		{
			return destinationSpot;
		}

		public void setDestinationSpot(Organization destinationSpot)
		{
			this.destinationSpot = destinationSpot;
		}

		public BillType getBillType()
		{
			return billType;
		}

		public void setBillType(BillType billType)
		{
			this.billType = billType;
		}

		public SOrder getOrder()
		{
			return order;
		}

		public void setOrder(SOrder order)
		{
			this.order = order;
		}

		public String getTransportMethod()
		{
			return transportMethod;
		}

		public void setTransportMethod(String transportMethod)
		{
			this.transportMethod = transportMethod;
		}

		public Item getItem()
		{
			return item;
		}

		public void setItem(Item item)
		{
			this.item = item;
		}

		public POOrder getPorder()
		{
			return porder;
		}

		public void setPorder(POOrder porder)
		{
			this.porder = porder;
		}

		public VhModel getVhModel()
		{
			return vhModel;
		}

		public void setVhModel(VhModel vhModel)
		{
			this.vhModel = vhModel;
		}

		public VhColor getVhColor()
		{
			return vhColor;
		}

		public void setVhColor(VhColor vhColor)
		{
			this.vhColor = vhColor;
		}
	}

	public int getSuccessCount()
	{
		return successCount;
	}

	public int getErrorCount()
	{
		return errorCount;
	}
	
	/**
	 * Creates and stores a single-item record whose code and name are the first 10 characters of
	 * vsn. It is given the model, the model's category, the color, lot rule 1, and one package
	 * unit with a conversion of 1 and a full LP quantity of 1.
	 */
	private void createItemByVSN(String vsn,VhModel vhModel,VhColor vhColor)
	{
		Item item = (Item) EntityFactory.getEntity(Item.class);
		item.setCode(vsn.substring(0, 10));
		item.setName(item.getCode());
		item.setCompany(getCompany());
		item.setSingleItem(true);
		item.setIs_Sys(true);		
		
		item.setVhModel(vhModel);
		// The category comes from the model, so vhModel must not be null.
		item.setVhCategory(vhModel.getVhCategory());
		item.setVhColor(vhColor);
		
		item.setOperTime(new Date());
		item.setLotRule((LotRule) commonDao.load(LotRule.class, new Long(1)));
		item.setPackageUnits(new HashSet<PackageUnit>());
		
		PackageUnit packageUnit = (PackageUnit) EntityFactory.getEntity(PackageUnit.class);
		packageUnit.setUnit("辆");
		packageUnit.setLineNO(1);
		packageUnit.setLength(0);
		packageUnit.setWidth(0);
		packageUnit.setHeight(0);
		packageUnit.setWeight(0);
		packageUnit.setVolume(0);
		packageUnit.setArea(0);
		packageUnit.setConvertFigure(1);
		packageUnit.setAllowLP(true);
		packageUnit.setAtLeastLPQty(1);

		packageUnit.getLpFormat1().setFullLPQuantity(1);
		packageUnit.getLpFormat1().setHeight(1.0d);
		
		packageUnit.setItem(item);
		item.getPackageUnits().add(packageUnit);
		commonDao.store(item);
	}
}
