// Stand-in for the BML realizer's feedback API: hears blocks start, stop and pass sync points.
package hmi.bml.feedback;

public interface BMLFeedbackListener extends BMLListener
{
	void performanceStart(BMLPerformanceStartFeedback feedback);

	void performanceStop(BMLPerformanceStopFeedback feedback);

	void syncProgress(BMLSyncPointProgressFeedback feedback);
}
