package com.tibco.share.bus;

import com.tibco.share.util.Buf;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

//----------------------------------------------------------------------
/**
 * The Bus class provides a collection of static convenience methods that operate on a default bus transport.
 * Other bus transports can be accessed via a transport key, or via an address.
 */
public final class Bus {

    // the default bus transport
    protected static BusTransport defaultTransport;

    // the bus transports
    private static BusTransport[] transports;

    // a global mutex
    private static Object syncLock = new Object();

    // an address enhancer
    private static AddrEnhancer addrEnhancer;
 
    // the property file prefix
    private static String propPrefix;

    // the properties
    private static Properties properties;

    /**
     * The class name of this object can be identified with this field ID in any BusMsg
     */
    public static final int CLASS_FIELD_ID = 0;

    /**
     * The object class name field that can be used in any object field structure
     */
    public static final String CLASS_FIELD_NAME = "#class";

    /**
     * The class name of this array can be identified with this field ID in any BusMsg
     */
    public static final int ARRAY_CLASS_FIELD_ID = 0;

    /**
     * The array class name field that can be used in any array field structure
     */
    public static final String ARRAY_CLASS_FIELD_NAME = "#array";

    /**
     * Simple object encoding uses the 'value' field.
     */
    static final int VALUE_FIELD_ID = 0;

    /**
     * Collection encoding uses the 'elements' field.
     */
    static final int ELEMENT_FIELD_ID = 0;

    /**
     * Collection encoding uses the 'elementClass' field.
     */
    static final int ELEMENT_CLASS_FIELD_ID = 0;


    //------------------------------------------------------------------------------------
    /**
     * Private constructor.
     */
    private Bus() {}


    //------------------------------------------------------------------------------------
    /**
     * Initialise.  Called internally by the SHARE framework.
     * @param props the properties
     * @param prefix the property file prefix
     */
    public static void init(Properties props, String prefix) throws Exception {
      Exception err=null;

      propPrefix = prefix;
      properties = props;
      String value = props.getProperty(prefix+".AddrEnhancer");
      if (null != value && 0 < value.length()) {
        addrEnhancer = (AddrEnhancer)Class.forName(value).newInstance();
      }
      try {
        Enumeration keys = props.propertyNames();
        int           prefixLen = prefix.length()+1;
        while (true) {
          String propName = (String)keys.nextElement();
          if (propName.startsWith(prefix) && propName.endsWith(".Class")) {
            try {
                BusTransport transport;
                transport = (BusTransport)Class.forName(props.getProperty(propName)).newInstance();
                addTransport(transport);
                transport.init(props,prefix,propName.substring(prefixLen,propName.length()-6));
            }
            catch (Exception e) {
              err = e;
            }
          }
        }
      }
      catch (NoSuchElementException e) {
//       test and set the default
            if (null != transports) {
              defaultTransport = transports[0];
            }
            value = props.getProperty(prefix+".Default");
            if (null != value) {
                defaultTransport = findTransport(value.intern());
            }
            value = props.getProperty(prefix+".Debug");
            if (null != value && value.equalsIgnoreCase("true")) {
        int           cnt = getTransportCount();

        System.out.println("Bus");
        for (int i=0;i<cnt;i++) {
          BusTransport trans = transports[i];
          if (defaultTransport == trans) {
            System.out.println("   *"+trans.getKey()+" - "+trans);
          }
          else {
            System.out.println("    "+trans.getKey()+" - "+trans);
          }
        }
      }
            if (null != err) {
        throw err;
      }
    }
  }

  //------------------------------------------------------------------------------------
  /**
   * Set the default bus transport for a particular facility.
   * @param  key the property file facility key
   */
  public static void setDefaultTransport(String key) {
    defaultTransport = findTransport(key.intern());
  }

  //------------------------------------------------------------------------------------
  /**
   * Add a bus transport.  Called internally by the SHARE framework.
   * @param transport  The bus transport object.
   */
  public static void addTransport(BusTransport transport) throws Exception {
    synchronized (syncLock) {
      if (null == transports) {
        transports = new BusTransport[1];
      }
      else {
        BusTransport[] tmp = transports;
          int                cnt = tmp.length;
          BusTransport[]     newEntries = new BusTransport[cnt+1];
          // shift the existing entries up by one
          for (int i=0;i<cnt;i++) {
            newEntries[i+1] = tmp[i];
          }
          transports = newEntries;
      }
      transports[0] = transport;
    }
  }

  //------------------------------------------------------------------------------------
  /**
   * Create a new bus message using the default transport.
   * @return A new bus message
   */
  public static BusMsg newBusMsg() {
    return defaultTransport.newBusMsg();
  }

