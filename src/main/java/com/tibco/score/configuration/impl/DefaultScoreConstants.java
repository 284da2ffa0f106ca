package com.tibco.score.configuration.impl;

import com.tibco.xml.data.primitive.ExpandedName;

/**
 * Names used for the input partner attributes of a Score model.
 */
public interface DefaultScoreConstants {

	/** The input partner name attribute */
	public static final String INPUT_PARTNER_NAME = "inputPartnerName";

	/**
	 * Each _QN constant is built from its string constant's local name alone; keep each pair in
	 * step.
	 */
	public static final ExpandedName INPUT_PARTNER_NAME_QN = ExpandedName
			.makeName(INPUT_PARTNER_NAME);

	/** The input partner alias attribute */
	public static final String INPUT_PARTNER_ALIAS = "inputPartnerAlias";

	public static final ExpandedName INPUT_PARTNER_ALIAS_QN = ExpandedName
			.makeName(INPUT_PARTNER_ALIAS);

	/** The input partner namespace attribute */
	public static final String INPUT_PARTNER_NS = "inputPartnerNs";

	public static final ExpandedName INPUT_PARTNER_NS_QN = ExpandedName
			.makeName(INPUT_PARTNER_NS);

	/** The input partner location attribute */
	public static final String INPUT_PARTNER_LOCATION = "inputPartnerLocation";

	public static final ExpandedName INPUT_PARTNER_LOCATION_QN = ExpandedName
			.makeName(INPUT_PARTNER_LOCATION);
}
