/*
 * SortJudge that orders JidGroup objects by ascending jid only; group is ignored, so equal jids
 * compare as 0.
 */
package com.tibco.pe.core;

import com.tibco.share.util.SortJudge;

class JidGroupJudge implements SortJudge {
	public int compare(Object obj1, Object obj2) {
		JidGroup jd1 = (JidGroup)obj1;
		JidGroup jd2 = (JidGroup)obj2;
		if (jd1.jid < jd2.jid) 
			return -1;
		else if (jd1.jid > jd2.jid) 
			return 1;
		else
			return 0;
	}
}
