/*
 * Tracks the BML block the rabbit is playing and the sync points it has not yet reached, so its
 * speech can be cut off at the next one. setBmlBehaviour records a block, syncProgress drops each
 * reached sync point, and interruptNow sends a new interrupt block aimed at the first sync point
 * left. Start and stop feedback for the block or its interrupt is passed to DM, and a BML
 * exception makes it resend the recorded block.
 */
package hmi.serademo.dm;

import hmi.bml.bridge.RealizerBridge;
import hmi.bml.ext.bmlt.feedback.BMLTPlanningFinishedFeedback;
import hmi.bml.ext.bmlt.feedback.BMLTPlanningListener;
import hmi.bml.ext.bmlt.feedback.BMLTPlanningStartFeedback;
import hmi.bml.feedback.BMLExceptionFeedback;
import hmi.bml.feedback.BMLExceptionListener;
import hmi.bml.feedback.BMLFeedbackListener;
import hmi.bml.feedback.BMLListener;
import hmi.bml.feedback.BMLPerformanceStartFeedback;
import hmi.bml.feedback.BMLPerformanceStopFeedback;
import hmi.bml.feedback.BMLSyncPointProgressFeedback;
import hmi.bml.feedback.BMLWarningFeedback;
import hmi.bml.feedback.BMLWarningListener;

import java.util.ArrayList;
import java.util.List;

public class InterruptMonitor implements BMLWarningListener, BMLFeedbackListener, BMLTPlanningListener, BMLExceptionListener
{
	private DM dm;
	private RealizerBridge rb;	
	
	private String currentBmlId;
	private String currentSpeechId;
	
	private int currentInterruptCounter = 0;
	private String currentInterruptId;
	
	private List<String> syncPoints;

	private String bml;
	
	public InterruptMonitor(DM dm, RealizerBridge rb)
	{
		this.dm = dm;
		this.rb = rb;

		rb.addListeners(new BMLListener[]{this});
	}
	
	public void setBmlBehaviour(String bmlId, String speechId, List<String> syncPoints, String bml)
	{
		System.out.println("Playing bml " + bmlId);
		this.currentBmlId = bmlId;
		this.currentSpeechId = speechId;
		this.bml = bml;
		// A copy, so removing reached sync points leaves the caller's list unchanged.
		this.syncPoints = new ArrayList<String>();
		this.syncPoints.addAll(syncPoints);
	}
	
	public void interruptNow()
	{
		// Nothing to interrupt when no block was recorded, after the block stopped, or once every
		// sync point was passed.
		if (syncPoints == null || syncPoints.size() == 0)
		{
			return;
		}
		
		// Ids run ibml0, ibml1 and so on; the counter moves on only after the block is sent.
		currentInterruptId = "ibml" + currentInterruptCounter;

		// Build special temp bml
		String ibml = "";
		ibml += "<bml id=\"" + currentInterruptId + "\" xmlns:bmlt=\"http://hmi.ewi.utwente.nl/bmlt\">";
		ibml += "<bmlt:interrupt id=\"interrupt"+currentInterruptCounter+"\" target=\""+currentBmlId+"\" start=\"0\">";					
		// The first entry is the earliest sync not yet reached: if sync0 and sync1 have passed,
		// the speech is cut at sync2.
		ibml += "<bmlt:interruptspec behavior=\"" + currentSpeechId + "\" interruptSync=\"" + syncPoints.get(0) + "\" />";
		ibml += "</bmlt:interrupt>";
		ibml += "</bml>";
		rb.performBML(ibml);

		System.out.println("INTERRUPTING NOW!!!");
		System.out.println(ibml);
		
		currentInterruptCounter++;
	}
	
    public void exception(BMLExceptionFeedback feedback)
    {
    	System.out.println(feedback.exceptionText);
    	System.out.println("Resending BML");
    	rb.performBML(bml);
    }

    public void planningFinished(BMLTPlanningFinishedFeedback feedback)
    {
    }
	
    public void planningStart(BMLTPlanningStartFeedback feedback)
    {
    }
	
    /*
     *  Tells DM that the block or its interrupt started
     */
    public void performanceStart(BMLPerformanceStartFeedback feedback)
    {
    	System.out.println("Started: " + feedback.bmlId);
    	if (feedback.bmlId.equals(currentBmlId) || feedback.bmlId.equals(currentInterruptId))
    		dm.playerStarted();
    }

    public void performanceStop(BMLPerformanceStopFeedback feedback)
    {
    	System.out.println("Stopped: " + feedback.bmlId + " because " + feedback.reason);
    	
    	if (feedback.bmlId.equals(currentBmlId) || feedback.bmlId.equals(currentInterruptId))
    	{
    		// Cleared so a later interruptNow sends nothing for a block that has ended.
    		currentBmlId = null;
    		syncPoints = null;
    		dm.playerStopped();
    	}
    }
    
    public void syncProgress(BMLSyncPointProgressFeedback feedback)
    {
    	if (syncPoints != null)
    		syncPoints.remove(feedback.syncId);
    }

    public void warn(BMLWarningFeedback feedback)
    {
    	System.out.println(feedback.warningText);
    }    
}
