// Stand-in for the BML realizer's feedback API: the feedback that a listener is handed.
package hmi.bml.feedback;

public class BMLExceptionFeedback
{
	public String exceptionText;

	public BMLExceptionFeedback(String exceptionText)
	{
		this.exceptionText = exceptionText;
	}
}
