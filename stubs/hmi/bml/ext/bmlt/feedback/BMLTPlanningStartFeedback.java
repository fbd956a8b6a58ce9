// Stand-in for the BMLT extension's feedback API: planning of a block has started.
package hmi.bml.ext.bmlt.feedback;

public class BMLTPlanningStartFeedback
{
}
