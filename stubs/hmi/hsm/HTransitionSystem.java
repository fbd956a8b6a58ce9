// Stand-in for the HSM library's transition system: labelled transitions that fire by name.
package hmi.hsm;

import java.util.Set;

public interface HTransitionSystem
{
	Set<String> getAlphabet();

	Set<String> getEnabledLabelSet();

	boolean isEnabled(String label);

	void doTransition(String label);
}
