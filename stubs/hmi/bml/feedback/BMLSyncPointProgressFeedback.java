// Stand-in for the BML realizer's feedback API: the feedback that a listener is handed.
package hmi.bml.feedback;

public class BMLSyncPointProgressFeedback
{
	public String syncId;

	public BMLSyncPointProgressFeedback(String syncId)
	{
		this.syncId = syncId;
	}
}