  //------------------------------------------------------------------------------------
  /**
   * Create a new bus message for a particular transport.
   * @param transportKey the facility transport key
   * @return A new bus message
   */
  public static BusMsg newBusMsg(String transportKey) throws Exception {
    BusTransport transport = getTransport(transportKey);

    if (null == transport) {
      transport = defaultTransport;
    }
    return transport.newBusMsg();
  }

  //------------------------------------------------------------------------------------
  /**
   * Create a new bus message using the transport key on this address.
   * Defaults to the default transport if no valid key exists.
   * @param addr The address
   * @return A new bus message
   */
  public static BusMsg newBusMsg(Addr addr) {
      BusTransport transport = addr.getTransport();

    if (null == transport) {
      transport = defaultTransport;
    }
    return transport.newBusMsg();
  }

  //------------------------------------------------------------------------------------
  /**
   * Create a new bus message using the same transport type as another message.
   * Defaults to the default transport if no there is no transport for the given message type.
   * @param likeMsg an example <code>BusMsg</code> instance
   * @return A new bus message of the same type
   */
  public static BusMsg newBusMsg(BusMsg likeMsg) {
    try {
      return (BusMsg)likeMsg.getClass().newInstance();
    }
    catch (Exception e) {
      return newBusMsg();
    }
  }

  //------------------------------------------------------------------------------------
  /**
   * Parse a {@link BusMsg} from plain text using the default transport.
   * @param  text the text
   * @return a new {@link BusMsg} instance
   * @see #newBusMsg()
   */
  public static BusMsg parseBusMsg(String text) throws Exception {
    return parseBusMsg(defaultTransport,text);
  }

  //------------------------------------------------------------------------------------
  /**
   * Parse a {@link BusMsg} from plain text using a specific transport.
   * @param  key the transport key
   * @param  text the text
   * @return a new {@link BusMsg} instance
   * @see #newBusMsg()
   */
  public static BusMsg parseBusMsg(String key, String text) throws Exception {
    BusTransport transport = getTransport(key);

    if (null == transport) {
      transport = defaultTransport;
    }
    return parseBusMsg(transport,text);
  }

  //------------------------------------------------------------------------------------
  /**
   * Parse a {@link BusMsg} from plain text with using the transport on this address.
   * @param  addr the address with the given transport
   * @param  text the text
   * @return a new {@link BusMsg} instance
   * @see #newBusMsg()
   */
  public static BusMsg parseBusMsg(Addr addr, String text) throws Exception {
      BusTransport transport = addr.getTransport();

    if (null == transport) {
      transport = defaultTransport;
    }
    return parseBusMsg(transport,text);
  }

  //------------------------------------------------------------------------------------
  /**
   * Parse a {@link BusMsg} from plain text using a specific transport.
   * @param  transport the transport
   * @param  text the text
   * @return a new {@link BusMsg} instance
   * @see #newBusMsg()
   */
  public static BusMsg parseBusMsg(BusTransport transport, String text) throws Exception {
    return parseBusMsg(transport,new Buf(text));
  }

  //------------------------------------------------------------------------------------
  /**
   * Get a transport from the key name (such as TCP, RENDEZVOUS).
   * @param key  the key name of the connection type (eg. TCP).
   * @return the named transport
   */
  public static BusTransport getTransport(String key) throws Exception {
    if (null == key && null != defaultTransport) {
      return defaultTransport;
    }
    synchronized (syncLock) {
      BusTransport transport = getTransportNoIntern(key.intern());
      if (null == transport) {
        String className = properties.getProperty(propPrefix+"."+key+".Class");
        if (null == className) {
          return null;
        }
        transport = (BusTransport)Class.forName(className).newInstance();
        addTransport(transport);
        transport.init(properties,propPrefix,key);
      }
      return transport;
    }
  }

  //------------------------------------------------------------------------------------
  /**
   *  Destroy all bus objects and release all resources.  (e.g. close sockets)
   */
  public static void destroyAll() {
    for (int i = 0; i < getTransportCount(); i++) {
      getTransport(i).destroy();
    }
    transports = null;
    defaultTransport = null;
  }

  //------------------------------------------------------------------------------------
  /**
   * Get the number of bus transports.
   * @return  the number of loaded transports (eg 2)
   */
  public static int getTransportCount() {
    return null==transports ? 0 : transports.length;
  }

