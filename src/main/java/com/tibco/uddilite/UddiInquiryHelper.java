package com.tibco.uddilite;

import com.tibco.uddilite.api.FindBinding;
import com.tibco.uddilite.api.FindBusiness;
import com.tibco.uddilite.api.FindService;
import com.tibco.uddilite.api.FindTModel;
import com.tibco.uddilite.api.GetBindingDetail;
import com.tibco.uddilite.api.GetBusinessDetail;
import com.tibco.uddilite.api.GetServiceDetail;
import com.tibco.uddilite.api.GetTModelDetail;
import com.tibco.uddilite.api.UddiFaultReceiver;
import com.tibco.uddilite.data.BindingDetail;
import com.tibco.uddilite.data.BusinessDetail;
import com.tibco.uddilite.data.BusinessList;
import com.tibco.uddilite.data.CategoryBag;
import com.tibco.uddilite.data.FindQualifiers;
import com.tibco.uddilite.data.IdentifierBag;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.ServiceDetail;
import com.tibco.uddilite.data.ServiceList;
import com.tibco.uddilite.data.TModelBag;
import com.tibco.uddilite.data.TModelDetail;
import com.tibco.uddilite.data.TModelList;

/**
 * contains methods that do the actual inquiry against a uddi registry.
 */
public class UddiInquiryHelper {

    private int _maxRows;
    private UddiFaultReceiver _faultReceiver;

    /**
     * set the fault receiver
     * @param faultReceiver to be set.
     */
    public void setFaultReceiver(  UddiFaultReceiver faultReceiver ) {

        _faultReceiver = faultReceiver;

    }


    /**
     * set the max rows to be returned
     * @param the number of maximum rows
     */
    public void setMaxRows( int maxRows ) {

        _maxRows = maxRows;

    }


    /**
     * get max rows 
     * @return the number of maximum rows
     */
    public int getMaxRows() {

        return _maxRows;

    }


    /**
     * find binding
     * @param all the find qualifiers including the name etc.
     * @param service key of the binding that needs to be found.
     * @param the tmodel bag to be used.
     * @result the binding found
     */
    public BindingDetail findBinding( FindQualifiers findQualifiers, String serviceKey,
                                      TModelBag tModelBag ) throws Exception {

        FindBinding call = new FindBinding();
        call.setFindQualifiers( findQualifiers );
        call.setTModelBag( tModelBag );
        call.setServiceKey( serviceKey );
        call.setMaxRows( _maxRows );
        call.setFaultReceiver( _faultReceiver );
        return call.execute(); 

    }


    /**
     * find service
     * @param business key of the service that needs to be found.
     * @param the main Name metadata qualifying the find.
     * @param the category bag to be used.
     * @param the tmodel bag to be used.
     * @param all the find qualifiers including the name etc.
     * @result the found service list
     */
    public ServiceList findService( String businessKey, Name name,
                                    CategoryBag categoryBag, TModelBag tModelBag,
                                    FindQualifiers findQualifiers ) throws Exception {

        FindService call = new FindService();
        if (businessKey != null){

            call.setBusinessKey( businessKey );

        }
        if (categoryBag != null){

            call.setCategoryBag( categoryBag );

        }
        if (tModelBag != null){

            call.setTModelBag( tModelBag );

        }
        if (findQualifiers != null){

            call.setFindQualifiers( findQualifiers );

        }
        if (name != null){

            call.addName( name );

        }
        call.setMaxRows( _maxRows );
        call.setFaultReceiver( _faultReceiver );
        return call.execute(); 

    }


    /**
     * find business
     * @param the main Name metadata qualifying the find. 
     * @param identifier test qualifying the find
     * @param the category bag to be used.
     * @param the tmodel bag to be used.
     * @param find qualifiers qualifying the find.
     * @result the found business list
     */
    public BusinessList findBusiness( Name name, IdentifierBag identifierBag,
                                      CategoryBag categoryBag, TModelBag tModelBag,
                                      FindQualifiers findQualifiers ) throws Exception {

        FindBusiness call = new FindBusiness();
        if (identifierBag != null){

            call.setIdentifierBag( identifierBag );

        }
        if (categoryBag != null){

            call.setCategoryBag( categoryBag );

        }
        if (tModelBag != null){

            call.setTModelBag( tModelBag );

        }
        if (findQualifiers != null){

            call.setFindQualifiers( findQualifiers );

        }
        if (name != null){

            call.addName( name );

        }
        call.setMaxRows( _maxRows );
        call.setFaultReceiver( _faultReceiver );
        return call.execute(); 

    }


    /**
     * find T Model
     * @param the main Name metadata qualifying the find. 
     * @param the category bag to be used.
     * @param identifier test qualifying the find
     * @param find qualifiers qualifying the find.
     * @result the found tmodel list
     */
    public TModelList findTModel( Name name, CategoryBag categoryBag,
                                  IdentifierBag identifierBag,
                                  FindQualifiers findQualifiers ) throws Exception {

        FindTModel call = new FindTModel();
        if (categoryBag != null){

            call.setCategoryBag( categoryBag );

        }
        if (identifierBag != null){

            call.setIdentifierBag( identifierBag );

        }
        if (findQualifiers != null){

            call.setFindQualifiers( findQualifiers );

        }
        if (name != null){

            call.setName( name );

        }
        call.setMaxRows( _maxRows );
        call.setFaultReceiver( _faultReceiver );
        return call.execute(); 

    }

   
    /**
     * get service details
     * @param the service key to get details for
     * @return the service details
     */
    public ServiceDetail getServiceDetail( String serviceKey ) throws Exception {

        String[] serviceKeys = new String[1];
        serviceKeys[0] = serviceKey;
        return getServiceDetail( serviceKeys );

    }


    /**
     * get service details
     * @param the service keys to get details for
     * @return the service details corresponding to service keys
     */
    public ServiceDetail getServiceDetail( String[] serviceKeys )
        throws Exception {

        GetServiceDetail call = new GetServiceDetail();
        call.setServiceKey( serviceKeys );
        call.setFaultReceiver( _faultReceiver );
        return call.execute();

    }


    /**
     * get business details
     * @param the business key to get details for
     * @return the business details
     */
    public BusinessDetail getBusinessDetail( String businessKey ) throws Exception {

        String[] bizKeys = new String[1];
        bizKeys[0] = businessKey;
        return getBusinessDetail( bizKeys );

    }


    /**
     * get business details
     * @param the business keys to get details for
     * @return the business details corresponding to business keys
     */
    public BusinessDetail getBusinessDetail( String[] businessKeys )
        throws Exception {

        GetBusinessDetail call = new GetBusinessDetail();
        call.setBusinessKey( businessKeys );
        call.setFaultReceiver( _faultReceiver );
        return call.execute();

    }


    /**
     * get binding details
     * @param the binding key to get details for
     * @return the binding details
     */
    public BindingDetail getBindingDetail( String bindingKey ) throws Exception {
        String[] bindingKeys = new String[1];
        bindingKeys[0] = bindingKey;
        GetBindingDetail call = new GetBindingDetail();
        call.setBindingKey( bindingKeys );
        call.setFaultReceiver( _faultReceiver );
        return call.execute();

    }


    /**
     * get tmodel details
     * @param the tmodel key to get details for
     * @return the tmodel details
     */
    public TModelDetail getTModelDetail( String tModelKey ) throws Exception {

        String[] tModelKeys = new String[1];
        tModelKeys[0] = tModelKey;
        GetTModelDetail call = new GetTModelDetail();
        call.setTModelKey( tModelKeys );
        call.setFaultReceiver( _faultReceiver );
        return call.execute();

    }


}
