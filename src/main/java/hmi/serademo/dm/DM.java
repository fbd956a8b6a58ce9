/*
 * Runs the dialogue as a set of template-controller state machines, each with its own information
 * state, plus a display machine per controller in its own Swing frame. Rabbit tag events, mapped
 * to words, and player start and stop calls from InterruptMonitor write into the information
 * states. Each tick, from the one-second TickTock thread and after each tag event, stamps the time
 * and fires shared labels until none is enabled. The static instance lets behaviour classes reach
 * the DM and its bridge.
 */
package hmi.serademo.dm;

import hmi.bml.bridge.RealizerBridge;
import hmi.flipper.informationstate.InformationState;
import hmi.hsm.HSM;
import hmi.hsm.HTransitionSystem;
import hmi.util.Console;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nabaztag.REvent;
import nabaztag.RabbitListener;

import sera.dam.Bugs;

public class DM implements RabbitListener
{
	private HashMap<String, String> tagMap = new HashMap<String, String>();
	/**
	 * Controllers that vote on labels in checkControllers, keyed by template name; the same keys
	 * index informationStates.
	 */
	private Map<String, HTransitionSystem> stateMachines = new HashMap<String, HTransitionSystem>();
	/**
	 * Display copies of the controllers; they follow fired labels but never block one.
	 */
	private Map<String, HTransitionSystem> visualizationMachines = new HashMap<String, HTransitionSystem>();
	private Map<String, InformationState> informationStates = new HashMap<String, InformationState>();
	private InterruptMonitor interruptMonitor;
	private long starttime;

	private int screenWidth;
	private int screenHeight;

	private RealizerBridge rb;

	private static DM dm;

	private List<JFrame> jframes = new ArrayList<JFrame>();
	
	public DM(Bugs bugs, RealizerBridge rb)
	{
		starttime = System.currentTimeMillis();
		// Assigned before the controllers are built, so getDM already returns this instance during
		// their setup.
		dm = this;
		this.rb = rb;
		
		initializeTemplateControllers();
		// Built after the controllers; it registers itself with the bridge for BML feedback and
		// calls back playerStarted and playerStopped.
		interruptMonitor = new InterruptMonitor(this, rb);
		
		fillTagMap();
		
		bugs.addRabbitListener(this, 102);

		Console.close();
		
		new TickTock(this, 1000).start();
	}	
	
	public static DM getDM()
	{
		return dm;
	}
	
	public InterruptMonitor getInterruptMonitor()
	{
		return interruptMonitor;
	}
	
	private void initializeTemplateControllers()
	{
		addTemplateController("AgentSpeakingBehaviour");
		addTemplateController("UserSpeakingBehaviour");
		addTemplateController("TopicMessage");
		addTemplateController("TopicWeather");
		addTemplateController("TopicStructure");
		addTemplateController("TurnTaking");

		addTemplateController("UserInitTopicInterpretation");
		addTemplateController("UserInterruptedInterpretation");
		addTemplateController("UserInterruptingInterpretation");
		addTemplateController("UserLeavingInterpretation");

		informationStates.get("TopicMessage").set("messages._first", "You have been promoted.");

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		DisplayMode displayMode = gs[0].getDisplayMode();
		screenWidth = displayMode.getWidth();
		screenHeight = displayMode.getHeight();

		float scale = 1f;
		float scalesmall = 0.7f;
		
		// The first four frames are opened iconified and the last six stay open; only
		// AgentSpeakingBehaviour is drawn at 0.7 scale.
		addVisual("AgentSpeakingBehaviour", "models2/AgentSpeakingBehaviour.xml", 600, 250, 500, 0, scalesmall, true);
		addVisual("UserSpeakingBehaviour", "models2/UserSpeakingBehaviour.xml", 400, 200, 0, 250, scale, true);
		addVisual("UserInitTopicInterpretation", "models2/UserInitTopicInterpretation.xml", 750, 400, 500, 0, scale, true);
		addVisual("TopicStructure", "models2/TopicStructure.xml", 720, 300, 600, 0, scale, true);

		addVisual("UserInterruptedInterpretation", "models2/UserInterruptedInterpretation.xml", 500, 400, 0, 250, scale, false);
		addVisual("UserLeavingInterpretation", "models2/UserLeavingInterpretation.xml", 600, 550, 0, screenHeight-550, scale, false);
		addVisual("UserInterruptingInterpretation", "models2/UserInterruptingInterpretation.xml", 800, 350, screenWidth-800, 0, scale, false);
		// Example on a 1920x1080 screen: TopicMessage is placed at x = 1920-1300+70 = 690, y =
		// 1080-450 = 630, so it touches the bottom edge.
		addVisual("TopicMessage", "models2/TopicMessage.xml", 1300, 450, screenWidth-1300+70, screenHeight-450, scale, false);
		addVisual("TopicWeather", "models2/TopicWeather.xml", 800, 450, screenWidth-800, screenHeight-450-450+40, scale, false);
		addVisual("TurnTaking", "models2/TurnTaking.xml", 600, 550, screenWidth-600-810, screenHeight-450-600, scale, false);
	}
	
