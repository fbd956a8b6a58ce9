// Stand-in for the BMLT extension's feedback API: hears the realizer plan a block.
package hmi.bml.ext.bmlt.feedback;

import hmi.bml.feedback.BMLListener;

public interface BMLTPlanningListener extends BMLListener
{
	void planningStart(BMLTPlanningStartFeedback feedback);

	void planningFinished(BMLTPlanningFinishedFeedback feedback);
}