  //------------------------------------------------------------------------------------
  /**
   * Get a transport from an ordinal.
   * @param ordinal the ordinal specifier
   * @return the corresponding loaded transport (eg Bus.getTransport(1))
   */
  public static BusTransport getTransport(int ordinal) {
    return transports[ordinal];
  }

  //------------------------------------------------------------------------------------
  /**
   * Set an address enhancer.  This will substitute an address for another scheme.
   * For example if the default address is TCP://host:port/topic", and a TIBCO
   * transport is required, the address could become "RV://network:service/topic".
   * This is a powerful switching facility providing runtime transport substitution.
   * @param enhancer the address enhancer
   */
  public static void setAddrEnhancer(AddrEnhancer enhancer) {
    addrEnhancer = enhancer;
  }

  //------------------------------------------------------------------------------------
  /**
   * Send a message to an address.
   * @param addr           the destination address
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   */
  public static void send(Addr addr, Object data) throws Exception {
    send(addr,data,(Addr)null);
  }

  //------------------------------------------------------------------------------------
  /**
   * Marshal the data into a message.  To be used if communication is over multiple transports.
   * @param addr           the destination address
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   * @return the message
   */
  public static BusMsg marshal(Addr addr, Object data) throws Exception {
      BusTransport transport = defaultTransport;

    if (null != addr && null != addr.transport) {
      transport = addr.transport;
    }
    return marshal(transport,data);
  }

  //------------------------------------------------------------------------------------
  /**
   * Marshal the data into a message. This uses the default bus transport.
   * To be used if communication is over multiple transports.
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   * @return the message
   */
  public static BusMsg marshal(Object data) throws Exception {
    return marshal(defaultTransport,data);
  }

  //------------------------------------------------------------------------------------
  /**
   * Marshal the data into a message. To be used if communication is over multiple transports.
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   * @param transport      the encoding transport
   * @return the message
   */
  public static BusMsg marshal(BusTransport transport, Object data) throws Exception {
    if (data instanceof Messageable) {
      return ((Messageable)data).toMsg(transport);
    }
    else {
      return reflectObjToMsg(data,transport);
    }
  }

  //------------------------------------------------------------------------------------
  /**
   * Send a message to an address with a reply address that the receiver should use.
   * @param addr           the destination address
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   * @param replyAddr      the reply address
   */
  public static void send(Addr addr, Object data, Addr replyAddr)
                                                    throws Exception {
    if (null != addrEnhancer) {
      addr = addrEnhancer.enhance(addr);
    }

    BusTransport transport = addr.getTransport();
    if (null == transport) {
      transport = defaultTransport;
    }

    BusMsg msg;
    if (data instanceof BusMsg) {
      msg = (BusMsg)data;
    }
    else if (null == data) {
      msg = transport.newBusMsg();
    }
    else if (data instanceof Messageable) {
      msg = ((Messageable)data).toMsg(transport);
    }
    else {
      msg = reflectObjToMsg(data,transport);
    }
    if (transport.debug) {
      System.out.println("Bus.send("+addr+", "+msg+", "+replyAddr+")");
    }
    transport.send(addr,msg,replyAddr);
  }

  //------------------------------------------------------------------------------------
  /**
   * Send a message and handle the reply via a <code>BusCallback</code>.
   * @param addr           the destination address
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   * @param callback       the callback to use when the reply is received
   * @return the created listener object on the current transport
   */
  public static BusListener send(Addr addr, Object data, BusCallback callback) 
                                                                   throws Exception {
    BusTransport transport = (null != addrEnhancer ? addrEnhancer.enhance(addr) : addr).getTransport();
    if (null == transport) {
      transport = defaultTransport;
    }
    Addr replyAddr = genUniqueAddr(transport);

    if (transport.debug) {
      System.out.println("Bus.listen("+replyAddr+", "+callback+")");
    }
    BusListener listener = transport.createListener(callback,replyAddr,true);

    try {
      send(addr,data,replyAddr);
    }
    catch (Exception e) {
      listener.destroy();
      throw e;
    }
    return listener;
  }

  //------------------------------------------------------------------------------------
  /**
   * Send a message to an address with a reply address that the receiver should use, and a transaction
   * context that the message will be contributed to in a transaction.
   * @param addr the destination address
   * @param data the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *             {@link Dictionary}, {@link Vector} or a serializable object.
   * @param replyAddr the reply address
   * @param txContext the certified messaging transaction context
   */
  public static void send(Addr addr, Object data, Addr replyAddr, BusTxContext txContext) 
                                                                   throws Exception {
    if (null != addrEnhancer) {
      addr = addrEnhancer.enhance(addr);
    }

    BusTransport transport = addr.getTransport();
    if (null == transport) {
      transport = defaultTransport;
    }

    BusMsg msg;
    if (data instanceof BusMsg) {
      msg = (BusMsg)data;
    }
    else if (null == data) {
      msg = transport.newBusMsg();
    }
    else if (data instanceof Messageable) {
      msg = ((Messageable)data).toMsg(transport);
    }
    else {
      msg = reflectObjToMsg(data,transport);
    }
    if (transport.debug) {
      System.out.println("Bus.send("+addr+", "+msg+", "+replyAddr+")");
    }
    transport.send(addr,msg,replyAddr,txContext);
  }

