package com.tibco.share.bus;

import java.io.Serializable;

/**
 * Bus message object.
 *
 */
public interface BusMsg extends Serializable
{
    /**
     * Adds a boolean field.
     *
     * @param fieldName name of the field
     * @param value boolean data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, boolean value) throws Exception;
    
    /**
     * Adds a byte field.
     *
     * @param fieldName name of the field
     * @param value byte data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, byte value) throws Exception;
    
    /**
     * Adds a short field.
     *
     * @param fieldName name of the field
     * @param value short data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, short value) throws Exception;
    
    /**
     * Adds an int field.
     *
     * @param fieldName name of the field
     * @param value int data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, int value) throws Exception;
    
    /**
     * Adds a long field.
     *
     * @param fieldName name of the field
     * @param value long data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, long value) throws Exception;
    
    /**
     * Adds a float field.
     *
     * @param fieldName name of the field
     * @param value float data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, float value) throws Exception;
    
    /**
     * Adds a double field.
     *
     * @param fieldName name of the field
     * @param value double data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, double value) throws Exception;
    
    /**
     * Adds a field containing any java object.
     *
     * @param fieldName name of the field
     * @param value data to be added
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, Object value) throws Exception;
    
    /**
     * Adds a boolean field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value boolean data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, boolean value, int instance) throws Exception;
    
    /**
     * Adds a byte field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value byte data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, byte value, int instance) throws Exception;
    
    /**
     * Adds a short field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value short data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, short value, int instance) throws Exception;
    
    /**
     * Adds an int field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value int data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, int value, int instance) throws Exception;
    
    /**
     * Adds a long field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value long data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, long value, int instance) throws Exception;
    
    /**
     * Adds a float field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value float data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, float value, int instance) throws Exception;
    
    /**
     * Adds a double field to an existing field name.
     *
     * @param fieldName name of the field
     * @param value double data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, double value, int instance) throws Exception;
    
    /**
     * Adds a field instance onto an existing field name.
     *
     * @param fieldName name of the field
     * @param value data to be added
     * @param instance Added data will be a field instance if <code>instance &gt; 0</code>
     *        or a field array if <code>instance == 0</code>
     * @throws Exception if field data is invalid
     */
    public void add(String fieldName, Object value, int instance) throws Exception;
    
