// Stand-in for the Nabaztag BML realizer: plays speech and ear moves on the rabbit as printed lines.
package hmi.nabaztag;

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

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sera.dam.Bugs;

public class NabaztagPlayer implements RealizerBridge
{
	private Bugs rabbit;
	private List<BMLListener> listeners = new ArrayList<BMLListener>();
	// Block id to the id of the speech it plays, and to the sync where an interrupt stops it.
	private Map<String, String> speechIds = new ConcurrentHashMap<String, String>();
	private Map<String, String> interruptSyncs = new ConcurrentHashMap<String, String>();

	public NabaztagPlayer(Bugs rabbit)
	{
		this.rabbit = rabbit;
	}

	public Bugs getRabbit()
	{
		return rabbit;
	}

	public void addListeners(BMLListener... listeners)
	{
		this.listeners.addAll(Arrays.asList(listeners));
	}

	/**
	 * Plans and plays the block on a thread of its own, so the caller goes on at once.
	 */
	public void performBML(String bmlString)
	{
		new Thread(() -> play(bmlString)).start();
	}

	private void play(String bmlString)
	{
		try
		{
			send(BMLTPlanningListener.class, l -> l.planningStart(new BMLTPlanningStartFeedback()));
			Thread.sleep(200);
			Element bml;
			try
			{
				bml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(bmlString))).getDocumentElement();
			}
			catch (Exception e)
			{
				send(BMLExceptionListener.class, l -> l.exception(new BMLExceptionFeedback("Cannot perform BML: " + e.getMessage())));
				return;
			}
			send(BMLTPlanningListener.class, l -> l.planningFinished(new BMLTPlanningFinishedFeedback()));
			String bmlId = bml.getAttribute("id");
			send(BMLFeedbackListener.class, l -> l.performanceStart(new BMLPerformanceStartFeedback(bmlId)));
			NodeList specs = bml.getElementsByTagName("bmlt:interruptspec");
			for (int i = 0; i < specs.getLength(); i++)
				interrupt((Element) specs.item(i));
			NodeList speeches = bml.getElementsByTagName("speech");
			String reason = speeches.getLength() == 0 ? "finished" : speak(bmlId, (Element) speeches.item(0), bml.getElementsByTagName("nabaztag:moveearto"));
			send(BMLFeedbackListener.class, l -> l.performanceStop(new BMLPerformanceStopFeedback(bmlId, reason)));
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private void interrupt(Element spec)
	{
		String target = ((Element) spec.getParentNode()).getAttribute("target");
		String behaviour = spec.getAttribute("behavior");
		if (behaviour.equals(speechIds.get(target)))
			interruptSyncs.put(target, spec.getAttribute("interruptSync"));
		else
			send(BMLWarningListener.class, l -> l.warn(new BMLWarningFeedback("Cannot interrupt " + behaviour + ": " + target + " does not play it")));
	}

	/**
	 * Says the words of the speech's text one by one and moves the ears at their start syncs.
	 * Returns "interrupted" when it stops at an interrupt's sync, else "finished".
	 */
	private String speak(String bmlId, Element speech, NodeList earMoves) throws InterruptedException
	{
		String speechId = speech.getAttribute("id");
		speechIds.put(bmlId, speechId);
		Set<String> passed = new HashSet<String>();
		NodeList text = speech.getElementsByTagName("text").item(0).getChildNodes();
		for (int i = 0; i < text.getLength(); i++)
		{
			Node node = text.item(i);
			if (node instanceof Element)
			{
				String syncId = ((Element) node).getAttribute("id");
				passed.add(syncId);
				if (passed.contains(interruptSyncs.get(bmlId)))
					return "interrupted";
				send(BMLFeedbackListener.class, l -> l.syncProgress(new BMLSyncPointProgressFeedback(syncId)));
				for (int j = 0; j < earMoves.getLength(); j++)
				{
					Element move = (Element) earMoves.item(j);
					if (move.getAttribute("start").equals(speechId + ":" + syncId))
						System.out.println("Rabbit ears: position " + move.getAttribute("position"));
				}
			}
			else
			{
				for (String word : node.getTextContent().trim().split("\\s+"))
				{
					if (word.isEmpty())
						continue;
					System.out.println("Rabbit says: " + word);
					Thread.sleep(400);
				}
			}
		}
		return "finished";
	}

	private <T> void send(Class<T> type, Consumer<T> call)
	{
		for (BMLListener listener : listeners)
			if (type.isInstance(listener))
				call.accept(type.cast(listener));
	}
}
