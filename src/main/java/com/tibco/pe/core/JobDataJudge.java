package com.tibco.pe.core;

import com.tibco.share.util.SortJudge;

/**
 * A cheap and cheesy judge for sorting going by jid.
 */
class JobDataJudge implements SortJudge {
  /**
   * Orders ascending by jid, comparing with < and > so no long subtraction is truncated to int.
   */
  public int compare(Object obj1, Object obj2) {
    JobData jd1 = (JobData)obj1;
    JobData jd2 = (JobData)obj2;
    if (jd1.jid < jd2.jid) {
      return -1;
    }
    else if (jd1.jid > jd2.jid) {
      return 1;
    }
    else {
      return 0;
    }
  }
}