  //------------------------------------------------------------------------------------
  /**
   * Send a message and wait for a reply.  This methods returns a <code>BusMsg</code>
   * which represents the reply.  Note that this will block the current thread until either
   * a reply is received or a timeout occurrs.
   * @param addr           the destination address
   * @param data           the application data object.  Can be {@link Messageable}, {@link BusMsg},
   *                       {@link Dictionary}, {@link Vector} or a serializable object.
   * @param timeout        the maximum number of milliseconds to wait for a reply
   * @return the {@link BusMsg} received as a reply
   */
  public static BusMsg sendRequest(Addr addr, Object data, long timeout) 
                                                             throws Exception {
    if (null != addrEnhancer) {
      addr = addrEnhancer.enhance(addr);
    }
    BusTransport transport = addr.getTransport();
    if (null == transport) {
      transport = defaultTransport;
    }
    BusMsg msg;
    if (data instanceof BusMsg) {
      msg = (BusMsg)data;
    }
    else if (null == data) {
      msg = transport.newBusMsg();
    }
    else if (data instanceof Messageable) {
      msg = ((Messageable)data).toMsg(transport);
    }
    else {
      msg = reflectObjToMsg(data,transport);
    }
    if (transport.debug) {
      System.out.println("Bus.sendRequest("+addr+", "+msg+", "+timeout+")");
    }
    return transport.sendRequest(addr,msg,timeout);
  }

  //------------------------------------------------------------------------------------
  /**
   * Add a known listener for a name.  This is used to check if a given listener exists.
   * @param listenerName   the name of the listener
   * @param addr           the address of the listener
   * @see #removeKnownListener
   */
  public static void addKnownListener(String listenerName, Addr addr) throws Exception {
    BusTransport transport = addr.transport;

    if (null == transport) {
      transport = defaultTransport;
    }
    if (transport.debug) {
      System.out.println("Bus.addKnownListener("+listenerName+", "+addr+")");
    }
    transport.addKnownListener(listenerName,addr);
  }

  //------------------------------------------------------------------------------------
  /**
   * Remove a known listener and address.
   * @param listenerName   the name of the listener
   * @param addr           the address of the listener
   * @see #addKnownListener
   */
  public static void removeKnownListener(String listenerName, Addr addr) throws Exception {
    BusTransport transport = addr.transport;

    if (null == transport) {
      transport = defaultTransport;
    }
    if (transport.debug) {
      System.out.println("Bus.removeKnownListener("+listenerName+", "+addr+")");
    }
    transport.removeKnownListener(listenerName,addr);
  }

  //------------------------------------------------------------------------------------
  /**
   * Generate a unique address.  This will be a globally/locally unique string address,
   * which can be used for direct listener-sender communication.  Note that it is the listener
   * that has to generate a unique name so it can create a listener.  It can then use it
   * to register with the rendezvous server if necessary.  The name MUST always be used
   * to create a listener.
   * @return a unique address with the correct protocol, network and service.
   */
  public static Addr genUniqueAddr() throws Exception {
    return genUniqueAddr(defaultTransport);
  }

  //------------------------------------------------------------------------------------
  /**
   * Generate a unique address.  This will be a globally/locally unique string address,
   * which can be used for direct listener-sender communication.  Note that it is the listener
   * that has to generate a unique name so it can create a listener.  It can then use it
   * to register with the rendezvous server if necessary.  The name MUST always be used
   * to create a listener.
   * @param addr One of the required addresses for the protocol, network and service.
   * @return a unique address with the correct protocol, network and service.
   */
  public static Addr genUniqueAddr(Addr addr) throws Exception {
    return genUniqueAddr(addr.transport);
  }

  //------------------------------------------------------------------------------------
  /**
   * Generate a unique address.  This will be a globally/locally unique string address,
   * which can be used for direct listener-sender communication.  Note that it is the listener
   * that has to generate a unique name so it can create a listener.  It can then use it
   * to register with the rendezvous server if necessary.  The name MUST always be used
   * to create a listener.
   * @param key the BusTransport key with the correct protocol, network and service.
   * @return a unique address with the correct protocol, network and service.
   */
  public static Addr genUniqueAddr(String key) throws Exception {
    return genUniqueAddr(getTransport(key));
  }

