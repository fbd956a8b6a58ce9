// Stand-in for the BML realizer's feedback API: the feedback that a listener is handed.
package hmi.bml.feedback;

public class BMLPerformanceStartFeedback
{
	public String bmlId;

	public BMLPerformanceStartFeedback(String bmlId)
	{
		this.bmlId = bmlId;
	}
}
