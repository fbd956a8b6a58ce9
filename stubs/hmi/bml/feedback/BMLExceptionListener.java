// Stand-in for the BML realizer's feedback API: hears blocks that the realizer cannot perform.
package hmi.bml.feedback;

public interface BMLExceptionListener extends BMLListener
{
	void exception(BMLExceptionFeedback feedback);
}
