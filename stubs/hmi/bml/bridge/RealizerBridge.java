// Stand-in for the BML realizer's bridge: where BML blocks are sent and feedback is heard.
package hmi.bml.bridge;

import hmi.bml.feedback.BMLListener;

public interface RealizerBridge
{
	void addListeners(BMLListener... listeners);

	void performBML(String bmlString);
}
