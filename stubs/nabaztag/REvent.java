// Stand-in for the Nabaztag library's event: an RFID tag that the rabbit has read.
package nabaztag;

public class REvent
{
	public String rfid;

	public REvent(String rfid)
	{
		this.rfid = rfid;
	}
}
