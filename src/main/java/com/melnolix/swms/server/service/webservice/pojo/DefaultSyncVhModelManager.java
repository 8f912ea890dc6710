/*
 * Receives a batch of vehicle model records as XML, turns each VhModel element into a VhModelInfo
 * holding any validation messages, stores the valid ones through commonDao and returns a reply XML
 * built by XMLUtils. dealWithSyncVhModelByXml drives the flow: it calls getVhModelInfosFromXml
 * (which uses parseXml), splits records by whether their error text is empty, formats the failures
 * with getErrorsByVhModelInfos and saves the rest with updateVhModelInfos. The successCount and
 * errorCount fields are instance state that each call resets and then sets, so the getters report
 * only the most recent call.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.swms.server.model.base.VhCategory;
import com.melnolix.swms.server.model.base.VhModel;
import com.melnolix.swms.server.service.webservice.SyncVhModelManager;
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

public class DefaultSyncVhModelManager extends DefaultBaseManager implements
		SyncVhModelManager {
	
	/**
	 * Reset at the start of every call and written again only when the records are split and
	 * saved, so a parse or database failure leaves them at zero.
	 */
	private int successCount = 0;
	private int errorCount = 0;

	public String dealWithSyncVhModelByXml(String xml) {
		successCount = 0;
		errorCount = 0;
		List<VhModelInfo> list = null;
		try {
			// A parse exception is swallowed here, leaving list null, so control falls through to
			// the parse-error reply.
			list = getVhModelInfosFromXml(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = null;
		// An empty list (a root with no VhModel children) gets the same parse-error reply as
		// unreadable XML.
		if (list != null && list.size() != 0) {
			List<VhModelInfo> succesVhModelInfos = new ArrayList<VhModelInfo>();
			List<VhModelInfo> errorVhModelInfos = new ArrayList<VhModelInfo>();
			for (VhModelInfo vhModelInfo : list) {
				if (StringUtils.isNotEmpty(vhModelInfo.getError())) {
					errorVhModelInfos.add(vhModelInfo);
				} else {
					succesVhModelInfos.add(vhModelInfo);
				}
			}
			try {
				if (errorVhModelInfos.size() != 0) {
					List<String> errors = this
							.getErrorsByVhModelInfos(errorVhModelInfos);
					// The flag passed to getMISErrorXML marks whether every record failed, for
					// example 3 of 3 gives true and 1 of 3 gives false.
					if (errorVhModelInfos.size() == list.size()) {
						result = XMLUtils.getMISErrorXML(errors, true);
					} else {
						result = XMLUtils.getMISErrorXML(errors, false);
					}
				}
				// In a mixed batch the valid records are still saved, but result keeps the partial
				// error XML, because only an all-success batch replaces it; for example, 1 bad and
				// 2 good records return that error reply with errorCount 1 and successCount 2.
				if (succesVhModelInfos.size() != 0) {
					updateVhModelInfos(succesVhModelInfos);
					if (succesVhModelInfos.size() == list.size()) {
						result = XMLUtils.getMISAllSucessOrErrorXml(true, null);
					}
				}	
				this.errorCount = errorVhModelInfos.size();
				this.successCount = succesVhModelInfos.size();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				// The counts are zeroed when saving throws, and the reply carries the exception
				// message.
				this.errorCount = 0;
				this.successCount = 0;
				result = XMLUtils.getMISAllSucessOrErrorXml(false,
						"数据库操作出错:" + e.getMessage());
				return result;
			}
		}
		result = XMLUtils.getMISAllSucessOrErrorXml(false, "XML文件解析出错;");
		return result;
	}

	/**
	 * Upserts each record, first the category by its code and then the model by its car type code.
	 * The category is stored first so the model is linked to the stored instance.
	 */
	private void updateVhModelInfos(List<VhModelInfo> vhModelInfos) {
		VhCategory vhCategory = null;
		VhModel vhModel = null;
		for (VhModelInfo vhModelInfo : vhModelInfos) {
			vhCategory = (VhCategory) commonDao.findByNamedQueryUniqueResult(
					"getVhCategoryByCode", new String[] { "code" },
					new Object[] { vhModelInfo.getVhCategory().getCode() });
			// A category with no match is inserted as parsed, keeping the Is_Sys flag set during
			// parsing; a matched category has only its description taken from the record.
			if (vhCategory == null) {
				vhCategory = vhModelInfo.getVhCategory();
			} else {
				vhCategory.setDescription(vhModelInfo.getVhCategory()
						.getDescription());
			}
			vhCategory.setDisabled(false);
			vhCategory.setOperator(null);
			// Overwrites the current time set during parsing with the OperTime from the XML.
			vhCategory.setOperTime(vhModelInfo.getOperTime());
			commonDao.store(vhCategory);
			
			vhModel = (VhModel) commonDao.findByNamedQueryUniqueResult(
					"getVhModelByCode", new String[] { "code" },
					new Object[] { vhModelInfo.getVhModel().getCarTypeCode() });
			if (vhModel == null) {
				vhModel = vhModelInfo.getVhModel();
				vhModel.setVhCategory(vhCategory);
			} else {
				vhModel.setVhCategory(vhCategory);
				vhModel.setCarTypeDescription(vhModelInfo.getVhModel().getCarTypeDescription());
				vhModel.setDisabled(vhModelInfo.getVhModel().isDisabled());
				vhModel.setVsnDescription(vhModelInfo.getVhModel().getVsnDescription());
			}
			vhModel.setOperator(null);
			vhModel.setOperTime(vhModelInfo.getOperTime());
			commonDao.store(vhModel);
		}
	}

	private List<String> getErrorsByVhModelInfos(
			List<VhModelInfo> errorVhModelInfos) {
		List<String> errors = new ArrayList<String>();
		for (VhModelInfo vhModelInfo : errorVhModelInfos) {
			// Each entry reads as the car type code, then ";;", then the joined messages, for
			// example "A1;;MaterialDesc不能为空;".
			errors.add(vhModelInfo.getVhModel().getCarTypeCode() + ";;" + vhModelInfo.getError());
		}
		return errors;
	}

	@SuppressWarnings("unchecked")
	private List<VhModelInfo> getVhModelInfosFromXml(String xmlContent)
			throws Exception {
		// The text is passed through del_r and trimmed before parsing.
		String newStr = XMLUtils.del_r(xmlContent);
		Document message = parseXml(newStr.trim());
		Element xml = message.getRootElement();
		Iterator<Element> vhModels = xml.elementIterator("VhModel");
		List<VhModelInfo> list = new ArrayList<VhModelInfo>();
		while (vhModels.hasNext()) {
			// Collects messages from every missing or bad field in a fixed order, so one record
			// can report several problems at once; an empty buffer means the record is valid.
			StringBuffer error = new StringBuffer();//错误信息
			VhModel vhModel = new VhModel();
			VhCategory vhCategory = new VhCategory();
			Element content = vhModels.next();
			//CarTypeCode
			Element carTypeCode = content.element("CarTypeCode");
			// Only a missing element or exactly empty text counts as absent; whitespace-only text
			// is accepted.
			if (carTypeCode == null || "".equals(carTypeCode.getText())) {
				error.append("CarTypeCode不能为空;");
			} else {
				vhModel.setCarTypeCode(carTypeCode.getText());
			}
			//CarTypeDescription
			Element carTypeDescription = content.element("CarTypeDescription");
			if (carTypeDescription == null || "".equals(carTypeDescription.getText())) {
				error.append("CarTypeDescription不能为空;");
			} else {
				vhModel.setCarTypeDescription(carTypeDescription.getText());
			}
			//WMSTypeCode
			Element wmsTypeCode = content.element("WMSTypeCode");
			if (wmsTypeCode == null || "".equals(wmsTypeCode.getText())) {
				error.append("WMSTypeCode不能为空;");
			} else {
				vhCategory.setCode(wmsTypeCode.getText());
			}
			//WMSTypeDescription
			Element wmsTypeDescription = content.element("WMSTypeDescription");
			if (wmsTypeDescription == null || "".equals(wmsTypeDescription.getText())) {
				error.append("WMSTypeDescription不能为空;");
			} else {
				vhCategory.setDescription(wmsTypeDescription.getText());
			}
			vhCategory.setIs_Sys(true);
			vhCategory.setOperator(null);
			vhCategory.setOperTime(new Date());
			//IsAvailable
			Element isAvailable = content.element("IsAvailable");
			if (isAvailable == null || "".equals(isAvailable.getText())) {
				error.append("IsAvailable不能为空;");
			} else {
				// Only "Y" (enabled) and "N" (disabled) are accepted; any other value is recorded
				// as an error.
				if ("Y".equals(isAvailable.getText())) {
					vhModel.setDisabled(false);
				} else if("N".equals(isAvailable.getText())){
					vhModel.setDisabled(true);
				} else {
					error.append("IsAvailable值错误;");
				}
			}
			//MaterialDesc
			Element materialDesc = content.element("MaterialDesc");
			if (materialDesc == null || "".equals(materialDesc.getText())) {
				error.append("MaterialDesc不能为空;");
			} else {
				vhModel.setVsnDescription(materialDesc.getText());
			}
			vhModel.setIs_sys(true);
			vhModel.setOperator(null);
			vhModel.setOperTime(new Date());
			
			VhModelInfo vhModelInfo = new VhModelInfo(vhModel, vhCategory);
			
			Element operTime = content.element("OperTime");
			if (operTime == null || "".equals(operTime.getText())) {
				error.append("OperTime不能为空;");
			} else {
				try {
					vhModelInfo.setOperTime(DateUtil.getDate(operTime.getText()));
				} catch (Exception e) {
					error.append("OperTime格式不正确;");
				}
			}
			Element source = content.element("Source");
			if (source == null || "".equals(source.getText())) {
				error.append("Source不能为空;");
			} else {
				vhModelInfo.setSource(source.getText());
			}
			vhModelInfo.setError(error.toString());
			list.add(vhModelInfo);
		}
		return list;
	}
	
	/**
	 * Turns off external general and parameter entities and external DTD loading, so parsing reads
	 * only the given string.
	 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}
	
	/**
	 * 车型同步信息中间类
	 */
	protected class VhModelInfo {

		private VhModel vhModel;

		private VhCategory vhCategory;

		private Date operTime;

		private String source;

		/**
		 * Holds the concatenated validation messages; the caller treats an empty value as a valid
		 * record.
		 */
		private String error;

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public VhModelInfo(VhModel vhModel, VhCategory vhCategory,
				String materialDesc, Date operTime, String source) {
			this.vhModel = vhModel;
			this.vhCategory = vhCategory;
			this.operTime = operTime;
			this.source = source;
		}
		
		/**
		 * Used during parsing; operTime, source and error are filled in afterwards through the
		 * setters.
		 */
		public VhModelInfo(VhModel vhModel, VhCategory vhCategory) {
			this.vhModel = vhModel;
			this.vhCategory = vhCategory;
		}

		public VhModel getVhModel() {
			return vhModel;
		}

		public void setVhModel(VhModel vhModel) {
			this.vhModel = vhModel;
		}

		public VhCategory getVhCategory() {
			return vhCategory;
		}

		public void setVhCategory(VhCategory vhCategory) {
			this.vhCategory = vhCategory;
		}

		public Date getOperTime() {
			return operTime;
		}

		public void setOperTime(Date operTime) {
			this.operTime = operTime;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}
	}

	/**
	 * Number of records rejected by validation in the last call; zero if that call failed to parse
	 * or to save.
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Number of records saved in the last call, with the same zero cases as getErrorCount.
	 */
	public int getSuccessCount() {
		return successCount;
	}

}
