// Stand-in for the BMLT extension's feedback API: planning of a block has finished.
package hmi.bml.ext.bmlt.feedback;

public class BMLTPlanningFinishedFeedback
{
}
