package com.tibco.pe.core;

import com.tibco.pe.PEMain;
import com.tibco.share.util.Trace;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

public class WorkflowUtils
{
    /** Get all Transitions (from all Tasks) that go into a task.
    	@param wf Workflow to search in.
    	@param task Destination task to search for.
    	@return return array containing all transitions that go to
    		<val>task</val> or null if no such Transitions exist.
    */
    public static Transition[] getTransitionsInto( Workflow wf, Task task )
    {
        Task t;
        Vector v = new Vector();
        Iterator iterator = wf.getTasks();

        while ( iterator.hasNext() )
        {
            t = (Task)iterator.next();

            // Transitions are scanned from last to first. The result is grouped by task in map
            // iteration order, and reversed within each task.
            for ( int i = t.getTransitionCount() - 1; 0 <= i; i-- )
            {
                Transition trans = t.getTransition( i );
                // Matches by identity, not equals.
                if ( task == trans.destination )
                v.addElement( trans );
            }
        }

        int cnt = v.size();
        // Returns null rather than an empty array when no transition leads to the task.
        if ( 0 >= cnt )
            return null;

        Transition[] found = new Transition[cnt];
        v.copyInto( found );
        return found;
    }


    /** Get the Task that Transition belongs to
    	@param wf Workflow to search in.
    	@param trans Transition to search for.
    	@return task or null if not found
    */
    public static Task getOriginatingTask( Workflow wf, Transition trans )
    {
        Iterator iterator = wf.getTasks();

        while ( iterator.hasNext() )
        {
            Task task = (Task)iterator.next();
            for ( int i = task.getTransitionCount() - 1; 0 <= i; i-- )
            {
                // Identity match; the first owning task found is returned.
                if ( task.getTransition( i ) == trans )
                    return task;
            }
        }

        return null;
    }



	public static void	list( Workflow workflow, PrintWriter pw )
	{
		list( workflow, pw, "" );
	}
	
	public static void list ( Workflow workflow , PrintStream ps )
	{
		// Autoflush is on, so each println reaches the stream immediately.
		list(workflow,new PrintWriter(ps,true),"");
	}
	
	public static void list(Workflow workflow , PrintStream ps , String indent )
	{
		list(workflow,new PrintWriter(ps,true),indent);
	}

	/**
	 * For workflow W with task A, prints "W {", then A's block indented four more spaces, then
	 * "}".
	 */
	public static void	list( Workflow workflow, PrintWriter pw, String indent )
	{
		pw.print( indent );
		pw.print( workflow.getName() );
		pw.println( " {" );

		Iterator  iterator = workflow.getTasks();

		// if this is empty simply return.
		if ( iterator.hasNext() )
		{
			String subIndent = indent + "    ";

			while ( iterator.hasNext() )
			{
				Task t = (Task)iterator.next();
				listTask( workflow, pw, t, subIndent );
			}
		}

		pw.print( indent );
		pw.println( "}" );
	}


	/** routine to list just the tasks.
	*/
	static void	listTask( Workflow workflow, PrintWriter pw, Task task, String indent )
	{
        // is this the first task
        if ( null != workflow.getStartTransition() && workflow.getStartTransition().destination == task )
            pw.println( indent + "->" + task.getName() + " {" );
        else
            pw.println( indent + task.getName() + " {" );

         // do it for all transitions
        if ( task.getTransitionCount() > 0 )
            {
            // Transitions print last to first as "name => destination", with "=> null" when there
            // is no destination.
            String subIndent = indent + "    ";
            Transition t;

            for ( int i = task.getTransitionCount() - 1; 0 <= i; i-- )
            {
                t = task.getTransition( i );
                if ( null != t )
                {
                    if ( null == t.destination )
                        pw.println( subIndent + t.getName() + " => null" );
                    else
                        pw.println( subIndent + t.getName() + " => " + t.destination.getName() );
                }
            }

            Task   predTask;
            // add in any predecessor information
            Iterator predecessors = task.getPredecessors();
            // The predecessor line starts with ">" and is comma separated, e.g. ">A, B". It is
            // only printed for tasks that have transitions, and an empty iterator prints a lone
            // ">".
            if ( predecessors != null )
                {

                StringBuffer buf = new StringBuffer( ">" );
                boolean firstTime = true;
                while(predecessors.hasNext()) {
                    // separate each predecessor with an ','
                    if ( !firstTime )
                        buf.append( ", " );
                    predTask = (Task)predecessors.next();
                    buf.append( predTask.getName() );
                    firstTime = false;
                }
                pw.println( subIndent + buf.toString() );
                }
            }

        pw.print( indent );
        pw.println( "}" );
	}

	public static Trace getStartupTracer() {
			return PEMain.startupTracer;
	}

}