  //------------------------------------------------------------------------------------
  /**
   * Create a listener.
   * @param addr the address to listen on
   * @param callback the callback for received messages
   */
  public static BusListener listen(Addr addr, BusCallback callback) throws Exception {
    return listen(addr,callback,true);
  }

  //------------------------------------------------------------------------------------
  /**
   * Create a listener.
   * @param addr the address to listen on
   * @param callback the callback for received messages
   * @param autoConfirm the flag set to automatically confirm certified messages at this listener's transport
   */
  public static BusListener listen(Addr addr, BusCallback callback, boolean autoConfirm) throws Exception {
    BusTransport transport = addr.transport;
    if (null == transport) {
      transport = defaultTransport;
    }
    if (transport.debug) {
      System.out.println("Bus.listen("+addr+", "+callback+", "+autoConfirm+")");
    }
    return transport.createListener(callback,addr,autoConfirm);
  }

  //------------------------------------------------------------------------------------
  /**
   * Convert a data object from a {@link BusMsg} to a new object.
   * The developer can provide the class that will be the object type.
   * Normally this is inferred from the fields, such as #class and #array.
   * @param msg the message that holds the data
   * @param clas the optional class that is used to represent the class
   */
  public static Object unmarshal(BusMsg msg, Class clas) throws Exception {
    if (null == msg) {
      return null;
    }
    if (0 == msg.getNumFields()) {
        return null;
    }
    boolean isArray=false;
    if (null == clas) {
      Object obj = msg.get("value",VALUE_FIELD_ID);
      if (null != obj) {
        return obj;
      }
      obj = msg.get("_data_");
      if (null != obj) {
        return obj;
      }
      obj = msg.get("DATA");
      if (null != obj) {
        return obj;
      }
      String className = (String)msg.get("#class",CLASS_FIELD_ID);
      if (null != className) {
        clas = loadMsgClass(className);
      }
      else {
          className = (String)msg.get("#array",ARRAY_CLASS_FIELD_ID);
          if (null == className) {
            return msg;
        }
        clas = loadMsgClass(className);
        isArray = true;
      }
    }
    else if (clas.isArray()) {
      isArray    = true;
      clas = clas.getComponentType();
     }
    Object obj;
    if (isArray) {
      obj = Array.newInstance(clas,((BusMsg)msg.get("elements",ELEMENT_FIELD_ID)).getNumFields());
    }
    else {
        if (BusMsg.class == clas) {
          return msg;
        }
        obj = clas.newInstance();
    }
    if (obj instanceof Messageable) {
        ((Messageable)obj).fromMsg(msg);
    }
    else {
      reflectObjFromMsg(obj,msg);
    }
    return obj;
  }

  //------------------------------------------------------------------------------------
  /**
   * Load a class that a received message names. Only a serializable or {@link Messageable}
   * class is accepted, and it is checked before it is initialized.
   * @param className the class name from the message
   */
  protected static Class loadMsgClass(String className) throws Exception {
    Class clas = Class.forName(className, false, Bus.class.getClassLoader());
    if (!Serializable.class.isAssignableFrom(clas) && !Messageable.class.isAssignableFrom(clas)) {
      throw new BusException("Not a serializable class: " + className);
    }
    return clas;
  }

  //------------------------------------------------------------------------------------
  /**
   * Static method to list the current bus transport configuration.
   */
  public static void list() {
    int cnt = getTransportCount();

    System.out.println("Bus{");
    for( int i=0; i<cnt; i++) {
      BusTransport trans = getTransport(i);
      if (defaultTransport == trans) {
        System.out.println("   *"+trans.getKey()+" - "+trans);
      }
      else {
        System.out.println("    "+trans.getKey()+" - "+trans);
      }
    }
    System.out.println("}");
  }

