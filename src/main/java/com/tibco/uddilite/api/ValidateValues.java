/*
 * Keeps three ordered, growable lists (business entities, business services and tModels) plus one
 * generic string, on top of the shared UddiObject base. Each list gets the same operations: append
 * or insert, read one entry or a fresh array, enumerate, count, replace one slot or the whole
 * list, and remove one or all. Reads cast stored elements back to the list's type, which holds
 * because the only writers take that type. The class is abstract, so it is used through
 * subclasses.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BusinessEntity;
import com.tibco.uddilite.data.BusinessService;
import com.tibco.uddilite.data.TModel;
import com.tibco.uddilite.data.UddiObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public abstract  class ValidateValues extends UddiObject implements Serializable {
    private String _generic;

    /**
     * Raw Vector, so entries are stored as Object; the typed add and set methods are the only way
     * in, which keeps the getters' casts valid. The same holds for the two lists below.
     */
    private Vector _businessEntityList = new Vector();

    private Vector _businessServiceList = new Vector();

    private Vector _tModelList = new Vector();

    public void addBusinessEntity(BusinessEntity vBusinessEntity)
        throws java.lang.IndexOutOfBoundsException
    {
       // addElement always appends at the end, so the declared IndexOutOfBoundsException is never
       // thrown here.
       _businessEntityList.addElement(vBusinessEntity);
    }

    public void addBusinessEntity(int index, BusinessEntity vBusinessEntity)
        throws java.lang.IndexOutOfBoundsException
    {
       // insertElementAt accepts 0 through the current count; an index equal to the count appends,
       // and any other value throws ArrayIndexOutOfBoundsException, a subclass of the declared
       // exception.
       _businessEntityList.insertElementAt(vBusinessEntity, index);
    }

    public void addBusinessService(BusinessService vBusinessService)
        throws java.lang.IndexOutOfBoundsException
    {
       _businessServiceList.addElement(vBusinessService);
    }

    public void addBusinessService(int index, BusinessService vBusinessService)
        throws java.lang.IndexOutOfBoundsException
    {
       _businessServiceList.insertElementAt(vBusinessService, index);
    }

    public void addTModel(TModel vTModel)
        throws java.lang.IndexOutOfBoundsException
    {
       _tModelList.addElement(vTModel);
    }

    public void addTModel(int index, TModel vTModel)
        throws java.lang.IndexOutOfBoundsException
    {
       _tModelList.insertElementAt(vTModel, index);
    }

   /**
    * The enumeration is backed by the list itself rather than a copy, so adds or removes made
    * while walking it change what it returns.
    */
   public Enumeration enumerateBusinessEntity() {
       return _businessEntityList.elements();
   }

   public Enumeration enumerateBusinessService() {
       return _businessServiceList.elements();
   }

   public Enumeration enumerateTModel() {
       return _tModelList.elements();
   }

    public BusinessEntity getBusinessEntity(int index)
        throws java.lang.IndexOutOfBoundsException
    {
       // An index equal to the count passes this check but still fails in elementAt with
       // ArrayIndexOutOfBoundsException. With 3 entities, index 3 throws there and index -1 throws
       // here, so callers see an IndexOutOfBoundsException either way.
       if ((index < 0) || (index > _businessEntityList.size())) throw new IndexOutOfBoundsException();
       return (BusinessEntity) _businessEntityList.elementAt(index);
    }

    /**
     * Builds a new array sized to the current count and copies the references in order. The caller
     * may change the array, but the entities in it are the same objects the list holds. An empty
     * list gives a zero-length array, never null.
     */
    public BusinessEntity[] getBusinessEntity()
    {
         int size = _businessEntityList.size();
         BusinessEntity[] mArray = new BusinessEntity[size];
         for (int index = 0; index < size; index++) {
              mArray[index] = (BusinessEntity) _businessEntityList.elementAt(index);
         }
         return mArray;
    }

    public int getBusinessEntityCount()
    {
       return _businessEntityList.size();
    }

    public BusinessService getBusinessService(int index)
        throws java.lang.IndexOutOfBoundsException
    {
       if ((index < 0) || (index > _businessServiceList.size())) throw new IndexOutOfBoundsException();
       return (BusinessService) _businessServiceList.elementAt(index);
    }

    public BusinessService[] getBusinessService()
    {
         int size = _businessServiceList.size();
         BusinessService[] mArray = new BusinessService[size];
         for (int index = 0; index < size; index++) {
              mArray[index] = (BusinessService) _businessServiceList.elementAt(index);
         }
         return mArray;
    }

    public int getBusinessServiceCount()
    {
       return _businessServiceList.size();
    }

    public String getGeneric()
    {
        return _generic;
    }

    public TModel getTModel(int index)
        throws java.lang.IndexOutOfBoundsException
    {
       if ((index < 0) || (index > _tModelList.size())) throw new IndexOutOfBoundsException();
       return (TModel) _tModelList.elementAt(index);
    }

    public TModel[] getTModel()
    {
         int size = _tModelList.size();
         TModel[] mArray = new TModel[size];
         for (int index = 0; index < size; index++) {
              mArray[index] = (TModel) _tModelList.elementAt(index);
         }
         return mArray;
    }

    public int getTModelCount()
    {
       return _tModelList.size();
    }

    public void removeAllBusinessEntity()
    {
        _businessEntityList.removeAllElements();
    }

    public void removeAllBusinessService()
    {
        _businessServiceList.removeAllElements();
    }

    public void removeAllTModel()
    {
        _tModelList.removeAllElements();
    }

    /**
     * elementAt runs before removeElementAt, so a bad index throws before anything changes; later
     * entries shift down by one.
     */
    public BusinessEntity removeBusinessEntity(int index)
    {
        Object obj = _businessEntityList.elementAt(index);
        _businessEntityList.removeElementAt(index);
        return (BusinessEntity) obj;
    }

    public BusinessService removeBusinessService(int index)
    {
        Object obj = _businessServiceList.elementAt(index);
        _businessServiceList.removeElementAt(index);
        return (BusinessService) obj;
    }

    public TModel removeTModel(int index)
    {
        Object obj = _tModelList.elementAt(index);
        _tModelList.removeElementAt(index);
        return (TModel) obj;
    }
    
    public void setBusinessEntity(int index, BusinessEntity vBusinessEntity)
        throws java.lang.IndexOutOfBoundsException
    {
       // As in the indexed getter, an index equal to the count gets past this check, but
       // setElementAt then throws, so set never grows the list; use an add method to append.
       if ((index < 0) || (index > _businessEntityList.size())) throw new IndexOutOfBoundsException();

       _businessEntityList.setElementAt(vBusinessEntity, index);
    }

    /**
     * Clears first and then appends in array order, so the list ends up matching the array. A null
     * array empties the list before the length read throws NullPointerException.
     */
    public void setBusinessEntity(BusinessEntity[] businessEntityArray)
    {
        _businessEntityList.removeAllElements();
        for (int i = 0; i < businessEntityArray.length; i++) {
            _businessEntityList.addElement(businessEntityArray[i]);
        }
    }

    public void setBusinessService(int index, BusinessService vBusinessService)
        throws java.lang.IndexOutOfBoundsException
    {
       if ((index < 0) || (index > _businessServiceList.size())) throw new IndexOutOfBoundsException();

       _businessServiceList.setElementAt(vBusinessService, index);
    }

    public void setBusinessService(BusinessService[] businessServiceArray)
    {
        _businessServiceList.removeAllElements();
        for (int i = 0; i < businessServiceArray.length; i++) {
            _businessServiceList.addElement(businessServiceArray[i]);
        }
    }

    public void setGeneric(String generic)
    {
        _generic = generic;
    }

    public void setTModel(int index, TModel vTModel)
        throws java.lang.IndexOutOfBoundsException
    {
       if ((index < 0) || (index > _tModelList.size())) throw new IndexOutOfBoundsException();

       _tModelList.setElementAt(vTModel, index);
    }

    public void setTModel(TModel[] TModelArray)
    {
        _tModelList.removeAllElements();
        for (int i = 0; i < TModelArray.length; i++) {
            _tModelList.addElement(TModelArray[i]);
        }
    }
}
