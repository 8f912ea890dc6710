/*
 * JAX-RPC service view of the auto-transport service: it reports Port0's address and returns a
 * Port0 stub for that address or for a given URL.
 */
package com.talrero.www;

import java.net.URL;

public interface MISExtToSAP_AutoTrans_QDService extends javax.xml.rpc.Service {
    public String getMISExtToSAP_AutoTrans_QDPort0Address();

    public com.talrero.www.MISExtToSAP_AutoTrans_QDPortType getMISExtToSAP_AutoTrans_QDPort0() throws javax.xml.rpc.ServiceException;

    public com.talrero.www.MISExtToSAP_AutoTrans_QDPortType getMISExtToSAP_AutoTrans_QDPort0(URL portAddress) throws javax.xml.rpc.ServiceException;
}
