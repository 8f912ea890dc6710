package com.talrero.www;

import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;

import com.melnolix.server.util.Settings;

/**
 * Builds stubs for the single port MSE_ROIEPort0. The default address is the roieAddress setting
 * of deamonConfig, read when the locator is constructed.
 */
public class MSE_ROIEServiceLocator extends org.apache.axis.client.Service implements com.talrero.www.MSE_ROIEService {

    public MSE_ROIEServiceLocator() {
    }


    public MSE_ROIEServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public MSE_ROIEServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for MSE_ROIEPort0
    private String MSE_ROIEPort0_address = Settings.getValue("roieAddress");

	/**
	 * The address field starts from the roieAddress setting, which both setters replace. Both
	 * getters return this same field.
	 */
	public String getMSE_ROIEPort0_address() {
		return MSE_ROIEPort0_address;
	}

	public void setMSE_ROIEPort0_address(
			String port0_address) {
		MSE_ROIEPort0_address = port0_address;
	}

	public String getMSE_ROIEPort0Address() {
		return MSE_ROIEPort0_address;
	}

	// The WSDD service name defaults to the port name.
    private String MSE_ROIEPort0WSDDServiceName = "MSE_ROIEPort0";

    public String getMSE_ROIEPort0WSDDServiceName() {
        return MSE_ROIEPort0WSDDServiceName;
    }

    public void setMSE_ROIEPort0WSDDServiceName(String name) {
        MSE_ROIEPort0WSDDServiceName = name;
    }

    /**
     * A malformed address is rethrown as ServiceException.
     */
    public com.talrero.www.MSE_ROIEPortType getMSE_ROIEPort0() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MSE_ROIEPort0_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getMSE_ROIEPort0(endpoint);
    }

    /**
     * Returns null instead of throwing when the stub constructor raises AxisFault, so callers must
     * check the result.
     */
    public com.talrero.www.MSE_ROIEPortType getMSE_ROIEPort0(URL portAddress) throws ServiceException {
        try {
            com.talrero.www.MSE_ROIEBindingStub _stub = new com.talrero.www.MSE_ROIEBindingStub(portAddress, this);
            // The port name is read at creation, so changing the WSDD service name affects only
            // stubs built afterwards.
            _stub.setPortName(getMSE_ROIEPort0WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    /**
     * Writes the same field as setMSE_ROIEPort0_address.
     */
    public void setMSE_ROIEPort0EndpointAddress(String address) {
        MSE_ROIEPort0_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches only the port type itself or a subtype of it. Any other interface falls
            // through to the exception below.
            if (com.talrero.www.MSE_ROIEPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                com.talrero.www.MSE_ROIEBindingStub _stub = new com.talrero.www.MSE_ROIEBindingStub(new URL(MSE_ROIEPort0_address), this);
                _stub.setPortName(getMSE_ROIEPort0WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure here, including a bad URL or a null interface, is wrapped as
            // ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName is ignored.
        if ("MSE_ROIEPort0".equals(inputPortName)) {
            return getMSE_ROIEPort0();
        }
        else  {
            // Other names get the interface stub renamed to the given QName. This still needs a
            // matching interface.
            Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.talrero.com/", "MSE_ROIEService");
    }

    private HashSet ports = null;

    /**
     * The set is built lazily on first call and holds only the Port0 name.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://www.talrero.com/", "MSE_ROIEPort0"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        
// Only the exact Port0 name is accepted; any other name throws.
if ("MSE_ROIEPort0".equals(portName)) {
            setMSE_ROIEPort0EndpointAddress(address);
        }
        else
         { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace is dropped. A null portName throws NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
