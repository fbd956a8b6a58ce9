// Stand-in for the BML realizer's feedback API: what every realizer listener is.
package hmi.bml.feedback;

public interface BMLListener
{
}