	/**
	 * Loads templates2/<name>.xml and stores the controller and its information state under the
	 * same name; a repeated name replaces both earlier entries.
	 */
	public void addTemplateController(String name)
	{
		TemplateControllerSM controller = new TemplateControllerSM(true);
		controller.processTemplateFile("templates2/" + name + ".xml");
		stateMachines.put(name, controller);
		informationStates.put(name, controller.getIS());		
	}

	/**
	 * Centers the frame: on a 1920-wide screen with width 600, x = (1920-600)/2 = 660; integer
	 * division drops an odd half.
	 */
	public void addVisual(String name, String modelFile, int width, int height, final float scale)
	{
		addVisual(name, modelFile, width, height, (screenWidth-width)/2, (screenHeight-height)/2, scale, false);
	}
	
	/**
	 * A missing model file only prints a warning and adds no frame or machine; a read error is
	 * printed, and the machine is still started and shown.
	 */
	public void addVisual(final String name, String modelFile, int width, int height, double locationX, double locationY, final float scale, boolean iconified)
	{
		final HSM machine = new HSM(name);
		try
		{
			URL fileUrl = getClass().getClassLoader().getResource(modelFile);
			if (fileUrl == null)
			{
				System.out.println("WARNING: Visualization-file '" + modelFile + "' cannot be found.");
				return;
			}
			File f = new File(fileUrl.toURI());
			machine.readXML(f);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		machine.startRunning();
		
		JFrame jframe = new JFrame(name);
		jframe.setSize(width, height);
		jframe.setLocation((int) locationX, (int) locationY);
		JScrollPane scrollPane = new JScrollPane(machine.getJPanel());
		jframe.getContentPane().add(scrollPane);
		// Closing any one of these frames ends the whole program.
		jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jframes.add(jframe);
		jframe.setVisible(true);
		if (iconified)
			jframe.setExtendedState(JFrame.ICONIFIED);

		// The scale is applied later on the Swing event thread, after the frame has been made
		// visible.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (scale != 1)
					machine.setScale(scale);
				machine.toggleScaling();
			}
		});
		
		if (machine != null)
			visualizationMachines.put(name, machine);
	}

	public void fillTagMap()
	{
		tagMap.put("a1612", "smile");
		tagMap.put("e42c6", "frown");
		tagMap.put("f265b", "neutral");
		tagMap.put("e2abd", "message");
		tagMap.put("d3565", "repeat");
		tagMap.put("80b76", "system");
		tagMap.put("450a0", "weather");
		tagMap.put("d29cb", "addtolog");
		tagMap.put("d4811", "summary");
		tagMap.put("d2a25", "1");
		tagMap.put("b4390", "2");
		tagMap.put("40f6e", "3");
		tagMap.put("b4e78", "4");
		tagMap.put("e3b72", "5");
		tagMap.put("702e6", "10");
		tagMap.put("8273b", "20");
		tagMap.put("b4060", "30");
		tagMap.put("31d8c", "40");
		tagMap.put("e3506", "50");
		tagMap.put("821ff", "60");
		tagMap.put("zzzzz", "!");
	}

	/**
	 * The tag id is mapped to a word. The "20" tag while TurnTaking is sleeping, or has no state
	 * yet, marks the user present. Any other tag becomes useraction in every information state.
	 * Then it ticks at once. An unknown tag id is only printed.
	 */
	public synchronized void handleEvent(REvent ev)
	{
		System.out.println("User typed: " + tagMap.get(ev.rfid));
		if (tagMap.get(ev.rfid) == null)
			return;

    	// Needs the TurnTaking controller; its state decides whether tag "20" means the user is
    	// present or is plain input.
    	String state = informationStates.get("TurnTaking").getString("state");
		if (tagMap.get(ev.rfid).equals("20") && (state == null || state.equals("Sleeping")))
		{
			System.out.println("User Present");
			informationStates.get("TurnTaking").set("user", "present");
		}
		else
		{
			System.out.println("Adding input");
			for (InformationState is : informationStates.values())
				is.set("useraction", tagMap.get(ev.rfid));
		}
		tick();
	}

	/**
	 * Synchronized with handleEvent, so a timer tick and a tag event never run together.
	 */
	public synchronized void tick()
	{
		// Time is seconds within a 10000-second cycle: 12345678 ms gives 2345678 ms, stored as
		// 2345.678.
		for (InformationState is : informationStates.values())
			is.set("time", (System.currentTimeMillis() % 10000000)/1000.0);

		transitionBlockedBy("u_gone");
		// Each call fires at most one label, so looping lets transitions enabled by earlier ones
		// in the same tick fire too.
		while(checkControllers()) { }
		for (JFrame jframe : jframes)
			jframe.repaint();
	}

	/**
	 * A label enabled in any controller fires only if every controller whose alphabet holds it has
	 * it enabled: if A and B both know "x" and only A enables it, x is skipped. Returns true after
	 * the first firing, because the enabled sets gathered above are stale once a transition is
	 * done. HashSet order decides which enabled label is tried first.
	 */
	public boolean checkControllers()
	{
		Set<String> enabledLabelSet = new HashSet<String>();
		for(HTransitionSystem h : stateMachines.values())
		{
			enabledLabelSet.addAll(h.getEnabledLabelSet());
		}
		
		for(String label : enabledLabelSet)
		{
			boolean enabled = true;
			for(String key : stateMachines.keySet())
			{
				HTransitionSystem h = stateMachines.get(key);
				if (h.getAlphabet().contains(label) && !h.isEnabled(label))
				{
					enabled = false;
				}
			}
			
			if (enabled)
			{
				System.out.println("++ " + (System.currentTimeMillis() - starttime) + " Transition: " + label);
				for(HTransitionSystem h : stateMachines.values())
				{
					if (h.getAlphabet().contains(label) && h.isEnabled(label))
					{
						h.doTransition(label);
					}
				}
				// Visual machines follow the label where they can but take no part in the vote
				// above.
				for(HTransitionSystem h : visualizationMachines.values())
				{
					if (h.getAlphabet().contains(label) && h.isEnabled(label))
					{
						h.doTransition(label);
					}
				}				
				return true;
			}
		}
		return false;
	}	

	public void printStates()
	{
		System.out.println("------- States");
		for(String key : informationStates.keySet())
		{
			InformationState is = informationStates.get(key);
			if (!key.equals("Topics"))
				System.out.println("| " + key + ": " + is.getString("state"));
			else
				System.out.println("| " + key + ": " + is.getString("stateL1") + "/" + is.getString("stateL2"));
		}
		System.out.println("-------||");
    }
    
    /**
     * Calls tick, then sleeps waitTime ms, forever; an interrupt is printed and the loop goes on.
     */
    protected class TickTock extends Thread
    {
    	private DM dm;
    	private int waitTime;
    	protected TickTock(DM dm, int time)
    	{
    		this.dm = dm;
    		this.waitTime = time;
    	}
    	
    	public void run()
    	{
    		while(true)
    		{
    			dm.tick();
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    }

	public void playerStarted()
	{
    	informationStates.get("AgentSpeakingBehaviour").set("player", "started");
	}

	/**
	 * A stop is recorded only while the agent speaking state is ASpeaking; in any other state it
	 * is ignored.
	 */
	public void playerStopped()
	{
    	InformationState is = informationStates.get("AgentSpeakingBehaviour");    	
		if (is.getString("state") != null && is.getString("state").equals("ASpeaking"))
		{
			System.out.println("Player stopped (" + (System.currentTimeMillis() - starttime) + ")");
			is.set("player", "stopped");
		}
	}
    
    public RealizerBridge getRealizerBridge()
    {
    	return rb;
    }

    /**
     * Returns the name of the first controller, in HashMap order, that knows the label but does
     * not enable it, or null if there is none.
     */
    private String transitionBlockedBy(String label)
    {
		for(String key : stateMachines.keySet())
		{
			HTransitionSystem ht = stateMachines.get(key);
			if (ht.getAlphabet().contains(label) && !ht.getEnabledLabelSet().contains(label))
				return key;
		}
		return null;    	
    }
}
