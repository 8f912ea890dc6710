/*
 * Service for the single MSE_ROIEPort0 port, implemented by MSE_ROIEServiceLocator.
 */
package com.talrero.www;

import java.net.URL;

public interface MSE_ROIEService extends javax.xml.rpc.Service {
    public String getMSE_ROIEPort0Address();

    /**
     * Stub at the stored address, which the locator parses into a URL.
     */
    public com.talrero.www.MSE_ROIEPortType getMSE_ROIEPort0() throws javax.xml.rpc.ServiceException;

    public com.talrero.www.MSE_ROIEPortType getMSE_ROIEPort0(URL portAddress) throws javax.xml.rpc.ServiceException;
}
