// Stand-in for the BML realizer's feedback API: hears the realizer's warnings.
package hmi.bml.feedback;

public interface BMLWarningListener extends BMLListener
{
	void warn(BMLWarningFeedback feedback);
}