    /**
     * Updates the value of a field to the specified boolean value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, boolean value) throws Exception;
    
    /**
     * Updates the value of a field to the specified byte value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, byte value) throws Exception;
    
    /**
     * Updates the value of a field to the specified short value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, short value) throws Exception;
    
    /**
     * Updates the value of a field to the specified int value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, int value) throws Exception;
    
    /**
     * Updates the value of a field to the specified long value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, long value) throws Exception;
    
    /**
     * Updates the value of a field to the specified float value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, float value) throws Exception;
    
    /**
     * Updates the value of a field to the specified double value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, double value) throws Exception;
    
    /**
     * Updates the value of a field to the specified data.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @throws Exception if field is not found or value is not valid
     */
    public void update(String fieldName, Object value) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified boolean value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,boolean,int)
     */
    public void update(String fieldName, boolean value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified byte value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,byte,int)
     */
    public void update(String fieldName, byte value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified short value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,short,int)
     */
    public void update(String fieldName, short value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified int value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,int,int)
     */
    public void update(String fieldName, int value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified long value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,long,int)
     */
    public void update(String fieldName, long value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified float value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,float,int)
     */
    public void update(String fieldName, float value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified double value.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,double,int)
     */
    public void update(String fieldName, double value, int instance) throws Exception;
    
    /**
     * Updates the value of a field instance to the specified data.
     *
     * @param fieldName name of the field to update
     * @param value value to be used in update
     * @param instance position within field array or mapped instance position
     * @throws Exception if field is not found or value is not valid
     * @see #add(String,Object,int)
     */
    public void update(String fieldName, Object value, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance.
     *
     * @param fieldName name of the field
     * @return single Object if index = -1 and field is singular, otherwise Object[] containing all instances
     * @throws Exception if field is not found
     */
    public Object get(String fieldName) throws Exception;
    
    /**
    * Gets the value of a field instance.
    *
    * @param id field identifier
    * @return Object data of field
    * @throws Exception if field is not found
    */
    public Object get(int id) throws Exception;
    
    /**
     * Gets the data of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @return Object data of field
     * @throws Exception if field cannot be found
     */
    public Object get(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a boolean if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public boolean getAsBoolean(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a byte if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public byte getAsByte(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a short if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public short getAsShort(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as an int if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public int getAsInt(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a long if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public long getAsLong(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a float if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public float getAsFloat(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a double if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public double getAsDouble(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance as a String if possible.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or cast
     * @see #get(String,int)
     */
    public String getAsString(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the boolean value of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or value is not boolean
     */
    public boolean getBoolean(String fieldName, int instance) throws Exception;
    
    /**
    * Gets the byte value of a field instance.
    *
    * @param fieldName name of the field
    * @param instance array position or instance position
    * @throws Exception if field cannot be found or value is not byte
    */
    public byte getByte(String fieldName, int instance) throws Exception;
    
    /**
    * Gets the short value of a field instance.
    *
    * @param fieldName name of the field
    * @param instance array position or instance position
    * @throws Exception if field cannot be found or value is not short
    */
    public short getShort(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the int value of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or value is not int
     */
    public int getInt(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the long value of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or value is not long
     */
    public long getLong(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the float value of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or value is not float
     */
    public float getFloat(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the double value of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or value is not double
     */
    public double getDouble(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the String value of a field instance.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @throws Exception if field cannot be found or value is not String
     */
    public String getString(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the value of a field instance and returns the specified default value if the field does not exist.
     *
     * @param fieldName name of the field
     * @param defaultValue default value to return if field cannot be found
     * @return Object data of field
     * @see #get(String)
     */
    public Object get(String fieldName, Object defaultValue);
    
    /**
     * Gets the value of a field instance and returns the specified default value if the field does not exist.
     *
     * @param id field identifier
     * @param defaultValue default value to return if field cannot be found
     * @return Object data of field
     * @see #get(String)
    */
    public Object get(int id, Object defaultValue);
    
    /**
     * Gets the data of a field instance and returns the specified default value if the field does not exist.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @return Object data of field
     * @see #get(String,int)
     */
    public Object get(String fieldName, int instance, Object defaultValue);
    
    /**
     * Gets the value of a field instance as a boolean
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public boolean getAsBoolean(String fieldName, int instance, boolean defaultValue);
    
    /**
     * Gets the value of a field instance as a byte
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public byte getAsByte(String fieldName, int instance, byte defaultValue);
    
    /**
     * Gets the value of a field instance as a short
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public short getAsShort(String fieldName, int instance, short defaultValue);
    
    /**
     * Gets the value of a field instance as an int
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public int getAsInt(String fieldName, int instance, int defaultValue);
    
    /**
     * Gets the value of a field instance as a long
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public long getAsLong(String fieldName, int instance, long defaultValue);
    
    /**
     * Gets the value of a field instance as a float
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public float getAsFloat(String fieldName, int instance, float defaultValue);
    
    /**
     * Gets the value of a field instance as a double
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public double getAsDouble(String fieldName, int instance, double defaultValue);
    
    /**
     * Gets the value of a field instance as a String
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public String getAsString(String fieldName, int instance, String defaultValue);
    
    /**
     * Gets the value of a field as a BusMsg
     * and returns the specified default value  if the field does not exist
     * or cannot be cast to the specified type.
     *
     * @param fieldName name of the field
     * @param instance array position or instance position
     * @param defaultValue default value to return if field cannot be found
     * @see #get(String,int)
     */
    public BusMsg getAsMsg(String fieldName, int instance, BusMsg defaultValue);
    
    /**
     * Removes all instances of a field by its name
     *
     * @param fieldName name of the field
     * @return true if removal was successful
     */
    public boolean removeField(String fieldName);
    
    /**
     * Removes all instances of a field by its id
     *
     * @param id field identifier, assumed to be a valid integer index
     * @return true if removal was successful
     */
    public boolean removeField(int id);
    
    /**
     * Removes an instance of a field by its name and assumed position in the instance array
     *
     * @param fieldName name of the field
     * @param instance array position
     * @return true if removal was successful
     */
    public boolean removeField(String fieldName, int instance);

    /**
     * Removes an instance of a field by its name and mapped instance number
     *
     * @param fieldName name of the field
     * @param instance instance id
     * @return true if removal was successful
     */
    public boolean removeFieldInstance(String fieldName, int instance);

    /**
     * Removes all occurrences of a field by its name
     *
     * @param fieldName name of the field
     * @return true if removal was successful
     */
    public boolean removeAll(String fieldName);

    /**
     * Removes all occurrences of a field by its id
     *
     * @param id field identifier, assumed to be a valid integer index
     * @return true if removal was successful
     */
    public boolean removeAll(int id);

    /**
     * Removes all occurrences of a field by its name and instance
     *
     * @param fieldName name of field
     * @param instance position of field or numerical name id
     * @return true if removal was successful
     */
    public boolean removeAll(String fieldName, int instance);

    /**
     * Empties the message of all fields
     */
    public void removeAll();

    /**
     * Returns the number of fields in the message
     *
     * @return number of fields
     */
    public int getNumFields();
    
    /**
     * Adds the BusMsgField to this BusMsg.
     *
     * @param newField Field to add
     * @throws Exception if field cannot be added
     */
    public void addField(BusMsgField newField) throws Exception;
    
    /**
     * Finds an existing BusMsgField having a matching name and updates its contents.
     *
     * @param field Field to add
     * @throws Exception if field cannot be found
     */
    public void updateField(BusMsgField field) throws Exception;
    
    /**
     * Retrieves a field by its index into the field array.  This index is implementation specific.
     *
     * @param index field array index
     * @return field with given array index
     * @throws Exception if field cannot be found
     */
    public BusMsgField getFieldByIndex(int index) throws Exception;
    
    /**
     * Retrieves the first field in the message having the specified name.
     *
     * @param name name of the field
     * @return first field with matching name
     * @throws Exception if field cannot be found
     */
    public BusMsgField getField(String name) throws Exception;

    /**
     * Retrieves the first field in the message having the specified id.
     *
     * @param id field identifier
     * @return first field with matching id
     * @throws Exception if field cannot be found
     */
    public BusMsgField getField(int id) throws Exception;
    
    /**
    * Retrieves a field by its instance position into the an instance array or an existing instance name.
    *
    * @param fieldName name of the field
    * @param instance integer instance position array or instance name
    * @return field with given array index
    * @throws Exception if field cannot be found
    */
    public BusMsgField getField(String fieldName, int instance) throws Exception;
    
    /**
     * Retrieves an instance of  a field by its instance name.  Throws an exception if name is not found.
     *
     * @param fieldName name of the field
     * @param instance unique instance id
     * @return field guaranteed to have instance name
     * @throws Exception if field instance cannot be found
     */
    public BusMsgField getFieldInstance(String fieldName, int instance) throws Exception;
    
    /**
     * Gets the name of the sender of the BusMsg.
     *
     * @return name of the message sender
     */
    public String getSender();
    
    /**
     * Sets the message sequence number for this message.
     *
     * @param seqno sequence number
     * @throws Exception if sequence number cannot be set as requested
     */
    public void setSequence(long seqno) throws Exception;
    
    /**
     * Gets the message sequence number.
     *
     * @return sequence number or <code>0L</code> if invalid
     */
    public long getSequence();
    
    /**
     * Gets the unique message id in the form sender.sequence
     *
     * @return message id
     */
    public String getMessageId();

    /**
     * Sets a correlation id for this message.
     *
     * @param correlationId correlation id
     * @throws Exception if correlation id cannot be set on this type BusMsg
     */
    public void setCorrelationId(String correlationId) throws Exception;
}