  //------------------------------------------------------------------------------------
  /**
   * Convert a field value to the message representation. For objects
   * @param data the object to convert to a message
   * @param transport the busmsg encoding transport
   */
  protected static Object toMsgFieldValue(Object data, BusTransport transport, Class classHint) throws Exception {
    if (null == data) {
      return transport.newBusMsg();
    }
    if (data instanceof Number
     || data instanceof String
     || data instanceof Boolean
     || data instanceof Date
     || data instanceof InetAddress
     || data instanceof BusMsg) {
      return data;
    }
    BusMsg         msg;
    Class         clas = data.getClass();

    if (data instanceof Messageable) {
      msg = ((Messageable)data).toMsg(transport);
    }
    else {
      msg = transport.newBusMsg();
    }
    if (data instanceof Object[]) {
        BusMsg         elementMsg = transport.newBusMsg();
        Object[]     array = (Object[])data;
        Class         subClass  = data.getClass().getComponentType();
        Object         v;
        int            cnt = array.length;

        if (clas != classHint) {
            msg.add("#array",subClass.getName(),ARRAY_CLASS_FIELD_ID);
        }
        msg.add("elements",elementMsg,ELEMENT_FIELD_ID);
        for (int i=0;i<cnt;i++) {
          v = array[i];
          if (null == subClass && null != v) {
            subClass = v.getClass();
          }
          elementMsg.add(Integer.toString(i),toMsgFieldValue(v,transport,subClass));
        }
    }
    else {
      if (clas != classHint) {
        msg.add("#class",clas.getName(),CLASS_FIELD_ID);
      }
      if (data instanceof Dictionary) {
        BusMsg         elementMsg = transport.newBusMsg();
          Dictionary     dict = (Dictionary)data;
          Enumeration    keys = dict.keys();
        Object         key;


        msg.add("elements",elementMsg,ELEMENT_FIELD_ID);
        try {
          while (true) {
            key = keys.nextElement();
            elementMsg.add(key.toString(),toMsgFieldValue(dict.get(key),transport,null));
          }
        }
        catch (NoSuchElementException e) {}
      }
      else if (data instanceof Vector) {
        BusMsg         elementMsg = transport.newBusMsg();
          Vector         vector = (Vector)data;
        Class        subClass=null;
          int            cnt = vector.size();
        Object        v;

        msg.add("elements",elementMsg,ELEMENT_FIELD_ID);
        for (int i=0;i<cnt;i++) {
          v = vector.elementAt(i);
          if (null == subClass && null != v) {
            subClass = v.getClass();
          }
          elementMsg.add(Integer.toString(i),toMsgFieldValue(v,transport,subClass));
        }
        if (null != subClass) {
          msg.add("elementClass",subClass.getName(),ELEMENT_CLASS_FIELD_ID);
        }
      }
      else {
        Field[]    fa = clas.getFields();
        Field        f;
        Object        v;

        for (int i=fa.length-1;0<=i;i--) {
          f = fa[i];
          // Class fields are not the object's data.
          if (Modifier.isStatic(f.getModifiers())) {
            continue;
          }
          try {
            v = f.get(data);
            msg.add(f.getName(),toMsgFieldValue(v,transport,f.getType()));
          }
          catch (Exception e) {}
        }
      }
    }
    return msg;
  } 

  //------------------------------------------------------------------------------------
  /**
   * The default implementation for turning an object into a BusMsg. Used by default
   * in the send methods. This uses the reflected fields of an object.
   * The field name and field value are mapped into the BusMsg.
   * @param data the object to represent in the BusMsg, created from reflected fields
   * @param transport the busmsg encoding transport
   * @see #reflectObjFromMsg(Object,BusMsg)
   */
  protected static BusMsg reflectObjToMsg(Object data, BusTransport transport) throws Exception {
    data = toMsgFieldValue(data,transport,null);
    if (data instanceof BusMsg) {
        return (BusMsg)data;
    }
    BusMsg  msg = transport.newBusMsg();

    msg.add("value",data,VALUE_FIELD_ID);
    return msg;
  }
  
