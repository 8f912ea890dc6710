package com.melnolix.swms.server.service.webservice;

import org.springframework.transaction.annotation.Transactional;

/**
 * 发运反馈
 *
 */
public interface DispatchReturnManager {
	/**
	 * 交收数据
	 * <root>
    *    <RETURN_INFO>
	 *         <CommandField>RRTCF</CommandField>//RRTCF=入库到货反馈接口,RACAN=出库发运反馈
	 *         <Id>1000241</Id>
	 *         <DeliveryNo>DDCK0000000002</DeliveryNo>
	 *         <SuccessCode>1</SuccessCode>//传递收货回执状态:1=收货回执正确,2=收货回执错误(到货数量有误),3=收货回执错误(少到货),4=收货回执错误(多到货),5=收货回执错误(其他)
	 *         <Memo>提示信息</Memo>
	 *     </RETURN_INFO>
	 * </root>
	 * @param xml
	 * @return
	 */
	@Transactional
	public String dealWithDispatchReturnByXml(String xml,Long interfaceLogId);
}
