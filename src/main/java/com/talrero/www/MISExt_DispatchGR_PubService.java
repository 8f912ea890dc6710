/*
 * JAX-RPC service view of the dispatch service: it reports Port0's address and supplies a Port0
 * stub for that address or a given URL.
 */
package com.talrero.www;

import java.net.URL;

public interface MISExt_DispatchGR_PubService extends javax.xml.rpc.Service {
    public String getMISExt_DispatchGR_PubPort0Address();

    public com.talrero.www.MISExt_DispatchGR_PubPortType getMISExt_DispatchGR_PubPort0() throws javax.xml.rpc.ServiceException;

    public com.talrero.www.MISExt_DispatchGR_PubPortType getMISExt_DispatchGR_PubPort0(URL portAddress) throws javax.xml.rpc.ServiceException;
}
