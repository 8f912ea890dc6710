/*
 * Gets port 0 from a new MSE_ROIEServiceLocator, calls invokeROIE with "123" and prints the reply.
 */
package com.talrero.client;

import com.talrero.www.MSE_ROIEService;
import com.talrero.www.MSE_ROIEServiceLocator;

public class TestClient {
    public static void main(String[] args) throws Exception {
    	MSE_ROIEService service = new MSE_ROIEServiceLocator();
    	System.out.println(service.getMSE_ROIEPort0().invokeROIE("123"));
    }
}