  //------------------------------------------------------------------------------------
  /**
   * The default implementation for reconstructing an object from a BusMsg.
   * This maps the reflected fields of an object back into the BusMsg.
   * @param obj the object to reconstruct
   * @param msg the BusMsg holding the data
   * @see #reflectObjToMsg(Object,BusTransport)
   */
  protected static void reflectObjFromMsg(Object obj, BusMsg msg) throws Exception {
    if (obj instanceof Dictionary) {
        Dictionary              dict = (Dictionary)obj;
        BusMsg                     elementMsg = (BusMsg)msg.get("elements",ELEMENT_FIELD_ID);
        String                  subClassName = (String)msg.get("elementClass",ELEMENT_CLASS_FIELD_ID);
        Class                   subClass=null;
        BusMsgField               f;
        Object                  data;
        int                     cnt = elementMsg.getNumFields();

        if (null != subClassName) {
            subClass  = loadMsgClass(subClassName);
        }
        for (int i=0;i<cnt;i++) {
            f = elementMsg.getFieldByIndex(i);
            data = f.data;
            if (data instanceof BusMsg) {
                data = unmarshal((BusMsg)data,subClass);
            }
            dict.put(f.name,data);
        }
    }
    else if (obj instanceof Vector) {
        Vector                  v = (Vector)obj;
        BusMsg                     elementMsg = (BusMsg)msg.get("elements",ELEMENT_FIELD_ID);
        String                  subClassName = (String)msg.get("elementClass",ELEMENT_CLASS_FIELD_ID);
        Class                   subClass=null;
        BusMsgField               f;
        Object                  data;
        int                     cnt = elementMsg.getNumFields();

        if (null != subClassName) {
            subClass  = loadMsgClass(subClassName);
        }
        for (int i=0;i<cnt;i++) {
            f = elementMsg.getFieldByIndex(i);
            data = f.data;
            if (data instanceof BusMsg) {
                data = unmarshal((BusMsg)data,subClass);
            }
            v.addElement(data);
        }
    }
    else if (obj instanceof Object[]) {
        Object[]                 array = (Object[])obj;
        BusMsg                     elementMsg = (BusMsg)msg.get("elements",ELEMENT_FIELD_ID);
        Class                   subClass  = array.getClass().getComponentType();
        BusMsgField               f;
        Object                  data;
        int                     cnt = elementMsg.getNumFields();

        for (int i=0;i<cnt;i++) {
            f = elementMsg.getFieldByIndex(i);
            data = f.data;
            if (data instanceof BusMsg) {
                data = unmarshal((BusMsg)data,subClass);
            }
            array[i] = data;
        }
    }
    else {
        Class          clas = obj.getClass();
        Field[]        fa = clas.getFields();
        Field          f;
        Object         v;

        for (int i=fa.length-1;0<=i;i--) {
          f = fa[i];
          if (Modifier.isStatic(f.getModifiers())) {
            continue;
          }
          v = msg.get(f.getName());
          if (null != v) {
            if (v instanceof BusMsg) {
              v = unmarshal((BusMsg)v,f.getType());
            }
            try {
              f.set(obj,v);
            }
            catch (Exception e) {}
          }
        }
    }
  }

  //------------------------------------------------------------------------------------
  /**
   * Get a transport from the key name.  This does not intern a string.
   * @param key  the key name of the connection type (eg. RV, TCP). May be null.
   * @return the named transport
   */
  protected static BusTransport getTransportNoIntern(String key) {
    BusTransport     transport = findTransport(key);

    if (null != transport) {
      return transport;
    }
    if (null == key && null != defaultTransport) {
      return defaultTransport;
    }
    return null;
  }

  //------------------------------------------------------------------------------------
  /**
   * Get the transport that has a key.  This does not intern a string.
   * @param key  the key name of the connection type (eg. RV, TCP). May be null.
   * @return the named transport
   */
  protected static BusTransport findTransport(String key) {
    if (null == key) {
      return null;
    }
    if (null != transports) {
      BusTransport[]     tmp = transports;
      BusTransport       transport;

      for (int i=tmp.length-1;0<=i;i--) {
        transport = tmp[i];
        if (transport.key == key) {
          return transport;
        }
      }
    }
    return null;
  }

  //------------------------------------------------------------------------------------
  /**
   * Generate a unique address.  This will be a globally/locally unique string address,
   * which can be used for direct listener-sender communication.
   * @param transport the bus transport for the unique address
   * @return a unique address with on the correct bus transport
   */
  public static Addr genUniqueAddr(BusTransport transport) throws Exception {
    if (null == transport) {
      transport = defaultTransport;
      if (null == transport) {
        return null;
      }
    }

    return transport.genUniqueAddr();
  }

  //------------------------------------------------------------------------------------
  /**
   *  package access for the parse method of a {@link BusMsg}.
   * @param transport the bus transport for the message
   * @param buf the parse buffer
   */
  static BusMsg parseBusMsg(BusTransport transport, Buf buf) throws Exception {
    BusMsg           msg = transport.newBusMsg();
    String          fieldName=null;

    buf.gotoMatch('{');
    buf.nextChar();
      
    while (true) {
      if ('}' == buf.getNonWhiteChar()) {
        buf.gotoNext();
        break;
      }
        fieldName = readName(buf);
      // readName stops on the '=', so step over it here
      buf.nextChar();

      Object value = readValue(fieldName,buf,transport);
      msg.add(fieldName,value);
      boolean end = '}' == buf.getNonWhiteChar();
      buf.gotoNext();
      if (end) {
          break;
      }
    }
    return msg;
  }

