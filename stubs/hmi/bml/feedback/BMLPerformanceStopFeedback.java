// Stand-in for the BML realizer's feedback API: a block has stopped, and why.
package hmi.bml.feedback;

public class BMLPerformanceStopFeedback
{
	public String bmlId;
	public String reason;

	public BMLPerformanceStopFeedback(String bmlId, String reason)
	{
		this.bmlId = bmlId;
		this.reason = reason;
	}
}
