// Stand-in for the Nabaztag library's listener: hears the rabbit's events.
package nabaztag;

public interface RabbitListener
{
	void handleEvent(REvent ev);
}
