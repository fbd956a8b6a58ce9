// Stand-in for Flipper's behaviour: what a template runs when it fires.
package hmi.flipper.behaviourselection.behaviours;

import java.util.ArrayList;

public interface BehaviourClass
{
	void prepare(ArrayList<String> argNames, ArrayList<String> argValues);

	void execute(ArrayList<String> argNames, ArrayList<String> argValues);
}
