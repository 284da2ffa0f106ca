package com.tibco.share.bus;

import com.tibco.tibrv.TibrvMsg;

//----------------------------------------------------------------------
/**
 * The parts of a received message's contract that stay in this program: the listener and the
 * message.  {@link BusTibrvContract} hands them out and takes them back around serialization.
 */
final class NonSerializableBusContractData {

  final Object listener;
  final TibrvMsg msg;

  NonSerializableBusContractData(Object listener, TibrvMsg msg) {
    this.listener = listener;
    this.msg = msg;
  }
}
//----------------------------------------------------------------------
