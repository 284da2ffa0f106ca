/*
 * Receives incoming Java RMI calls for a job listener and turns each into a local call on an
 * RMIJobListenerImpl. dispatch first settles which of nine operations is meant, either from a
 * per-method hash or from a numeric index checked against an interface hash. It then reads the
 * arguments from the call's input stream in parameter order, releases that stream, and runs the
 * implementation method. Finally it opens the result stream for a normal return and writes a
 * boolean for the three boolean methods, or nothing for void ones. getOperations exposes the
 * operation table, whose index order matches the case numbers in dispatch.
 */
package com.tibco.pe.remoteDebug;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Holds no per-call state in fields, so one instance can serve every incoming call; all data lives
 * in the RemoteCall passed to dispatch.
 */
public final class RMIJobListenerImpl_Skel implements Skeleton {
   /**
    * Each entry's array index is the operation number dispatch switches on: index 5 is
    * stateChanged, and case 5 reads a boolean then a long. Reordering entries without renumbering
    * the cases would route calls to the wrong method.
    */
   private static final Operation[] operations = { new Operation("boolean afterExecution(com.tibco.pe.remoteDebug.RemoteJobEvent)"), new Operation("boolean beforeExecution(com.tibco.pe.remoteDebug.RemoteJobEvent)"), new Operation("void errorLogged(java.lang.String, java.lang.String, com.tibco.pe.remoteDebug.RemoteErrorReport, long)"), new Operation("void executionBypassed(java.lang.String, java.lang.String)"), new Operation("void processCalled(com.tibco.pe.remoteDebug.RemoteJobEvent, java.lang.String, boolean)"), new Operation("void stateChanged(boolean, long)"), new Operation("void trackAborted(java.lang.String, long, int)"), new Operation("void transitionEvaluated(java.lang.String, java.lang.String, java.lang.String, boolean, long, int)"), new Operation("boolean wantsActivityInput()")};
   /**
    * Same value dispatch compares against when a call arrives with a non-negative operation
    * number.
    */
   private static final long interfaceHash = -1479199769972735700L;

   /**
    * remote must be an RMIJobListenerImpl or the cast below throws ClassCastException. Stream
    * failures surface as UnmarshalException when reading and MarshalException when writing, while
    * exceptions thrown by the implementation methods propagate unchanged.
    */
   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
      // A negative operation number means the caller identifies the method by its hash
      if(opnum < 0) {
         // Each recognised hash is rewritten to its table index, so the switch below handles both
         // addressing styles; for example, hash 8404136092233950073L becomes operation 0,
         // afterExecution.
         if(hash == 8404136092233950073L) {
            opnum = 0;
         } else if(hash == -7719688787446645375L) {
            opnum = 1;
         } else if(hash == -1706174950264430671L) {
            opnum = 2;
         } else if(hash == 8316013714786471089L) {
            opnum = 3;
         } else if(hash == 1331086507130206841L) {
            opnum = 4;
         } else if(hash == -7318510999887384444L) {
            opnum = 5;
         } else if(hash == 8485496766004321473L) {
            opnum = 6;
         } else if(hash == 7598537261458479227L) {
            opnum = 7;
         } else {
            // Any hash other than the nine known ones is rejected before the remote object is
            // touched.
            if(hash != -4681599445232329265L) {
               throw new UnmarshalException("invalid method hash");
            }

            opnum = 8;
         }
      } else if(hash != -1479199769972735700L) {
         throw new SkeletonMismatchException("interface hash mismatch");
      }

      // The cast happens only after the operation is resolved, so invalid hashes fail with
      // UnmarshalException rather than ClassCastException.
      RMIJobListenerImpl impl = (RMIJobListenerImpl)remote;
      switch(opnum) {
      case 0: {
         RemoteJobEvent event;
         try {
            // Arguments must be read in exactly the order the caller wrote them; a mismatch
            // misreads every later value.
            ObjectInput in = call.getInputStream();
            event = (RemoteJobEvent)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            // Released in finally so the stream is freed even when unmarshalling fails, and always
            // before the implementation runs.
            call.releaseInputStream();
         }

         boolean result = impl.afterExecution(event);

         try {
            // Passing true marks a normal return rather than an exceptional one.
            ObjectOutput out = call.getResultStream(true);
            out.writeBoolean(result);
            // Breaking inside the try leaves the switch only after the return value was written
            // successfully.
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 1: {
         RemoteJobEvent event;
         try {
            ObjectInput in = call.getInputStream();
            event = (RemoteJobEvent)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean result = impl.beforeExecution(event);

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeBoolean(result);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 2: {
         String first;
         String second;
         RemoteErrorReport report;
         long jobId;
         try {
            ObjectInput in = call.getInputStream();
            first = (String)in.readObject();
            second = (String)in.readObject();
            report = (RemoteErrorReport)in.readObject();
            // The long is read as a primitive after the three objects, matching the position of
            // the long parameter in errorLogged.
            jobId = in.readLong();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.errorLogged(first, second, report, jobId);

         try {
            // Void methods still open the result stream so the caller receives a normal, empty
            // return.
            call.getResultStream(true);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 3: {
         String first;
         String second;
         try {
            ObjectInput in = call.getInputStream();
            first = (String)in.readObject();
            second = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.executionBypassed(first, second);

         try {
            call.getResultStream(true);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 4: {
         RemoteJobEvent event;
         String name;
         boolean flag;
         try {
            ObjectInput in = call.getInputStream();
            event = (RemoteJobEvent)in.readObject();
            name = (String)in.readObject();
            // The boolean is read with readBoolean, not readObject, because primitives are sent
            // unboxed.
            flag = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.processCalled(event, name, flag);

         try {
            call.getResultStream(true);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 5: {
         boolean flag;
         long time;
         try {
            // Every argument here is a primitive, so DataInput is enough and
            // ClassNotFoundException cannot occur, which is why only IOException is caught.
            DataInput in = call.getInputStream();
            flag = in.readBoolean();
            time = in.readLong();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.stateChanged(flag, time);

         try {
            call.getResultStream(true);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 6: {
         String name;
         long jobId;
         int trackId;
         try {
            ObjectInput in = call.getInputStream();
            name = (String)in.readObject();
            jobId = in.readLong();
            // trackId arrives as a four-byte int after the eight-byte long, following the
            // parameter order of trackAborted.
            trackId = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.trackAborted(name, jobId, trackId);

         try {
            call.getResultStream(true);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 7: {
         String first;
         String second;
         String third;
         boolean flag;
         long jobId;
         int trackId;
         try {
            ObjectInput in = call.getInputStream();
            first = (String)in.readObject();
            second = (String)in.readObject();
            third = (String)in.readObject();
            // Three objects come first, then the boolean, long and int in parameter order.
            flag = in.readBoolean();
            jobId = in.readLong();
            trackId = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.transitionEvaluated(first, second, third, flag, jobId, trackId);

         try {
            call.getResultStream(true);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      case 8: {
         // wantsActivityInput takes no arguments, so the input stream is released at once without
         // reading from it.
         call.releaseInputStream();
         boolean result = impl.wantsActivityInput();

         try {
            ObjectOutput out = call.getResultStream(true);
            out.writeBoolean(result);
            break;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      }
      // Reached only for a non-negative operation number outside 0 to 8 that came with a matching
      // interface hash, since hash lookup always yields 0 to 8.
      default:
         throw new UnmarshalException("invalid method number");
      }

   }

   @Override
   public Operation[] getOperations() {
      // Returns a fresh copy of the array so callers cannot reorder or replace entries in the
      // shared table whose order dispatch relies on.
      return operations.clone();
   }
}
