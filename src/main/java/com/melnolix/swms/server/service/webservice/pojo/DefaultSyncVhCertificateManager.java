/*
 * Handles an XML batch of vehicle certificate records by parsing each VhCert element, checking its
 * required fields and finding the item keys and ASN details that carry its VIN. It then writes the
 * full certificate ID into the lot info propC6 of every matched record. Records with error text go
 * into an error receipt built by XMLUtils, and valid ones are updated one by one through
 * commonDao. The successCount and errorCount fields are instance state: they are reset at the
 * start of dealWithSyncVhCertificateByXml and read back through the getters after it returns.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.swms.server.model.receiving.ASNDetail;
import com.melnolix.swms.server.service.webservice.SyncVhCertificateManager;
import com.melnolix.swms.server.utils.DateUtil;
import com.melnolix.swms.server.utils.XMLUtils;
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
import org.springframework.orm.hibernate3.HibernateTemplate;

public class DefaultSyncVhCertificateManager extends DefaultBaseManager implements
		SyncVhCertificateManager {
	/**
	 * Number of records updated by the last call; it stays 0 when that call hit a database
	 * failure.
	 */
	private int successCount = 0;
	private int errorCount = 0;

	/**
	 * Returns a receipt XML string. With errors only, it is an error receipt flagged true. With a
	 * mix, it is an error receipt flagged false, and the valid records are still updated. With all
	 * records valid, it is an all-success receipt. Example: 3 records, 1 bad:
	 * getMISErrorXML(errors, false) is built, 2 records are updated, the result stays that
	 * receipt, and the counts become 1 error and 2 successes.
	 */
	public String dealWithSyncVhCertificateByXml(String xml) {
		successCount = 0;
		errorCount = 0;
		List<VhCertificateInfo> list = null;
		try {
			list = this.getVhCertificateInfosFromXml(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String result = null;
		// A null list means parsing threw, and an empty list means the root had no VhCert
		// children; both return the same failure receipt.
		if (null == list || 0 == list.size()) {
			result = XMLUtils.getMISAllSucessOrErrorXml(false,
					"XML文件解析错误;");
			return result;
		}
		List<VhCertificateInfo> succesVhCertificateInfos = new ArrayList<VhCertificateInfo>();
		List<VhCertificateInfo> errorVhCertificateInfos = new ArrayList<VhCertificateInfo>();
		for (VhCertificateInfo vhCertificateInfo : list) {
			// error为空，则没有问题
			if (StringUtils.isNotEmpty(vhCertificateInfo.getError())) {
				errorVhCertificateInfos.add(vhCertificateInfo);
			} else {
				succesVhCertificateInfos.add(vhCertificateInfo);
			}
		}
		try {
			// 生产错误回执
			if (0 != errorVhCertificateInfos.size()) {
				List<String> errors = this
						.getErrorsByVhCertificateInfos(errorVhCertificateInfos);
				// The flag tells the receipt whether every record in the batch failed.
				if (errorVhCertificateInfos.size() == list.size()) {
					result = XMLUtils.getMISErrorXML(errors,
							true);
				} else {
					result = XMLUtils.getMISErrorXML(errors,
							false);
				}
			}
			if (0 != succesVhCertificateInfos.size()) {
				// 每条数据重新存储更新
				HibernateTemplate hib3Template = commonDao.getHibernateTemplate();
				// Each record is updated on its own. An exception flushes the session and is
				// passed on, so the batch ends with the database-error receipt below.
				for (VhCertificateInfo vhCertificateInfo : succesVhCertificateInfos) {
					try {
						this.updateVhCertificateInfo(vhCertificateInfo);
					} catch (Exception e) {
						hib3Template.flush();
						throw e;
					}
				}
				// In a mixed batch this branch is skipped, so the error receipt built above is
				// what gets returned.
				if (succesVhCertificateInfos.size() == list.size()) {
					result = XMLUtils.getMISAllSucessOrErrorXml(true,
							null);
				}
			}
			// Counts are set only after every update has finished, so a database exception leaves
			// both at zero.
			errorCount = errorVhCertificateInfos.size();
			successCount = succesVhCertificateInfos.size();
		} catch (Exception e) {
			e.printStackTrace();
			result = XMLUtils.getMISAllSucessOrErrorXml(false,
					"数据库操作出错:" + e.getMessage());
			errorCount = 0;
			successCount = 0;
		}
		return result;
	}

	/**
	 * Runs the same per-record update as updateVhCertificateInfo over a whole list.
	 */
	private void updateVhCertificateInfos(
			List<VhCertificateInfo> vhCertificateInfos) {
		HibernateTemplate hib3Template = commonDao.getHibernateTemplate();
		for (VhCertificateInfo vhCertificateInfo : vhCertificateInfos) {
			if (null != vhCertificateInfo.getAsnDetailIds()) {
				for (Long detailId : vhCertificateInfo.getAsnDetailIds()) {
					try {
						hib3Template.flush();
						ASNDetail detail = (ASNDetail) commonDao.load(
								ASNDetail.class, detailId);
						detail.getLotInfo().setPropC6(
								vhCertificateInfo.getCertIDFull());
						commonDao.store(detail);
					} catch (Exception e) {
						try {
							Thread.sleep(2000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						hib3Template.flush();
						ASNDetail detail = (ASNDetail) commonDao.load(
								ASNDetail.class, detailId);
						detail.getLotInfo().setPropC6(
								vhCertificateInfo.getCertIDFull());
						commonDao.store(detail);
					}
				}
			}
			if (null != vhCertificateInfo.getItemKeyIds()) {
				for (Long itemKeyId : vhCertificateInfo.getItemKeyIds()) {
					hib3Template.flush();
					ItemKey itemKey = (ItemKey) commonDao.load(ItemKey.class,
							itemKeyId);
					itemKey.getLotInfo()
							.setPropC6(vhCertificateInfo.getCertIDFull());
					commonDao.store(itemKey);
				}
			}
		}
	}

	/**
	 * 更新车辆合格证信息
	 */
	public void updateVhCertificateInfo(VhCertificateInfo vhCertificateInfo) {
		HibernateTemplate hib3Template = commonDao.getHibernateTemplate();
		if (null != vhCertificateInfo.getAsnDetailIds()) {
			for (Long detailId : vhCertificateInfo.getAsnDetailIds()) {
				try {
					hib3Template.flush();
					ASNDetail detail = (ASNDetail) commonDao.load(
							ASNDetail.class, detailId);
					detail.getLotInfo().setPropC6(
							vhCertificateInfo.getCertIDFull());
					commonDao.store(detail);
				} catch (Exception e) {
					try {
						Thread.sleep(2000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					hib3Template.flush();
					ASNDetail detail = (ASNDetail) commonDao.load(
							ASNDetail.class, detailId);
					detail.getLotInfo().setPropC6(
							vhCertificateInfo.getCertIDFull());
					commonDao.store(detail);
				}
			}
		}
		if (null != vhCertificateInfo.getItemKeyIds()) {
			for (Long itemKeyId : vhCertificateInfo.getItemKeyIds()) {
				hib3Template.flush();
				ItemKey itemKey = (ItemKey) commonDao.load(ItemKey.class,
						itemKeyId);
				itemKey.getLotInfo()
						.setPropC6(vhCertificateInfo.getCertIDFull());
				commonDao.store(itemKey);
			}
		}
	}

	/**
	 * Builds one "certID;;error" entry per record. When CertID was missing, certID is null and the
	 * entry starts with "null".
	 */
	private List<String> getErrorsByVhCertificateInfos(
			List<VhCertificateInfo> vhCertificateInfos) {
		List<String> errors = new ArrayList<String>();
		for (VhCertificateInfo vhCertificateInfo : vhCertificateInfos) {
			errors.add(vhCertificateInfo.getCertID()
					+ ";;"
					+ vhCertificateInfo.getError());
		}
		return errors;
	}

	/**
	 * Checks every required child element of each VhCert and appends a message for each one that
	 * is missing or has empty text. Whitespace-only text counts as present. Example: an empty
	 * CertID plus IsAvailable "X" gives the error "CertID不能为空;IsAvailable值错误;". A record is still
	 * added to the list when it fails, so it can be reported back.
	 */
	private List<VhCertificateInfo> getVhCertificateInfosFromXml(String xmlString)
			throws Exception {
		String newStr = XMLUtils.del_r(xmlString);
		Document message = parseXml(newStr.trim());
		Element xml = message.getRootElement();
		Iterator vhCerts = xml.elementIterator("VhCert");
		List<VhCertificateInfo> list = new ArrayList<VhCertificateInfo>();
		while (vhCerts.hasNext()) {
			StringBuffer error = new StringBuffer();
			VhCertificateInfo vhCertificateInfo = new VhCertificateInfo();
			Element content = (Element) vhCerts.next();
			Element certID = content.element("CertID");
			if (certID == null || "".equals(certID.getText())) {
				error.append("CertID不能为空;");
			} else {
				vhCertificateInfo.setCertID(certID.getText());
			}
			Element certIDFull = content.element("CertIDFull");
			if (certIDFull == null || "".equals(certIDFull.getText())) {
				error.append("CertIDFull不能为空;");
			} else {
				vhCertificateInfo.setCertIDFull(certIDFull.getText());
			}
			Element vin = content.element("VIN");
			if (vin == null || "".equals(vin.getText())) {
				error.append("VIN不能为空;");
			} else {
				vhCertificateInfo.setVIN(vin.getText());
			}
			Element isAvailable = content.element("IsAvailable");
			if (isAvailable == null || "".equals(isAvailable.getText())) {
				error.append("isAvailable不能为空;");
			} else {
				// Only the exact values "Y" and "N" are accepted, and any other text is recorded
				// as a value error.
				if ("Y".equals(isAvailable.getText())) {
					vhCertificateInfo.setAvailable(true);
				} else if ("N".equals(isAvailable.getText())) {
					vhCertificateInfo.setAvailable(false);
				} else {
					error.append("IsAvailable值错误;");
				}
			}
			Element operTime = content.element("OperTime");
			if (operTime == null || "".equals(operTime.getText())) {
				error.append("OperTime不能为空;");
			} else {
				try {
					// A parse failure from DateUtil becomes a format error on the record instead
					// of ending the batch.
					vhCertificateInfo.setOperTime(DateUtil.getDate(operTime
							.getText()));
				} catch (Exception e) {
					error.append("OperTime格式不正确;");
				}
			}
			Element source = content.element("Source");
			if (source == null || "".equals(source.getText())) {
				error.append("Source不能为空;");
			} else {
				vhCertificateInfo.setSource(source.getText());
			}
			// An empty string here marks the record as valid for the later split, which uses
			// StringUtils.isNotEmpty.
			vhCertificateInfo.setError(error.toString());
			// 校验VIN是否存在，不存在时写入错误信息
			if (0 == error.length()) {
				checkVIN(vhCertificateInfo);
			}
			list.add(vhCertificateInfo);
		}
		return list;
	}

	/**
	 * External general and parameter entities are switched off, and external DTDs are not loaded,
	 * so only the given text is read.
	 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * Runs two named queries on the VIN and collects the IDs of matching item keys and ASN
	 * details. Each ID list is created only when at least one match is found, so it stays null
	 * otherwise. The error is set only when both queries return nothing, which moves the record
	 * into the error group.
	 */
	private void checkVIN(VhCertificateInfo info) {
		boolean hasItemKeys = false;
		boolean hasAsnDetails = false;
		@SuppressWarnings("unchecked")
		List<ItemKey> itemKeys = commonDao.findByNamedQuery("getItemKeyByVIN",
				new String[] { "vin" }, new Object[] { info.getVIN() });
		if (!itemKeys.isEmpty()) {
			for (ItemKey itemKey : itemKeys) {
				if (null == info.getItemKeyIds()) {
					info.setItemKeyIds(new ArrayList<Long>());
				}
				info.getItemKeyIds().add(itemKey.getId());
			}
			hasItemKeys = true;
		}
		@SuppressWarnings("unchecked")
		List<ASNDetail> details = commonDao.findByNamedQuery(
				"getASNDetailsByVIN", new String[] { "vin" },
				new Object[] { info.getVIN() });
		if (!details.isEmpty()) {
			for (ASNDetail detail : details) {
				if (null == info.getAsnDetailIds()) {
					info.setAsnDetailIds(new ArrayList<Long>());
				}
				info.getAsnDetailIds().add(detail.getId());
			}
			hasAsnDetails = true;
		}
		if (!hasItemKeys && !hasAsnDetails) {
			info.setError(info.getVIN() + "不存在;");
		}
	}

	/**
	 * Holds one parsed certificate record together with its validation error and the IDs found for
	 * its VIN. Only certIDFull and the two ID lists are used by the update.
	 */
	public class VhCertificateInfo {
		private String certID;
		private String certIDFull;
		private String VIN;
		private boolean isAvailable;
		private String source;
		private Date operTime;
		private String error;
		private List<Long> itemKeyIds;
		private List<Long> asnDetailIds;

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getCertID() {
			return certID;
		}

		public void setCertID(String certID) {
			this.certID = certID;
		}

		public String getCertIDFull() {
			return certIDFull;
		}

		public void setCertIDFull(String certIDFull) {
			this.certIDFull = certIDFull;
		}

		public String getVIN() {
			return VIN;
		}

		public void setVIN(String vin) {
			VIN = vin;
		}

		public boolean isAvailable() {
			return isAvailable;
		}

		public void setAvailable(boolean isAvailable) {
			this.isAvailable = isAvailable;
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

		public List<Long> getItemKeyIds() {
			return itemKeyIds;
		}

		public void setItemKeyIds(List<Long> itemKeyIds) {
			this.itemKeyIds = itemKeyIds;
		}

		public List<Long> getAsnDetailIds() {
			return asnDetailIds;
		}

		public void setAsnDetailIds(List<Long> asnDetailIds) {
			this.asnDetailIds = asnDetailIds;
		}

	}

	/**
	 * Reflects the last call only, since each call resets it.
	 */
	public int getErrorCount() {
		return errorCount;
	}

	public int getSuccessCount() {
		return successCount;
	}
}
