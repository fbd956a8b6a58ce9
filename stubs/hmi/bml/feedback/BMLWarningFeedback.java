// Stand-in for the BML realizer's feedback API: the feedback that a listener is handed.
package hmi.bml.feedback;

public class BMLWarningFeedback
{
	public String warningText;

	public BMLWarningFeedback(String warningText)
	{
		this.warningText = warningText;
	}
}
