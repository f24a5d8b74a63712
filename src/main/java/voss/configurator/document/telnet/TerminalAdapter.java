/*
 * Reads serial-line settings for a terminal adapter from an XML document and later opens and
 * configures that serial port. The superclass receives a device identifier built from the root
 * element. The constructor parses every line setting eagerly: speed, bit width, parity, stop bit
 * and flow control each become SerialPort constants, and any unrecognised value aborts
 * construction with a DocumentException. It also keeps the normalized bodies of the
 * initial_command elements, the connect_command text and an optional connect_wait. The port_id
 * element is read only when open() runs, and open() then applies the settings stored by the
 * constructor.
 */
package voss.configurator.document.telnet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.DeviceIDDocument;
import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.DeviceKnowledge;
import voss.configurator.document.DocumentException;
import voss.configurator.document.DocumentUtil;

public class TerminalAdapter extends DeviceIDDocument
    implements DeviceKnowledge, Serializable {
    
    private static final long serialVersionUID = 1L;

    public static final String ROOT_TAG_NAME = "TA";

    //timeout default: 50sec, overridable by system property "telnet.timeoutsec"
    public static int COMM_TIMEOUT_SEC = 50;
    
    private int     baudrate_;
    private int     dataBits_;
    private int     stopBits_;
    private int     parity_;
    private int     flowControl_;
    private List    initializeCommands_;
    private String  connectExpect_;
    private int     connectWait_;

    /**
     * ドキュメントの構造チェックを行う。
     * @throws DocumentException
     */
    public TerminalAdapter(Document document) throws DocumentException{
    	//add id to the document
    	super(document,new DeviceIdentifier(document.getDocumentElement()));
    	
    	// The property is read again on every construction and written into the static field. A
    	// value set here therefore changes the timeout for every instance and for later open()
    	// calls, and a non-numeric value makes parseInt throw out of the constructor.
    	String timeout = System.getProperty("telnet.timeoutsec");
    	if(timeout != null)
    		COMM_TIMEOUT_SEC = Integer.parseInt(timeout);
    	
        initializeCommands_ = new ArrayList();
        // Default used when the document has no connect_wait; setConnectWait may overwrite it once
        // the line settings have parsed.
        connectWait_ = COMM_TIMEOUT_SEC;

        // Runs before the command and connect fields are read, so a bad line setting stops
        // construction before they are filled.
        setSerialParameter(document.getDocumentElement());

        //get initial commands
        setInitialCommands(document.getDocumentElement().getElementsByTagName("initial_command"));
        //get expect string for inject connect command
        connectExpect_ = DocumentUtil.getElementBody(document.getDocumentElement(),"connect_command");

        //get connect wait seconds
        setConnectWait(document);

    }

    /**
     * When getElementBody throws DocumentException, connectWait_ keeps the timeout default. A
     * NumberFormatException from parseInt is not caught here.
     */
    private void setConnectWait(Document document) {
        try {
            connectWait_ = Integer.parseInt(DocumentUtil.getElementBody(document.getDocumentElement(),"connect_wait"));
        } catch (DocumentException e) {
        }
    }

    /**
     * get initial command from document
     * @param nlist
     */
    private void setInitialCommands(NodeList nlist) {
        // Commands are stored in document order, one normalized element body each.
        for(int i=0;i<nlist.getLength();i++){
            initializeCommands_.add(DocumentUtil.getNormalizeBody((Element)nlist.item(i)));
        }
    }

    /**
     * get comm port object.
     * 1. get port identifier
     * 2. open the port
     * 3. set communication parameter to serial port object.
     * @return SerialPort object.
     * @throws PortInUseException
     * @throws UnsupportedCommOperationException
     * @throws NoSuchPortException
     */
    public SerialPort open() throws PortInUseException, UnsupportedCommOperationException, NoSuchPortException {
        SerialPort result;
        try {
            // port_id is resolved at open time, so a missing or unknown port is reported here
            // rather than by the constructor.
            CommPortIdentifier commPortId = createCommPortIdentifier(document_.getDocumentElement());
        	// open takes milliseconds, so the default of 50 seconds is passed as 50000.
        	result = (SerialPort)(
                    commPortId.open("IP configurator", COMM_TIMEOUT_SEC * 1000));
        } catch (DocumentException e) {
            // open() declares only the comm exceptions, so a DocumentException from reading
            // port_id is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        
        try {
            initializeSerialPort(result);
        } catch (UnsupportedCommOperationException e) {
            // The port was already opened, so it is closed before the exception is rethrown rather
            // than left held.
            result.close();
            throw e;
        }
        return result;
    }

    /**
     * setting serialport object
     * @param serial
     * @throws UnsupportedCommOperationException
     */
    private void initializeSerialPort(SerialPort serial)throws UnsupportedCommOperationException {
        serial.setSerialPortParams(baudrate_,dataBits_,stopBits_,parity_);
        serial.setFlowControlMode(flowControl_);
    }

    /**
     * get serialconnect parameters from document and set to local member.
     * @param element
     * @throws DocumentException
     */
    private void setSerialParameter(Element element) throws NumberFormatException, DocumentException {
        // Settings are read in this order, and the first invalid one throws, so the later fields
        // stay unset.
        setBaudrate(element);
        setDataBits(element);
        setParity(element);
        setStopBits(element);
        setFlowControl(element);
    }

    private void setFlowControl(Element element) throws DocumentException {
        String flowControl = DocumentUtil.getElementBody(element,"flow_control");
        if(flowControl.equals("none")){
            flowControl_ = SerialPort.FLOWCONTROL_NONE;
        }
        else if(flowControl.equals("XonXoff")){
            // Both the IN and OUT bits are set, so XON/XOFF handling covers each direction; RTSCTS
            // below is combined the same way.
            flowControl_ = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
        }
        else if(flowControl.equals("RTSCTS")){
            flowControl_ = SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;
        }
        else{
            throw new DocumentException("Invalid 'flow_control' value(" + flowControl + ")");
        }
    }

    private void setStopBits(Element element) throws DocumentException {
        String stopBits = DocumentUtil.getElementBody(element,"stop_bit");
        // Only the exact strings "1" and "2" are accepted; any other text, such as "1.5", throws.
        if(stopBits.equals("1")){
            stopBits_ =  SerialPort.STOPBITS_1;
        }
        else if(stopBits.equals("2")){
            stopBits_ =  SerialPort.STOPBITS_2;
        }
        else{
            throw new DocumentException("Invalid 'stop_bit' value(" + stopBits + ")");
        }
    }

    private void setParity(Element element) throws DocumentException {
        String parity = DocumentUtil.getElementBody(element,"parity");
        if(parity.equals("none")){
            parity_ = SerialPort.PARITY_NONE;
        }
        else if(parity.equals("even")){
            parity_ = SerialPort.PARITY_EVEN;
        }
        else if(parity.equals("odd")){
            parity_ = SerialPort.PARITY_ODD;
        }
        else{
            throw new DocumentException("Invalid 'parity' value(" + parity + ")");
        }
    }

    private void setDataBits(Element element) throws DocumentException {
        String bitWidth = DocumentUtil.getElementBody(element,"bit_width");
        // Accepts the strings "5" through "8" only, each mapped to the matching DATABITS constant.
        if(bitWidth.equals("5")){
            dataBits_ = SerialPort.DATABITS_5;
        }
        else if(bitWidth.equals("6")){
            dataBits_ = SerialPort.DATABITS_6;
        }
        else if(bitWidth.equals("7")){
            dataBits_ = SerialPort.DATABITS_7;
        }
        else if(bitWidth.equals("8")){
            dataBits_ = SerialPort.DATABITS_8;
        }
        else{
            throw new DocumentException("Invalid 'bit_width' value(" + bitWidth + ")");
        }
    }

    private void setBaudrate(Element element) throws DocumentException {
        try{
            // For example "9600" gives baudrate_ 9600, while "fast" makes parseInt fail and is
            // reported as a DocumentException.
            baudrate_ = Integer.parseInt(DocumentUtil.getElementBody(element,"speed"));
        }catch(NumberFormatException e){
                throw new DocumentException("Element 'speed' needs to be a number");
        }
    }

    private CommPortIdentifier createCommPortIdentifier(Element element)throws NoSuchPortException, DocumentException{
        return CommPortIdentifier.getPortIdentifier(DocumentUtil.getElementBody(element,"port_id"));
    }

    /**
     * Returns the field's own list, so changes made through it are seen by this object.
     */
    public List getInitializeCommands() {
        return initializeCommands_;
    }

    public String getConnectExpect() {
        return connectExpect_;
    }

    public int getConnectWait() {
        return connectWait_;
    }
}
