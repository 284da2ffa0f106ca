package com.tibco.pe.core;

import com.tibco.xml.xdata.xpath.VariableList;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Stack;

/**
 * Objects of this class represent the data structures associated with
 * individual <b>tracks</b> within an <b>job</b>.
 */
public class TrackData
    implements java.io.Serializable
{

    /**
     * Construct the persistent form of a track.
     */
    public TrackData(Track track) {
        // Fields are assigned by reference, so this object shares the track's attribute list and
        // error-handler stack rather than holding copies.
        name = track.getName();
        transitionDestTaskName = track.trans.destination.getName();
        id = track.id;
        parentId = track.parentId;
        workflow = track.workflow;
        callStack = track.callStack;
        attributes = track.attributes;
        blocked = track.blocked;
        errorHandlers = track.errorHandlers;
        concurrencyId = track.concurrencyId;
    }

    /**
     * Get the full name of the work that is "owned" by this track. This
     * includes the call stack plus the workflow and task name.
     */
    public String getFullTaskName() {
        // A track with a parent is named by call stack, workflow and task.
        if ( parentId > -1 ) {
            // Example: callStack "A", workflow "W", task "T" gives "A>W/T".
            StringBuffer buf = new StringBuffer( callStack );
            buf.append( ">" ).append( workflow ).append( "/" ).append( transitionDestTaskName );
            return buf.toString();
        } else if( callStack != null ) {
            // Example: callStack "A", task "T" gives "A:T".
            return callStack+":"+transitionDestTaskName;
        } else {
            return transitionDestTaskName;
        }
    }

    /** Our name */
    public String name;

    /** Name of the task we want to run through */
    public String transitionDestTaskName;

    /** our id */
    public int id;

    /** parent id */
    public int parentId = -1;

    /** current workflow we belong to */
    public String workflow = null;

    /** Our current call stack */
    public String callStack = null;

    /** Attributes associated with the track. */
    public VariableList attributes = null;

    /** Is the track blocked? */
    public boolean blocked = false;

    /** error handler stack */
    public Stack errorHandlers = null;

    /** Concurrency id of the track */
    public String concurrencyId=null;

    public static final boolean Debug = false;

    /**
     * Resolves the task by name, from the recorded workflow if there is one and otherwise from the
     * job's workflow, and wraps it in a transition named "<restart>".
     */
    Transition constructTransition( Job job, JobPool pool ) {
        Workflow wf;
        if( workflow != null ) {
            wf = pool.getWorkflow( workflow );
        }
        else {
            wf = job.getWorkflow();
        }
        Task t = wf.getTask( transitionDestTaskName );
        return new Transition( "<restart>", t );
    }

    public void list( PrintStream ps ) {
        // The writer flushes on every println, so output reaches the stream without closing it.
        list( new PrintWriter( ps, true ) );
    }
    public void list( PrintWriter pw ) {
        pw.println( "TrackData {" );
        pw.println( "           name = "+name );
        pw.println( "transition dest = "+transitionDestTaskName );
        pw.println( "             id = "+id );
        pw.println( "       parentId = "+parentId );
        pw.println( "       workflow = "+workflow );
        pw.println( "      callStack = "+callStack );
        pw.println( "     attributes = "+attributes );
        pw.println( "        blocked = "+blocked );
        pw.println( "  concurrencyId = "+concurrencyId );
        pw.println( "  errorHandlers = "+errorHandlers );
        pw.println( "}" );
    }

    /**
     * The read order must match writeObject exactly. Changing either method alone corrupts every
     * stored track.
     */
    private void readObject (java.io.ObjectInputStream aInputStream) throws java.io.IOException, ClassNotFoundException {
        name = (String) aInputStream.readObject ();
        transitionDestTaskName = (String) aInputStream.readObject ();
        id = aInputStream.readInt ();
        parentId = aInputStream.readInt ();
        workflow = (String) aInputStream.readObject();
        callStack = (String) aInputStream.readObject();
        attributes = (VariableList) aInputStream.readObject ();
        blocked = aInputStream.readBoolean();

        // If either trailing object cannot be read, deserialization still succeeds and the field
        // is left null.
        try {
            concurrencyId = (String)aInputStream.readObject();
        } catch ( Exception ex ) {
          concurrencyId = null;
        }

        try {
            errorHandlers = (Stack)aInputStream.readObject();
        } catch ( Exception ex ) {
          errorHandlers = null;
        }
    }

    private void writeObject (java.io.ObjectOutputStream aOutputStream) throws java.io.IOException {
        aOutputStream.writeObject (name);
        aOutputStream.writeObject (transitionDestTaskName);
        aOutputStream.writeInt (id);
        aOutputStream.writeInt (parentId);
        aOutputStream.writeObject (workflow);
        aOutputStream.writeObject (callStack);
        aOutputStream.writeObject (attributes);
        aOutputStream.writeBoolean (blocked);
        // concurrencyId is written before errorHandlers, and readObject reads them in the same
        // order.
        aOutputStream.writeObject (concurrencyId);
        aOutputStream.writeObject (errorHandlers);
    }

    /**
     * Convenience to enable us to print the attributes
     */
    void printAttributes() {
        if( attributes == null ) {
          System.out.println( "null" );
        }
        else {
            attributes.list( System.out );
        }
    }
    /**
     * Must stay unchanged, or tracks serialized earlier can no longer be deserialized.
     */
    private static final long serialVersionUID  = 5239164327261132258L;
}
