/*
 * Turns a named response from responses.xml into a BML block for the rabbit and sends it through
 * DM's realizer bridge. The block holds the response text with a sync point before the first word
 * and after each word, plus a pair of ear movements around each "beat" word found in the text. The
 * ids and sync points go to InterruptMonitor so the speech can be interrupted later. A DM must
 * exist before construction, since the constructor reads its static instance.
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
import hmi.flipper.behaviourselection.behaviours.BehaviourClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RabbitBMLGenerator implements BehaviourClass, BMLWarningListener, BMLFeedbackListener, BMLTPlanningListener, BMLExceptionListener
{
	private DM dm;
	private RealizerBridge rb;
	private ArrayList<Response> responses;
	/**
	 * Kept between calls, so a repeat reuses the replacements given with the previous response.
	 */
	private HashMap<String, String> replacements = new HashMap<String, String>();
	
	/**
	 * Numbers each block and speech, bml0 and speech0 and so on; it grows only when a block is
	 * sent.
	 */
	private int id = 0;
	private String activeBML;

	public static RabbitBMLGenerator me;
	
	public RabbitBMLGenerator()
	{
		dm = DM.getDM();
		rb = dm.getRealizerBridge();

		rb.addListeners(new BMLListener[]{this});
		
		ResponseReader rReader = new ResponseReader("/responses.xml");
		rReader.readData();
		responses = rReader.getResponses();
	}
	
    public void prepare(ArrayList<String> argNames, ArrayList<String> argValues){}
    
    /**
     * Checks which elements are given and perfoms the corresponding action
     */
    public void execute(ArrayList<String> argNames, ArrayList<String> argValues)
    {
    	List<String> syncPoints = new ArrayList<String>();
        // A response argument wins over interrupt; with neither, only an error is printed.
        int responseIndex = argNames.indexOf("response");
        int interruptIndex = argNames.indexOf("interrupt");
        int repeatIndex = argNames.indexOf("repeat");

        if(responseIndex != -1)//response element is present
        {
        	Response r = getResponse(argValues.get(responseIndex));
        	if (r == null)
        	{
        		System.out.println("Error, Response " + argValues.get(responseIndex) + " is not in responses.xml");
        		return;
        	}
        	String response = r.getResponse();

			// With a repeat value v, the response's argument named repeatv replaces the text, the
			// last such match winning; without one the base text stays. The previous replacements
			// are then applied again.
			if(repeatIndex != -1)
			{
				String target = "repeat" + argValues.get(repeatIndex);
				for(int i = 0; i < r.getArgNames().size(); i++)
				{
					if(r.getArgNames().get(i).equals(target))
						response = r.getArgValues().get(i);
				}
				for(String t : replacements.keySet())// repeat replacements
					response = response.replace(t,replacements.get(t));
			}
			else
			{
				// A new response drops old replacements. An argument named like replace:%n with
				// value three swaps every %n for three; the target is the text after the first
				// colon, up to any second one.
				replacements.clear();
				for(int i = 0; i < argNames.size(); i++)// TODO: safer parsing at this point
				{
					if(argNames.get(i).contains("replace"))
					{
						String target = argNames.get(i).split(":")[1];
						String replacement = argValues.get(i);
						replacements.put(target, replacement);
						response = response.replace(target,replacement);
					}
				}
			}
        	
    		String bml = "";
        	activeBML = "bml" + id;
        	String speechId = "speech" + id;
			bml += "<bml id=\"" + activeBML + "\" xmlns:nabaztag=\"http://hmi.ewi.utwente.nl/nabaztag\">";
	    	bml += "<speech id=\"" + speechId + "\" start=\"0\">";
	    	
	    	int syncCounter = 0;
	    	// For n words this gives n+1 sync points, sync0 before the first word and syncK after
	    	// word K: "Hi there" gives sync0 Hi sync1 there sync2.
	    	syncPoints.add("sync" + syncCounter);
    		bml += "<text><sync id=\"sync"+syncCounter++ +"\"/>";
        	String[] words = response.split(" ");
        	for(String word : words)
        	{
    			syncPoints.add("sync" + syncCounter);
        		// Ampersand and less-than are escaped so a word cannot break the XML.
        		bml += word.replace("&", "&amp;").replace("<", "&lt;") + " <sync id=\"sync"+syncCounter++ +"\"/>";
        	}
	    	bml += "</text></speech>";
	    	
    		int gestureCounter = 0;
	    	for (int i = 0; i < r.getArgNames().size(); i++)
	    	{
	    		String argName = r.getArgNames().get(i);
	    		String argValue = r.getArgValues().get(i);
	    	    if(argName.equals("beat"))
	    	    {
	    	    	// Tried in order: the beat word inside the text, at its start, then at its
	    	    	// end; only the first match is used, and a beat word that is not found adds no
	    	    	// gesture.
	    	    	Pattern pattern = Pattern.compile("[\\s]"+argValue.trim()+"[\\s.,\\?!]");
	    	    	Pattern patternStart = Pattern.compile("^"+argValue.trim()+"[\\s.,\\?!]");
	    	    	Pattern patternEnd = Pattern.compile("[\\s]"+argValue.trim()+"[\\s.,\\?!]*$");
	    	    	Matcher matcher = pattern.matcher(response);
	    	    	int startIndex = 0;
	    	    	int endIndex = 0;
	    	    	int startMarker = 0;
	    	    	int endMarker = 0;
	    	    	if (matcher.find()) //TODO: nog greedy matchen ivm meerdere matches synchronisatie
	    	    	{	
	    	    		startIndex = matcher.start();
	    	    		endIndex = matcher.end();
	    	    		startMarker = response.substring(0,startIndex).split(" ").length + 1;
	    	    		endMarker = response.substring(0,endIndex).split(" ").length + 1;
	    	    	}
	    	    	else
	    	    	{
	    	    		matcher = patternStart.matcher(response);
		    	    	if (matcher.find())
		    	    	{
		    	    		startIndex = matcher.start();
		    	    		endIndex = matcher.end();
		    	    		startMarker = 1;
		    	    		endMarker = response.substring(0,endIndex).split(" ").length + 1;
		    	    	}
		    	    	else
		    	    	{
		    	    		matcher = patternEnd.matcher(response);
			    	    	if (matcher.find())
			    	    	{
			    	    		startIndex = matcher.start();
			    	    		endIndex = matcher.end();
			    	    		startMarker = response.substring(0,startIndex).split(" ").length + 1;
			    	    		// At the end, endMarker is one past the word count, so both return
			    	    		// markers are capped to the last sync.
			    	    		endMarker = response.split(" ").length+1;
			    	    	}
		    	    		else
		    	    			continue; //not in the response
		    	    	}
	    	    	}
	    	    	// Ears go to position 5 between the sync before startMarker and startMarker.
	    	    	// They return to position 1 from endMarker to the next sync, both capped at the
	    	    	// word count.
	    	    	String startPrepareMarker = "sync" + Math.max(startMarker - 1, 0);
	    	    	String startSyncMarker = "sync" + startMarker;
	    	    	String endSyncMarker = "sync" + Math.min(endMarker, words.length);
	    	    	String endFinishMarker = "sync" + Math.min(endMarker+1, words.length);
	    	    	
	    	    	bml += "<nabaztag:moveearto id=\"gesture"+gestureCounter++ +"\" start=\"" + speechId + ":"+startPrepareMarker+"\" " +
	    	    			"end=\"" + speechId + ":"+startSyncMarker+"\" side=\"BOTH\" direction=\"FORWARD\"  position=\"5\"/>";
	    	    	
	    	    	bml += "<nabaztag:moveearto id=\"gesture"+gestureCounter++ +"\" start=\"" + speechId + ":"+endSyncMarker+"\" " +
	    	    			"end=\"" + speechId + ":"+endFinishMarker+"\" side=\"BOTH\" direction=\"FORWARD\"  position=\"1\"/>";
	    	    }
	    	}
			
			bml += "</bml>";
			
			System.out.println(bml);
			rb.performBML(bml);
			// The monitor gets the ids, every sync name and the full block, which it needs to
			// interrupt or resend it.
			dm.getInterruptMonitor().setBmlBehaviour(activeBML, speechId, syncPoints, bml);

			id++;
        }
        else if (interruptIndex != -1)
        {
    	   	// if there is no response, but there IS an interrupt
			//contact InterruptMonitor
			dm.getInterruptMonitor().interruptNow();
        }
        else
        {
        	System.out.println("Error, no Response was defined in behaviour-block");
        }
    }
    
	/**
	 * Linear search; returns the first response with this id, or null, which execute reports as an
	 * error.
	 */
	public Response getResponse(String id)
	{
		for (Response r : responses)
		{
			if (r.getId().equals(id))
				return r;
		}
		return null;
	}
	
    public void exception(BMLExceptionFeedback feedback)
    {
    }

    public void planningFinished(BMLTPlanningFinishedFeedback feedback)
    {
    }
	
    public void planningStart(BMLTPlanningStartFeedback feedback)
    {
    }
	
    public void performanceStart(BMLPerformanceStartFeedback feedback)
    {
    	
    }

    public void performanceStop(BMLPerformanceStopFeedback feedback)
    {
    	
    }
    
    public void syncProgress(BMLSyncPointProgressFeedback feedback)
    {
    }


    public void warn(BMLWarningFeedback feedback)
    {
    }
}
