/*
 * Turns an XML batch of vehicle offline reports into warehouse inbound data and returns an XML
 * reply. dealWithVehicleOfflineByXml has getVhOffLineFromXml parse each VhOffLine entry. That
 * method checks the fields, resolves carrier, warehouse and item, and attaches error text to each
 * entry through checkVIN and checkVSN. Entries without errors go to dealWithByOffLineVehicles. It
 * updates the ASN details of vehicles already known and groups new vehicles by warehouse into
 * fresh ASNs of bounded size. The company lookup is cached in a field, and the counts from the
 * latest call stay in fields for the getters.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.server.util.DateUtil;
import com.melnolix.server.util.Settings;
import com.melnolix.swms.server.model.base.BillType;
import com.melnolix.swms.server.model.base.Item;
import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.swms.server.model.base.Location;
import com.melnolix.swms.server.model.base.LotInfo;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.PackageUnit;
import com.melnolix.swms.server.model.base.VhColor;
import com.melnolix.swms.server.model.base.VhModel;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.swms.server.model.inventory.Inventory;
import com.melnolix.swms.server.model.inventory.Task;
import com.melnolix.swms.server.model.receiving.ASN;
import com.melnolix.swms.server.model.receiving.ASNDetail;
import com.melnolix.swms.server.model.receiving.ReceivedRecord;
import com.melnolix.swms.server.model.rules.LotRule;
import com.melnolix.swms.server.service.sequence.BussinessCodeManager;
import com.melnolix.swms.server.service.webservice.OffLineVehicle;
import com.melnolix.swms.server.service.webservice.VehicleOfflineManager;
import com.melnolix.swms.server.utils.XMLUtils;
import com.melnolix.thorn.server.exception.OriginalBusinessException;
import com.melnolix.thorn.server.model.EntityFactory;
import com.melnolix.thorn.server.model.exception.ExceptionLog;
import com.melnolix.thorn.server.model.security.User;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class DefaultVehicleOfflineManager extends DefaultBaseManager implements VehicleOfflineManager {

	/**
	 * Cached company, loaded on first use by getCompany and reused for every later item, bill type
	 * and ASN lookup on this instance.
	 */
	private Organization company;
	/**
	 * Counts from the most recent dealWithVehicleOfflineByXml call; they are reset at its start
	 * and read through getSuccessCount and getErrorCount.
	 */
	private int successCount = 0;
	private int errorCount = 0;
	/**
	 * Supplies ASN codes in getNewASN, keyed by bill type and warehouse id.
	 */
	private final BussinessCodeManager bussinessCodeManager;

	public DefaultVehicleOfflineManager(
			BussinessCodeManager bussinessCodeManager) {
		this.bussinessCodeManager = bussinessCodeManager;
	}

	/**
	 * Parses the XML, splits entries by whether validation left an error text, builds the reply
	 * and records the counts. With five entries of which two failed, the reply is the error XML
	 * for those two with the all-failed flag false, the other three are stored, successCount
	 * becomes 3 and errorCount 2. Exceptions thrown while storing the valid entries propagate to
	 * the caller.
	 */
	@Override
	public String dealWithVehicleOfflineByXml(String xml) throws Exception {
		successCount = 0;
		errorCount = 0;
		List<OffLineVehicle> list = null;
		String result = null;
		// A parse failure is logged rather than thrown, so list stays null and the empty-input
		// handling below takes over.
		try {
			list = getVhOffLineFromXml(xml);
		} catch (Exception e) {
			e.printStackTrace();
			createExceptionLog(e);
		}
		// When the first parse gave no entries, parsing is tried again here and once more further
		// down before the parse-failure reply is returned.
		if (list == null || list.size() == 0) {
			try {
				list = getVhOffLineFromXml(xml);
			} catch (Exception e) {
				createExceptionLog(e);
			}
		} else {
			List<OffLineVehicle> errorOffLine = new ArrayList<OffLineVehicle>();
			List<OffLineVehicle> successOffLine = new ArrayList<OffLineVehicle>();
			for (OffLineVehicle offLineVehicle : list) {
				// An empty error string marks an entry that passed every check in
				// getVhOffLineFromXml.
				if (StringUtils.isEmpty(offLineVehicle.getError()))
					successOffLine.add(offLineVehicle);
				else
					errorOffLine.add(offLineVehicle);
			}
			if (errorOffLine.size() != 0) {
				List<String> errors = getErrorsByOffLineVehicles(errorOffLine);
				// The boolean passed to the error XML tells whether every entry in the batch
				// failed.
				if (errorOffLine.size() == list.size()) {
					result = XMLUtils.getMISErrorXML(errors, true);
				} else {
					result = XMLUtils.getMISErrorXML(errors, false);
				}
			}
			// errorCount is set before the valid entries are stored, so it still holds if
			// dealWithByOffLineVehicles throws; successCount is assigned only after storing
			// returns.
			errorCount = errorOffLine.size();
			if (successOffLine.size() != 0) {
				dealWithByOffLineVehicles(successOffLine);
				// The all-success reply is used only when no entry failed; in a mixed batch the
				// error reply built above stays the result.
				if (successOffLine.size() == list.size()) {
					result = XMLUtils.getMISAllSucessOrErrorXml(true, null);
				}
			}
			successCount = successOffLine.size();
			errorCount = errorOffLine.size();
			return result;
		}
		if (list == null || list.size() == 0) {
			try {
				list = getVhOffLineFromXml(xml);
			} catch (Exception e) {
				createExceptionLog(e);
			}
		}
		if (list == null || list.size() == 0) {
			// Reached only when no parse attempt produced any entry.
			return XMLUtils.getMISAllSucessOrErrorXml(false, "XML文件解析出错;");
		}
		return result;
	}

	/**
	 * Builds one OffLineVehicle per VhOffLine child of the root. Each required child element is
	 * checked in turn, and every problem appends a message to a buffer for that entry instead of
	 * stopping. The buffer text becomes the entry's error, so an entry reports all its faults at
	 * once, and failed entries are still returned in the list.
	 */
	@SuppressWarnings("unchecked")
	public List<OffLineVehicle> getVhOffLineFromXml(String xmlText) throws Exception {
		// Leading whitespace is trimmed because an XML declaration must be the first thing in the
		// text.
		Document message = parseXml(xmlText.trim());
		Element xml = message.getRootElement();
		Iterator<Element> vhOffLines = xml.elementIterator("VhOffLine");
		List<OffLineVehicle> list = new ArrayList<OffLineVehicle>();
		while (vhOffLines.hasNext()) {
			StringBuffer error = new StringBuffer();
			OffLineVehicle offLineVehicle = new OffLineVehicle();
			Element content = vhOffLines.next();
			Element traceCode = content.element("Tracecode");
			if (traceCode == null || "".equals(traceCode.getText()))
				error.append("Tracecode不能为空;");
			else {
				offLineVehicle.setTraceCode(traceCode.getText());
			}
			Element logistic = content.element("LogisticsID");
			if (logistic == null || "".equals(logistic.getText()))
				error.append("LogisticsID不能为空;");
			else {
				// The carrier is set even when the lookup returns null, which makes the warehouse
				// step below skip an unknown LogisticsID.
				Organization organization = (Organization) commonDao
						.findByNamedQueryUniqueResult("getCarrierByCode",
								new String[] { "code" },
								new Object[] { logistic.getText() });
				if (organization == null) {
					error.append("LogisticsID不存在;");
				}
				offLineVehicle.setLogistic(organization);
			}
			Element source = content.element("Source");
			if (source == null || "".equals(source.getText()))
				error.append("Source不能为空;");
			else
				offLineVehicle.setFactory(source.getText());
			Warehouse warehouse = null;
			// The warehouse is looked up only when both the carrier and the source are known.
			// Exactly one match is accepted; zero matches and several matches each add their own
			// message.
			if ((offLineVehicle.getLogistic() != null)
					&& (offLineVehicle.getFactory() != null)) {
				List<Warehouse> warehouses = commonDao.findByNamedQuery(
						"getWarehouseByFactoryAndOrganization", new String[] {
								"organizationId", "factory" }, new Object[] {
								offLineVehicle.getLogistic().getId(),
								offLineVehicle.getFactory() });
				if ((warehouses == null) || (warehouses.size() <= 0))
					error.append("依据LogisticsID和Source无法找到对应仓库;");
				else if ((warehouses != null) && (warehouses.size() > 1))
					error.append("依据LogisticsID和Source找到的仓库的信息过多;");
				else {
					// Kept in a local variable because the VSN length rules below depend on the
					// warehouse's factory.
					warehouse = warehouses.get(0);
					offLineVehicle.setWarehouse(warehouses.get(0));
				}
			}
			Element vin = content.element("VIN");
			if (vin == null || "".equals(vin.getText()))
				error.append("VIN不能为空;");
			else if ((vin.getText()).length() != 17) {
				error.append("VIN位数不正确;");
			}
			// The VIN is stored even when its length is wrong, so the error reply built from
			// getVin can still name the vehicle.
			if (vin != null)
				offLineVehicle.setVin(vin.getText());
			Element offlineTime = content.element("OfflineTime");
			if (offlineTime == null || "".equals(offlineTime.getText()))
				error.append("OfflineTime不能为空;");
			else {
				try {
					offLineVehicle
							.setOfflineTime(DateUtil.getDate(offlineTime
									.getText()));
				} catch (Exception e) {
					error.append("OfflineTime格式不正确;");
				}
			}
			Element vsn = content.element("VSN");
			if (vsn == null || "".equals(vsn.getText()))
				error.append("VSN不能为空;");
			else if ((vsn.getText()).length() != 14 && (vsn.getText()).length() != 15) {
				error.append("VSN位数错误;");
			} else if((vsn.getText()).length() == 14 && warehouse != null && warehouse.getFactory().equals("LD")){
				error.append("柳东库VSN位数必须是15位;");
			} else if((vsn.getText()).length() == 15 && warehouse != null && !warehouse.getFactory().equals("LD")){
				error.append("非柳东库VSN位数不能是15位;");
			}else if (offLineVehicle.getOfflineTime() != null) {
				String vsnCode = dealWithVSN(vsn.getText(), error,
						offLineVehicle.getOfflineTime());
				offLineVehicle.setVsn15(vsnCode);
				offLineVehicle.setVsn(vsn.getText());
			}
			Element startTime = content.element("StartTime");
			if (startTime == null || "".equals(startTime.getText()))
				error.append("StartTime不能为空;");
			else {
				try {
					offLineVehicle.setStartTime(DateUtil.getDate(startTime
							.getText()));
				} catch (Exception e) {
					error.append("StartTime格式不正确;");
				}
			}
			Element motoCode = content.element("Motocode");
			if (motoCode == null || "".equals(motoCode.getText()))
				error.append("Motocode不能为空;");
			else
				offLineVehicle.setMotoCode(motoCode.getText());
			Element operTime = content.element("OperTime");
			if (operTime == null || "".equals(operTime.getText()))
				error.append("OperTime不能为空;");
			else {
				try {
					offLineVehicle.setOperTime(DateUtil.getDate(operTime
							.getText()));
				} catch (Exception e) {
					error.append("OperTime格式不正确;");
				}
			}
			// checkVIN runs only on entries with no field errors and a resolved warehouse, and
			// checkVSN runs only if checkVIN added nothing. An exception in either is reduced to a
			// fixed message on the entry.
			if (error.length() == 0) {
				if (offLineVehicle.getWarehouse() != null) {
					try {
						checkVIN(offLineVehicle, error);
					} catch (Exception e) {
						error.append("checkVIN错误;");
					}
				}
			}
			if (error.length() == 0) {
				if (offLineVehicle.getVsn() != null) {
					try {
						checkVSN(offLineVehicle, error);
					} catch (Exception e) {
						error.append("checkVSN错误;");
					}
				}
			}
			offLineVehicle.setError(error.toString());
			list.add(offLineVehicle);
		}
		return list;
	}

	/**
	 * External general entities, external parameter entities and external DTD loading are switched
	 * off, so the parser works only from the given text and fetches nothing it references.
	 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new InputSource(new StringReader(text)));
	}

	/**
	 * Returns a 15-character VSN. A 15-character input comes back unchanged. A 14-character one
	 * keeps its first ten characters, gets two characters inserted, then takes characters 10 to
	 * 12, so its last character is dropped. Example: "ABCD123456K127" has letter K (month 11);
	 * read in month 2 it becomes "ABCD123456", then one less than the current two-digit year, then
	 * "K12".
	 */
	private String dealWithVSN(String vsn, StringBuffer error,
			Date offLineTime) {
		int currentMonth = 0;
		int vehicleMonth = 0;
		if (vsn.length() != 14 && vsn.length() != 15) {
			error.append("VSN位数不够;");
		}
		if ((vsn).length() == 15) {
			return vsn;
		}
		// A "000" tail gets the fixed pair "A0" instead of a year.
		if ("000".equals(vsn.substring(10, 13))) {
			return vsn.substring(0, 10) + "A0" + vsn.substring(10, 13);
		}
		// The month compared against comes from the system clock, not from the offline time.
		currentMonth = Integer.parseInt(DateUtil.format(new Date(), "MM"));
		// month letter: A-L and M-Z (skipping O and Q) each map to 1-12
		char monthLetter = vsn.toUpperCase().charAt(10);
		// A letter outside this table leaves vehicleMonth at 0, which falls through to the
		// current-year branch below.
		switch (monthLetter) {
		case 'A': {
			vehicleMonth = 1;
			break;
		}
		case 'B': {
			vehicleMonth = 2;
			break;
		}
		case 'C': {
			vehicleMonth = 3;
			break;
		}
		case 'D': {
			vehicleMonth = 4;
			break;
		}
		case 'E': {
			vehicleMonth = 5;
			break;
		}
		case 'F': {
			vehicleMonth = 6;
			break;
		}
		case 'G': {
			vehicleMonth = 7;
			break;
		}
		case 'H': {
			vehicleMonth = 8;
			break;
		}
		case 'I': {
			vehicleMonth = 9;
			break;
		}
		case 'J': {
			vehicleMonth = 10;
			break;
		}
		case 'K': {
			vehicleMonth = 11;
			break;
		}
		case 'L': {
			vehicleMonth = 12;
			break;
		}
		case 'M': {
			vehicleMonth = 1;
			break;
		}
		case 'N': {
			vehicleMonth = 2;
			break;
		}
		case 'P': {
			vehicleMonth = 3;
			break;
		}
		case 'R': {
			vehicleMonth = 4;
			break;
		}
		case 'S': {
			vehicleMonth = 5;
			break;
		}
		case 'T': {
			vehicleMonth = 6;
			break;
		}
		case 'U': {
			vehicleMonth = 7;
			break;
		}
		case 'V': {
			vehicleMonth = 8;
			break;
		}
		case 'W': {
			vehicleMonth = 9;
			break;
		}
		case 'X': {
			vehicleMonth = 10;
			break;
		}
		case 'Y': {
			vehicleMonth = 11;
			break;
		}
		case 'Z': {
			vehicleMonth = 12;
			break;
		}
		default:
			break;
		}
		int threeMonthsAgo = currentMonth - 3;
		if (threeMonthsAgo <= 0) {
			if (threeMonthsAgo == 0)
				threeMonthsAgo = 12;
			else if (threeMonthsAgo == -1)
				threeMonthsAgo = 11;
			else if (threeMonthsAgo == -2)
				threeMonthsAgo = 10;
		}
		// A vehicle month of 10 to 12 seen while the current month is 1 to 3 is taken to belong to
		// the previous year, so one less than the current two-digit year is inserted. Every other
		// case inserts the current two-digit year.
		if (vehicleMonth >= 10 && vehicleMonth <= 12 && currentMonth >= 1
				&& currentMonth <= 3) {
			return vsn.substring(0, 10)
					+ (Integer.parseInt(DateUtil.format(new Date(), "yy")) - 1)
					+ vsn.substring(10, 13);
		} else if (vehicleMonth >= 10 && vehicleMonth <= 12 && currentMonth >= 1
				&& currentMonth <= 3) {
			error.append("VSN码错误;");
			return vsn;
		} else {
			return vsn.substring(0, 10)
					+ DateUtil.format(new Date(), "yy")
					+ vsn.substring(10, 13);
		}
	}

	/**
	 * Finds earlier records of the same VIN and decides whether the vehicle is new or an update.
	 * With no ASN detail, received record or inventory, it is marked for creation. Otherwise each
	 * existing record that lies in the relevant warehouse must share the first four VSN
	 * characters, which createItemByVSN reads as the model code. A mismatch adds a VSN error.
	 * Matching records are attached for updateByOffLineVehicle.
	 */
	private void checkVIN(OffLineVehicle offLineVehicle, StringBuffer error) {
		boolean inventoryVsnMismatch = false;
		boolean recordVsnMismatch = false;
		boolean detailVsnMismatch = false;
		Inventory inventory = null;
		ReceivedRecord record = null;
		Warehouse warehouse = null;
		ASNDetail detail = null;

		// Tasks, inventory and received records are queried only when an item key with this VIN
		// exists, and the first result of each query is used. The warehouse comes from the first
		// task's pick ticket.
		List<ItemKey> itemKeys = commonDao.findByNamedQuery("getItemKeyByVIN",
				new String[] { "vin" },
				new Object[] { offLineVehicle.getVin() });
		if (itemKeys != null && itemKeys.size() > 0) {
			List<Task> tasks = commonDao.findByNamedQuery("getTasksByVIN",
					new String[] { "vin" },
					new Object[] { offLineVehicle.getVin() });
			if ((tasks != null) && (tasks.size() > 0)) {
				warehouse = tasks.get(0).getPickTicketDetail()
						.getPickTicket().getWarehouse();
			}
			List<Inventory> inventories = commonDao.findByNamedQuery(
					"getInventorysByVIN", new String[] { "vin" },
					new Object[] { offLineVehicle.getVin() });
			if ((inventories != null) && (inventories.size() > 0)) {
				inventory = inventories.get(0);
			}
			List<ReceivedRecord> records = commonDao
					.findByNamedQuery("getReceivedRecordsByVIN",
							new String[] { "vin" },
							new Object[] { offLineVehicle.getVin() });
			if ((records != null) && (records.size() > 0)) {
				record = records.get(0);
			}

		}
		// ASN details are queried whether or not an item key exists.
		List<ASNDetail> details = commonDao.findByNamedQuery(
				"getASNDetailsByVIN", new String[] { "vin" },
				new Object[] { offLineVehicle.getVin() });
		if ((details != null) && (details.size() > 0)) {
			detail = details.get(0);
		}

		if (detail == null && record == null && inventory == null) {
			offLineVehicle.setBeCreate(true); //新入库
			return;
		}
		// If the warehouse from the first pick task matches the ASN's warehouse, the entry is
		// refused and no further checks run.
		if (detail != null) {
			if (warehouse != null
					&& warehouse.getCode().equals(
							detail.getAsn().getWarehouse().getCode())) {
				error.append("VIN对应的车不可修改;");
				return;
			}

			// From here on the ASN's warehouse replaces the task's, and the inventory and
			// received-record checks compare against it.
			warehouse = detail.getAsn().getWarehouse();
			if (!offLineVehicle.getVsn().startsWith(
					detail.getLotInfo().getPropC5().substring(0, 4))) {
				detailVsnMismatch = true;
			} else {
				offLineVehicle.setDetail(detail);
				// beCreate false sends the vehicle down the update path in
				// dealWithByOffLineVehicles.
				offLineVehicle.setBeCreate(false);
			}
		}
		if (inventory != null && warehouse != null
				&& inventory.getLocation().getWarehouse().getCode().equals(warehouse.getCode())) {
			// Inventory in that warehouse may only change when nothing is queued against it and
			// its status is empty; otherwise the entry is refused.
			if (!(inventory.getQueuedQuantity() == 0 && "".equals(inventory.getStatus()))) {
				error.append("VIN对应的车不可修改;");
				return;
			}
			if (!offLineVehicle.getVsn().startsWith(
					inventory.getItemKeyInventory().getItemKey().getLotInfo().getPropC5().substring(0, 4))) {
				inventoryVsnMismatch = true;
			} else {
				offLineVehicle.setInventory(inventory);
			}
		}
		if (record != null && warehouse != null && record.getAsn().getWarehouse().getCode().equals(warehouse.getCode())) {
			if (!offLineVehicle.getVsn().startsWith(
					record.getItemKey().getLotInfo().getPropC5().substring(0, 4))) {
				recordVsnMismatch = true;
			} else {
				// An attached record makes updateByOffLineVehicle leave this vehicle alone.
				offLineVehicle.setRecord(record);
			}

		}
		// All three comparisons run first, and together they add at most one VSN error.
		if (inventoryVsnMismatch || recordVsnMismatch || detailVsnMismatch) {
			error.append("VSN码错误;");
		}
	}

	/**
	 * Resolves the item from the first ten VSN characters, creating it if missing, then builds lot
	 * attributes from the VSN, its 15-character form, the VIN, the motor code and the offline
	 * time. If no item can be found or created, the entry gets a VSN error and no lot is set.
	 */
	private void checkVSN(OffLineVehicle offLineVehicle, StringBuffer error) {
		String vsn = offLineVehicle.getVsn();
		String itemCode = vsn.substring(0, 10);
		Item item = (Item) commonDao.findByNamedQueryUniqueResult(
				"getItemByCompanyAndCode", new String[] { "code", "companyId" },
				new Object[] { itemCode, getCompany().getId() });
		if (item == null) {
			item = createItemByVSN(vsn);
			if (item == null) {
				error.append("VSN码错误;");
				return;
			}
		}
		String vsn15 = offLineVehicle.getVsn15();
		offLineVehicle.setItem(item);
		LotInfo lotInfo = new LotInfo();
		lotInfo.setPropC1(vsn15.substring(10, 15)); // 流水号
		lotInfo.setPropC2(offLineVehicle.getVin()); // vin
		try {
			// Takes the last five VIN characters. The 17-character length is already enforced
			// before this runs, and an exception here only leaves propC7 unset.
			lotInfo.setPropC7(offLineVehicle.getVin().substring(12, 17));
		} catch (Exception e) {
		}
		// Built from characters 4 to 6, 9 and 10 to 14 of the 15-character form, skipping 7 and 8,
		// which createItemByVSN reads as the color code. Example: "ABCD12345624K12" gives "12",
		// "3", "6", "24", "K12", so "123624K12".
		lotInfo.setPropC3(vsn15.substring(4, 6) + vsn15.substring(6, 7)
				+ vsn15.substring(9, 10) + vsn15.substring(10, 12)
				+ vsn15.substring(12, 15));
		lotInfo.setPropC4(offLineVehicle.getMotoCode());
		// Keeps the VSN as received, 14 or 15 characters; checkVIN compares prefixes against this
		// value and createASN copies it into the detail's VSN.
		lotInfo.setPropC5(vsn);
		lotInfo.setPropD3(offLineVehicle.getOfflineTime());
		offLineVehicle.setLotInfo(lotInfo);

	}

	/**
	 * Creates and stores an item only when both the model (first four VSN characters) and the
	 * color (characters 7 and 8) exist; otherwise it returns null. The item uses the first ten
	 * characters as code and name and the lot rule with id 1. It gets a single package unit of one
	 * vehicle with zero dimensions and a conversion figure of 1.
	 */
	private Item createItemByVSN(String vsn) {
		VhModel vhModel = (VhModel) commonDao.findByNamedQueryUniqueResult(
				"getVhModelByCode", new String[] { "code" },
				new Object[] { vsn.substring(0, 4) });
		VhColor vhColor = (VhColor) commonDao.findByNamedQueryUniqueResult(
				"getVhColorByCode", new String[] { "code" },
				new String[] { vsn.substring(7, 9) });
		if ((vhModel == null) || (vhColor == null)) {
			return null;
		}
		Item item = (Item) EntityFactory.getEntity(Item.class);
		item.setCode(vsn.substring(0, 10));
		item.setName(item.getCode());
		item.setCompany(getCompany());
		item.setSingleItem(true);
		item.setIs_Sys(true);
		item.setVhModel(vhModel);
		item.setVhCategory(vhModel.getVhCategory());
		item.setVhColor(vhColor);
		item.setOperTime(new Date());
		item.setLotRule((LotRule) commonDao.load(LotRule.class, new Long(1)));
		item.setPackageUnits(new HashSet());
		PackageUnit packageUnit = (PackageUnit) EntityFactory.getEntity(PackageUnit.class);
		packageUnit.setUnit("辆");
		packageUnit.setLineNO(Integer.valueOf(1));
		packageUnit.setLength(0.0D);
		packageUnit.setWidth(0.0D);
		packageUnit.setHeight(0.0D);
		packageUnit.setWeight(0.0D);
		packageUnit.setVolume(0.0D);
		packageUnit.setArea(0.0D);
		packageUnit.setConvertFigure(Integer.valueOf(1));
		packageUnit.setAllowLP(true);
		packageUnit.setAtLeastLPQty(1);
		packageUnit.getLpFormat1().setFullLPQuantity(Integer.valueOf(1));
		packageUnit.getLpFormat1().setHeight(1.0D);
		packageUnit.setItem(item);
		// The link is set on both sides, unit to item and item's set to unit, before the item is
		// stored.
		item.getPackageUnits().add(packageUnit);
		commonDao.store(item);
		return item;
	}

	/**
	 * Splits valid entries into updates (beCreate false) and creations grouped by warehouse, then
	 * runs the update phase and the creation phase, each followed by a flush. A failure in either
	 * phase clears the session, is logged and remembered, and the other phase still runs. At the
	 * end the last remembered failure is thrown, so a creation failure replaces an update failure.
	 */
	private void dealWithByOffLineVehicles(List<OffLineVehicle> list)
			throws DefaultVehicleOfflineManager.ProcessException {
		if ((list == null) || (list.size() == 0)) {
			return;
		}
		Map<String, List<OffLineVehicle>> map = new HashMap<String, List<OffLineVehicle>>(
				list.size());
		List<OffLineVehicle> updateOffLineVehicles = new ArrayList<OffLineVehicle>();
		for (OffLineVehicle voff : list) {
			if (!voff.isBeCreate()) { // 该车已入库
				updateOffLineVehicles.add(voff);
			} else {
				// The warehouse id as a string is the key, so each warehouse's new vehicles end up
				// in their own ASNs.
				String key = voff.getWarehouse().getId() + "";
				List<OffLineVehicle> warehouseVehicles = map.get(key);
				if (warehouseVehicles == null) {
					warehouseVehicles = new ArrayList<OffLineVehicle>();
					warehouseVehicles.add(voff);
					map.put(key, warehouseVehicles);
				} else {
					warehouseVehicles.add(voff);
				}
			}
		}
		HibernateTemplate hib3Template = commonDao.getHibernateTemplate();
		ProcessException processException = null;
		try {
			updateByOffLineVehicle(updateOffLineVehicles);
			hib3Template.flush();
		} catch (Exception e) {
			processException = new ProcessException("更新下线车失败,错误:"
					+ e.getMessage(), e);
			// Clearing the session drops the failed phase's unflushed changes so they are not
			// flushed along with the next phase.
			hib3Template.clear();
			createExceptionLog(processException);
		}
		try {
			createASN(map);
			hib3Template.flush();
		} catch (Exception e) {
			processException = new ProcessException("新建下线车失败,错误:"
					+ e.getMessage(), e);
			hib3Template.clear();
			createExceptionLog(processException);
		}
		if (processException != null)
			throw processException;
	}

	/**
	 * Carries a message and its cause out of dealWithByOffLineVehicles; it is a non-static inner
	 * class, so each instance is bound to this manager.
	 */
	class ProcessException extends Exception {
		private static final long serialVersionUID = 1124943633898753457L;

		public ProcessException(String message, Exception e) {
			super(message, e);
		}
	}

	/**
	 * Stores an exception log for this interface under the user whose login name is admin. At
	 * least one such user must exist, since an empty result makes get(0) throw.
	 */
	private void createExceptionLog(Exception e) {
		String sql = "select u from User u where u.loginName='admin'";
		List<User> users = commonDao.findByQuery(sql);
		ExceptionLog log = new ExceptionLog(users.get(0), e, "Interface",
				"SEND_VH_OFFLINE", e.getMessage());
		commonDao.store(log);
	}

	/**
	 * Applies each vehicle update in list order; the first exception stops the loop, and changes
	 * made before it remain pending in the session.
	 */
	@Override
	public void updateByOffLineVehicle(List<OffLineVehicle> updateOffLineVehicles) {
		for (OffLineVehicle offLineVehicle : updateOffLineVehicles) {
			updateByOffLineVehicle(offLineVehicle);
		}
	}

	/**
	 * Builds ASNs per warehouse group with at most offlineCarNumber details each, one detail of
	 * quantity 1 per vehicle. With a limit of 3 and 7 vehicles, the ASNs get 3, 3 and 1 details.
	 * With a limit of 0 or less, count never equals it, so one ASN holds the whole group. Every
	 * ASN in a group uses the warehouse and offline time of the group's first vehicle.
	 */
	@Override
	public void createASN(Map<String, List<OffLineVehicle>> values) {
		int offlineCountNums = Settings.getIntValue("offlineCarNumber");

		for (Map.Entry<String, List<OffLineVehicle>> entry : values.entrySet()) {
			Warehouse warehouse = null;
			List<OffLineVehicle> offLineVehicles = entry.getValue();
			if ((offLineVehicles == null) || (offLineVehicles.size() == 0))
				continue;
			Date orderDate = null;
			ASN asn = null;
			int count = 0;
			int countNums = 0;
			for (OffLineVehicle offLVehicle : offLineVehicles) {
				if (warehouse == null) {
					warehouse = offLVehicle.getWarehouse();
				}
				if (orderDate == null) {
					orderDate = offLVehicle.getOfflineTime();
				}
				if (count == 0) {
					asn = getNewASN(warehouse, orderDate);
				}
				ASNDetail asnDetail = (ASNDetail) EntityFactory
						.getEntity(ASNDetail.class);
				// The item is loaded again by id rather than taken from the entry, so items stored
				// earlier by createItemByVSN are used in the same way as existing ones.
				asnDetail.setItem((Item) commonDao.load(Item.class,
						offLVehicle.getItem().getId()));
				asnDetail.setLotInfo(offLVehicle.getLotInfo());
				asnDetail.setVsn(offLVehicle.getLotInfo().getPropC5());
				asnDetail.setExpectedQuantity(1.0D);
				asnDetail.setExpectedQtyOfMasterUnit(1.0D);
				asnDetail.setPackageUnit(asnDetail.getItem().getMinPackageUnit());
				asnDetail.setStatus("OPEN");
				asnDetail.setAsn(asn);
				asn.getAsnDetails().add(asnDetail);

				count++;
				countNums++;
				// An ASN gets its count and is stored when it reaches the limit or the group's
				// last vehicle has been added. Resetting count then makes the next vehicle start a
				// new ASN.
				if ((count != offlineCountNums)
						&& (countNums != offLineVehicles.size()))
					continue;
				asn.setExpectedQuantity(count);
				commonDao.store(asn);
				count = 0;
			}

		}

	}

	/**
	 * Creates and stores an empty ASN for a warehouse, using bill type RV_OFFLINE for the company,
	 * the warehouse's first RECEIVE location as dock, a code from bussinessCodeManager and status
	 * ACTIVE. A warehouse without a RECEIVE location raises OriginalBusinessException, which fails
	 * the whole creation phase in dealWithByOffLineVehicles.
	 */
	private ASN getNewASN(Warehouse warehouse, Date orderDate) {
		ASN asn = (ASN) EntityFactory.getEntity(ASN.class);
		asn.setAsnDetails(new HashSet());
		BillType billType = (BillType) commonDao.findByNamedQueryUniqueResult(
				"getBillTypeByCompanyAndCode", new String[] { "companyId",
						"code" }, new Object[] { getCompany().getId(),
						"RV_OFFLINE" });
		asn.setWarehouse(warehouse);
		List<Location> locations = commonDao.findByNamedQuery(
				"getLocationsByType", new String[] { "type", "warehouseId" },
				new Object[] { "RECEIVE", asn.getWarehouse().getId() });
		if ((locations == null) || (locations.size() <= 0)) {
			throw new OriginalBusinessException("仓库"
					+ asn.getWarehouse().getShortName() + "的收货缓冲区不存在");
		}
		Location location = locations.get(0);
		asn.setDock(location);
		asn.setCompany(getCompany());
		asn.setBillType(billType);
		asn.setCode(this.bussinessCodeManager.getCodeByBillType(billType,
				warehouse.getId()));
		asn.setBillType((BillType) load(BillType.class, asn.getBillType()
				.getId()));
		asn.setOrderDate(orderDate);
		asn.setStatus("ACTIVE");
		asn.setUpdateTime(new Date());
		asn.setExpectedQuantity(0.0D);
		// Stored at once with expected quantity 0; createASN stores it again after its details and
		// count are filled in.
		commonDao.store(asn);
		return asn;
	}

	/**
	 * Skips vehicles that have a received record or no matched ASN detail. Otherwise it reloads
	 * the detail and compares the item id and lot fields C1, C3, C4, C5 and D3. If all match,
	 * nothing changes; if not, those fields and the VSN are overwritten, while C2 and C7 stay as
	 * stored.
	 */
	private void updateByOffLineVehicle(OffLineVehicle offLVehicle) {
		if ((offLVehicle.getRecord() != null) || (offLVehicle.getDetail() == null)) {
			return;
		}

		ASNDetail ad = (ASNDetail) commonDao.load(ASNDetail.class,
				offLVehicle.getDetail().getId());
		if ((offLVehicle.getItem().getId().longValue() == ad.getItem().getId().longValue())&&
				(offLVehicle.getLotInfo().getPropC1().equals(ad.getLotInfo().getPropC1())) &&
				(offLVehicle.getLotInfo().getPropC3().equals(ad.getLotInfo().getPropC3())) &&
				(offLVehicle.getLotInfo().getPropC4().equals(ad.getLotInfo().getPropC4())) &&
				(offLVehicle.getLotInfo().getPropC5().equals(ad.getLotInfo().getPropC5())) && 
				(offLVehicle.getLotInfo().getPropD3().equals(ad.getLotInfo().getPropD3())))
				return;
			Item item = (Item) commonDao.load(Item.class,
					offLVehicle.getItem().getId());
			ad.setItem(item);
			ad.setVsn(offLVehicle.getVsn());
			ad.getLotInfo().setPropC1(offLVehicle.getLotInfo().getPropC1());
			ad.getLotInfo().setPropC3(offLVehicle.getLotInfo().getPropC3());
			ad.getLotInfo().setPropC4(offLVehicle.getLotInfo().getPropC4());
			ad.getLotInfo().setPropC5(offLVehicle.getLotInfo().getPropC5());
			ad.getLotInfo().setPropD3(offLVehicle.getLotInfo().getPropD3());

			commonDao.store(ad);
	}

	/**
	 * Formats each failed entry as its VIN, then ";;", then its error text; this list is what the
	 * error XML is built from.
	 */
	private List<String> getErrorsByOffLineVehicles(
			List<OffLineVehicle> errorOffLine) {
		if (errorOffLine.size() == 0) {
			return null;
		}
		List<String> errors = new ArrayList<String>();
		for (OffLineVehicle offLVehicle : errorOffLine) {
			errors.add(offLVehicle.getVin() + ";;" + offLVehicle.getError());
		}
		return errors;
	}

	/**
	 * Caches the company found by a fixed code on first call; a null result is not cached, so the
	 * query repeats on the next call.
	 */
	private Organization getCompany() {
		if (this.company == null) {
			this.company = ((Organization) this.commonDao
					.findByNamedQueryUniqueResult("getCompanyByCode",
							new String[] { "code" }, new Object[] { "SGMW" }));
		}

		return this.company;
	}

	@Override
	public int getSuccessCount() {
		return successCount;
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}
}
