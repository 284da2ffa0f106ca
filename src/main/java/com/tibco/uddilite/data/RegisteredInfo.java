package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.helpers.CursorHelper;

/**
 * Pairs optional tModel and business info lists. A missing child leaves its field null.
 */
public class RegisteredInfo extends UddiObject  implements java.io.Serializable {

//	P R I V A T E   F I E L D S

	private BusinessInfos m_businessInfos;

	private TModelInfos m_tModelInfos;




//	P U B L I C    M E T H O D S

	public BusinessInfos getBusinessInfos() { return m_businessInfos;}

	public TModelInfos getTModelInfos() { return m_tModelInfos;}

	public void setBusinessInfos(BusinessInfos businessInfos) {m_businessInfos=businessInfos;}

	public void setTModelInfos(TModelInfos tModelInfos) { m_tModelInfos=tModelInfos;}


	public void load(XmlCursor source)
	{
		super.load(source);

		UddiObject o= null;



		// Each child loads while the cursor sits on it. The cursor then goes back up, so the next
		// named lookup starts from the registeredInfo element.
		if (CursorHelper.moveToNamedChildElement(source, ELEM_TMODEL_INFOS)) {
			o = new TModelInfos();
			o.load(source);
			this.setTModelInfos((TModelInfos) o);
			source.moveToParent();
		}

		if (CursorHelper.moveToNamedChildElement(source, ELEM_BUSINESS_INFOS)) {
			o = new BusinessInfos();
			o.load(source);
			this.setBusinessInfos((BusinessInfos) o);
			source.moveToParent();
		}
	}



	public XmlCursor unload()
	{
		return null;
	}

    //end class

}