  //------------------------------------------------------------------------------------
  /**
   *  Read a field name string.  Starts at the current position, and completes on a free character.
   *  eg.  "acme box dev" parses to "acme"
   */
  static final String readName(Buf buf) throws Exception {
    char c = buf.getNonWhiteChar();
    int     mark = buf.getPos();

    while (' ' != c
           && '\t' != c
           && '\n' != c
           && '\r' != c
           && '=' != c) {
      c = buf.nextChar();
    }
    String fieldName = buf.subStringToPos(mark);

    // caution - I do not step over the = here. the caller does.
    while ('=' != c) {
      c = buf.nextChar();
    }
    return fieldName;
  }

  //------------------------------------------------------------------------------------
  /**
   *  Read a simple value.
   * @param fieldName the name of the value field to be parsed
   * @param buf the parse buffer
   * @param transport the bus transport for the message
   */
  static final Object readValue(String   fieldName,
                                Buf      buf,
                                BusTransport transport) throws Exception {
    Object obj=null;
    char c = buf.getNonWhiteChar();

    if ('"' == c) {
        StringBuffer       sb = new StringBuffer();

        c = buf.nextChar();
        while ('"' != c) {
            if ('\\' == c) {
                c = buf.nextChar();
                switch (c) {
                case '"':
                    sb.append('"');
                    break;

                case '\\':
                    sb.append('\\');
                    break;

                case 'f':
                    sb.append('\f');
                    break;

                case 'n':
                    sb.append('\n');
                    break;

                case 'r':
                    sb.append('\r');
                    break;

                case 't':
                    sb.append('\t');
                    break;

                case 'u':
                    sb.append(readHexChar(buf));
                    break;

                default:
                    sb.append(c);
                    break;
                }
            }
            else {
                sb.append(c);
            }
            c = buf.nextChar();
        }
        obj = new String(sb);
        c = buf.nextChar();
    }
    else if ('{' == c) {
        obj = parseBusMsg(transport,buf);
    }
    else {
        char c2;
        if (('0' <= c && '9' >= c)
                  || ('-' == c && '0' <= (c2 = buf.peekNext()) && '9' >= c2)) {
              int             mark;
              boolean         dot = false;

              mark = buf.getPos();
              if ('-' == c) {
                  c = buf.nextChar();
              }
              while (('0' <= c && '9' >= c) || '.' == c) {
                  if ('.' == c) {
                    dot = true;
                  }
                  c = buf.nextChar();
              }
              if (dot) {
                obj = new Double(buf.subStringToPos(mark));
              }
              else if ('L' == c) {
                    obj = new Long(buf.subStringToPos(mark));
                    buf.gotoNext();
              }
              else {
                  obj = new Integer(buf.subStringToPos(mark));
              }
        }
        else if (('t' == c || 'T' == c) && buf.equalsNextChars("true",true)) {
              buf.setPos(buf.getPos()+4);
              obj = Boolean.TRUE;
        }
        else if (('f' == c || 'F' == c) && buf.equalsNextChars("false",true)) {
              buf.setPos(buf.getPos()+5);
              obj = Boolean.FALSE;
        }
        else {
          int            commaMark=-1;
          String         text;
            int            mark = buf.getPos();

          // step over the text
          while ('=' != c) {
             if ('}' == c) {
               commaMark = buf.getPos();
               break;
             }
             if (',' == c) {
               commaMark = buf.getPos();
             }
             c = buf.nextChar();
          }
          text = buf.subString(mark,commaMark-mark);
          try {
            DateFormat     df = DateFormat.getDateInstance(DateFormat.LONG);
            obj = df.parse(text.trim());
          }
          catch (Exception e) {
            obj = text;
          }
          buf.setPos(commaMark);
        }
    }
    c = buf.getNonWhiteChar();
    return obj;
  }

  //------------------------------------------------------------------------------------
  /**
   * Read a hex value and return as a character.
   * @return the character with the hex code 0-9,a-f,A-F
   */
  static final char readHexChar(Buf buf) throws Exception {
    int    res = 0;
    char       c;

    for (int i=0;i<4;i++) {
        c = buf.nextChar();
        if ('0' <= c && '9' >= c) {
            res <<= 4;
            res |= c-'0';
        }
        else if ('a' <= c && 'f' >= c) {
            res <<= 4;
            res |= c-'a'+10;
        }
        else if ('A' <= c && 'F' >= c) {
            res <<= 4;
            res |= c-'A'+10;
        }
        else {
          buf.backup();
          break;
        }
    }
    return (char)res;
  }
}
//------------------- --------------------------------------------------------------------
