/*
 * Handles an XML batch of vehicle colours by turning each VhColor element into a VhColor entity
 * wrapped with its source and validation error. Invalid records are reported through an XMLUtils
 * error receipt. Each valid record is matched by code: a new entity is stored when none is found,
 * and otherwise the loaded entity gets the new description and disabled flag. The successCount and
 * errorCount fields are reset on every call and read back through the getters.
 */
package com.melnolix.swms.server.service.webservice.pojo;

import com.melnolix.swms.server.model.base.VhColor;
import com.melnolix.swms.server.service.webservice.SyncVhColorManager;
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

public class DefaultSyncVhColorManager extends DefaultBaseManager implements
		SyncVhColorManager {
	private int successCount = 0;
	private int errorCount = 0;

	/**
	 * Builds its receipt with the same rule as the certificate handler: an error receipt flagged
	 * true when all records fail, flagged false when records are mixed, and an all-success receipt
	 * when every record is valid. Example: with 4 colours of which 1 is bad, the 3 valid ones are
	 * applied and the false-flagged error receipt is returned.
	 */
	public String dealWithSyncVhColorByXml(String xml) {
		successCount = 0;
		errorCount = 0;
		List<VhcolorInfo> list = null;
		try {
			list = getVhcolorFromXml(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = null;
		// 解析过程中出现异常
		if (null == list || 0 == list.size()) {
			result = XMLUtils.getMISAllSucessOrErrorXml(false,
					"XML文件解析出错;");
			return result;
		}
		List<VhcolorInfo> succesVhcolors = new ArrayList<VhcolorInfo>();
		List<VhcolorInfo> errorVhcolors = new ArrayList<VhcolorInfo>();
		for (VhcolorInfo colorInfo : list) {
			//error为空，则没有问题
			if (StringUtils.isNotEmpty(colorInfo.getError())) {
				errorVhcolors.add(colorInfo);
			} else {
				succesVhcolors.add(colorInfo);
			}
		}
		try {
			//当有错误信息需要回传时生成反馈信息
			if (0 != errorVhcolors.size()) {
				List<String> errors = getErrorsByVhcolorInfos(errorVhcolors);
				if (errorVhcolors.size() == list.size()) {
					result = XMLUtils.getMISErrorXML(errors,
							true);
				} else {
					result = XMLUtils.getMISErrorXML(errors,
							false);
				}
			}
			// In a mixed batch the all-success check fails, so the error receipt set above is
			// kept.
			if (0 != succesVhcolors.size()) {
				updateVhcolors(succesVhcolors);
				if (succesVhcolors.size() == list.size()) {
					result = XMLUtils.getMISAllSucessOrErrorXml(true,
							null);
				}
			}
			errorCount = errorVhcolors.size();
			successCount = succesVhcolors.size();
		} catch (Exception e) {
			e.printStackTrace();
			errorCount = 0;
			successCount = 0;
			result = XMLUtils.getMISAllSucessOrErrorXml(false,
					"数据库操作出错:" + e.getMessage());
		}
		return result;
	}

	/**
	 * When a colour is new, the entity built from the XML is stored as it is, with is_sys set to
	 * true. When it exists, the description, disabled flag, cleared operator and current time are
	 * set on the loaded entity.
	 */
	private void updateVhcolors(List<VhcolorInfo> succesVhcolors) {
		for (VhcolorInfo vhcolorInfo : succesVhcolors) {
			VhColor vhColor = (VhColor) commonDao.findByNamedQueryUniqueResult(
					"getVhColorByCode", new String[] { "code" },
					new Object[] { vhcolorInfo.getVhColor().getCode() });
			if (null == vhColor) {
				commonDao.store(vhcolorInfo.getVhColor());
				continue;
			}
			vhColor.setDescription(vhcolorInfo.getVhColor().getDescription());
			vhColor.setDisabled(vhcolorInfo.getVhColor().isDisabled());
			vhColor.setOperator(null);
			vhColor.setOperTime(new Date());
		}
	}

	/**
	 * Builds one "code;;error" entry per record; a missing code shows up as "null".
	 */
	private List<String> getErrorsByVhcolorInfos(
			List<VhcolorInfo> errorVhcolorInfos) {
		List<String> errors = new ArrayList<String>();
		for (VhcolorInfo vhcolorInfo : errorVhcolorInfos) {
			errors.add(vhcolorInfo.getVhColor().getCode() + ";;"
					+ vhcolorInfo.getError());
		}
		return errors;
	}

	/**
	 * Missing or empty Code, Description, IsAvailable or Source each add a message, and the entity
	 * is still attached so its code can appear in the receipt.
	 */
	private List<VhcolorInfo> getVhcolorFromXml(String xmlString)
			throws Exception {
		String newStr = XMLUtils.del_r(xmlString);
		Document message = parseXml(newStr.trim());
		Element xml = message.getRootElement();
		Iterator vhColors = xml.elementIterator("VhColor");
		List<VhcolorInfo> list = new ArrayList<VhcolorInfo>();
		while (vhColors.hasNext()) {
			StringBuffer error = new StringBuffer();
			VhcolorInfo vhcolorInfo = new VhcolorInfo();
			VhColor vhColor = new VhColor();
			Element content = (Element) vhColors.next();
			Element code = content.element("Code");
			if (code == null || "".equals(code.getText())) {
				error.append("code不能为空;");
			} else {
				vhColor.setCode(code.getText());
			}
			Element description = content.element("Description");
			if (description == null || "".equals(description.getText())) {
				error.append("Description不能为空;");
			} else {
				vhColor.setDescription(description.getText());
			}
			Element isAvailable = content.element("IsAvailable");
			if (isAvailable == null || "".equals(isAvailable.getText())) {
				error.append("IsAvailable不能为空;");
			} else {
				// IsAvailable is inverted into disabled: "Y" gives false, "N" gives true, and any
				// other value is an error.
				if ("Y".equals(isAvailable.getText())) {
					vhColor.setDisabled(false);
				} else if ("N".equals(isAvailable.getText())) {
					vhColor.setDisabled(true);
				} else {
					error.append("IsAvailable值错误;");
				}
			}
			//新增的时候把is_sys设置为true
			vhColor.setIs_sys(true);
			vhColor.setOperator(null);
			vhColor.setOperTime(new Date());
			vhcolorInfo.setVhColor(vhColor);
			Element source = content.element("Source");
			if (source == null || "".equals(source.getText())) {
				error.append("Source不能为空;");
			} else {
				vhcolorInfo.setSource(source.getText());
			}
			vhcolorInfo.setError(error.toString());
			list.add(vhcolorInfo);
		}
		return list;
	}

	/**
	 * The reader resolves no external entities and loads no external DTD.
	 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * Pairs a parsed colour entity with its source and error text; an empty error means the record
	 * is valid.
	 */
	protected class VhcolorInfo {
		VhColor vhColor;

		String source;
		String error;

		public VhcolorInfo(VhColor vhColor, String source, String error) {
			this.vhColor = vhColor;
			this.source = source;
			this.error = error;
		}

		public VhcolorInfo() {
		}

		public VhColor getVhColor() {
			return vhColor;
		}

		public void setVhColor(VhColor vhColor) {
			this.vhColor = vhColor;
		}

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
	}

	/**
	 * Reflects the last call; it is zero when that call hit a database failure.
	 */
	public int getErrorCount() {
		return errorCount;
	}

	public int getSuccessCount() {
		return successCount;
	}
}
