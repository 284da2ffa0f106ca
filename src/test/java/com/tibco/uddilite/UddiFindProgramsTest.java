/*
 * Runs a find_service for weather two ways against an in-process UddiRegistry: through
 * UddiQuery.findServices as UddiPlainTest calls it, and through the FindService call class. Each
 * test starts a registry, builds its URL from the port start returns and stops the registry
 * afterwards. The call classes get the URL through the publishUrl and inquiryUrl system
 * properties. The test first saves a business with two services, so that exactly one name starts
 * with weather.
 */
package com.tibco.uddilite;

import static org.junit.Assert.assertEquals;

import com.tibco.uddilite.api.FindService;
import com.tibco.uddilite.api.GetAuthToken;
import com.tibco.uddilite.api.SaveBusiness;
import com.tibco.uddilite.data.BusinessEntity;
import com.tibco.uddilite.data.BusinessService;
import com.tibco.uddilite.data.BusinessServices;
import com.tibco.uddilite.data.FindQualifiers;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.ServiceInfo;
import com.tibco.uddilite.data.ServiceList;
import com.tibco.xml.soap.kit.HttpSoapDriver;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uddiregistry.UddiRegistry;

/** UddiPlainTest's and FindService's find_service "weather", against the registry replacement. */
public class UddiFindProgramsTest {
    private UddiRegistry registry;
    private String url;

    @Before
    public void startRegistry() throws Exception {
        registry = new UddiRegistry(new HashMap<String, String>());
        // The URL is built from the port start returns, since 0 is passed in as the port.
        url = "http://127.0.0.1:" + registry.start(0) + "/uddi";
        System.setProperty("publishUrl", url);
    }

    @After
    public void stopRegistry() {
        registry.stop();
    }

    private static Name name(String text) {
        Name name = new Name();
        name.setContent(text);
        return name;
    }

    @Test
    public void bothProgramsFindTheSavedWeatherService() throws Exception {
        GetAuthToken login = new GetAuthToken();
        login.setUserID("publisher");
        login.setCred("secret");
        BusinessServices services = new BusinessServices();
        // There are two services, so each find must pick Weather Forecast and leave Stock Quote
        // out.
        for (String serviceName : new String[] {"Weather Forecast", "Stock Quote"}) {
            BusinessService service = new BusinessService();
            service.addName(name(serviceName));
            services.addBusinessService(service);
        }
        BusinessEntity business = new BusinessEntity();
        business.addName(name("Acme"));
        business.setBusinessServices(services);
        SaveBusiness save = new SaveBusiness();
        save.setAuthInfo(login.execute().getAuthInfo());
        save.addBusinessEntity(business);
        // This is the key of the first service saved, Weather Forecast, for comparison with what
        // the plain find returns.
        String serviceKey = save.execute().getBusinessEntity(0).getBusinessServices().getBusinessService(0).getServiceKey();

        // UddiPlainTest.main: UddiQuery.findServices with an unqualified <name> and an empty business key.
        ServiceList plain = new ServiceList();
        plain.load(new UddiQuery(new HttpSoapDriver(), url).findServices(UddiPlainTest.getName("weather"), "").getXmlCursor());
        ServiceInfo[] found = plain.getServiceInfos().getServiceInfo();
        assertEquals(1, found.length);
        assertEquals(serviceKey, found[0].getServiceKey());

        // FindService.main: the inquiryUrl property and the call class.
        System.setProperty("inquiryUrl", url);
        FindService call = new FindService();
        call.addName(name("weather"));
        found = call.execute().getServiceInfos().getServiceInfo();
        assertEquals(1, found.length);
        assertEquals("Weather Forecast", found[0].getName(0).getContent());

        // The unqualified find matched weather to Weather Forecast. With caseSensitiveMatch the
        // lower-case name matches nothing, so the count is 0.
        FindQualifiers caseSensitive = new FindQualifiers();
        caseSensitive.addFindQualifier("caseSensitiveMatch");
        call.setFindQualifiers(caseSensitive);
        assertEquals(0, call.execute().getServiceInfos().getServiceInfoCount());
    }
}
