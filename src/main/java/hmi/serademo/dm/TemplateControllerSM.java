package hmi.serademo.dm;

import hmi.flipper.behaviourselection.behaviours.BehaviourClass;
import hmi.flipper.informationstate.InformationState;
import hmi.hsm.HTransitionSystem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A transition system whose labels are the ids of the templates in one template file. A template
 * is enabled when all its preconditions hold in the controller's own information state; firing it
 * sets its effects, then runs its behaviours.
 */
public class TemplateControllerSM implements HTransitionSystem
{
	/**
	 * One instance per behaviour class for the whole program, so bml ids stay unique and a repeat
	 * finds the replacements of the last response.
	 */
	private static Map<String, BehaviourClass> behaviourInstances = new HashMap<String, BehaviourClass>();

	private boolean runBehaviours;
	private InformationState is = new InformationState();
	private Map<String, Element> templates = new LinkedHashMap<String, Element>();

	public TemplateControllerSM(boolean runBehaviours)
	{
		this.runBehaviours = runBehaviours;
	}

	/**
	 * Reads the templates from a classpath resource and creates the behaviour classes they name.
	 */
	public void processTemplateFile(String templateFile)
	{
		InputStream in = getClass().getClassLoader().getResourceAsStream(templateFile);
		if (in == null)
		{
			System.out.println("WARNING: Template-file '" + templateFile + "' cannot be found.");
			return;
		}
		try
		{
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("template");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element template = (Element) list.item(i);
				templates.put(template.getAttribute("id"), template);
				NodeList behaviours = template.getElementsByTagName("behaviour");
				for (int j = 0; j < behaviours.getLength(); j++)
				{
					String className = ((Element) behaviours.item(j)).getAttribute("class");
					if (!behaviourInstances.containsKey(className))
						behaviourInstances.put(className, (BehaviourClass) Class.forName(className).getDeclaredConstructor().newInstance());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public InformationState getIS()
	{
		return is;
	}

	public Set<String> getAlphabet()
	{
		return templates.keySet();
	}

	public Set<String> getEnabledLabelSet()
	{
		Set<String> enabled = new LinkedHashSet<String>();
		for (String id : templates.keySet())
			if (isEnabled(id))
				enabled.add(id);
		return enabled;
	}

	/**
	 * An unset value counts as "".
	 */
	public boolean isEnabled(String id)
	{
		NodeList preconditions = templates.get(id).getElementsByTagName("precondition");
		for (int i = 0; i < preconditions.getLength(); i++)
		{
			Element precondition = (Element) preconditions.item(i);
			String value = is.getString(precondition.getAttribute("name"));
			if (!precondition.getAttribute("value").equals(value == null ? "" : value))
				return false;
		}
		return true;
	}

	/**
	 * An argument value "$name" is replaced by the information state's value of name.
	 */
	public void doTransition(String id)
	{
		Element template = templates.get(id);
		NodeList effects = template.getElementsByTagName("effect");
		for (int i = 0; i < effects.getLength(); i++)
		{
			Element effect = (Element) effects.item(i);
			is.set(effect.getAttribute("name"), effect.getAttribute("value"));
		}
		if (!runBehaviours)
			return;
		NodeList behaviours = template.getElementsByTagName("behaviour");
		for (int i = 0; i < behaviours.getLength(); i++)
		{
			Element behaviour = (Element) behaviours.item(i);
			ArrayList<String> argNames = new ArrayList<String>();
			ArrayList<String> argValues = new ArrayList<String>();
			NodeList arguments = behaviour.getElementsByTagName("argument");
			for (int j = 0; j < arguments.getLength(); j++)
			{
				Element argument = (Element) arguments.item(j);
				String value = argument.getAttribute("value");
				argNames.add(argument.getAttribute("name"));
				argValues.add(value.startsWith("$") ? is.getString(value.substring(1)) : value);
			}
			BehaviourClass behaviourClass = behaviourInstances.get(behaviour.getAttribute("class"));
			behaviourClass.prepare(argNames, argValues);
			behaviourClass.execute(argNames, argValues);
		}
	}
}
