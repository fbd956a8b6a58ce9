// Stand-in for Elckerlyc's virtual human: the rabbit avatar and its realizer.
package hmi.environment.avatars;

import hmi.bml.bridge.RealizerBridge;
import hmi.nabaztag.NabaztagPlayer;

public class HmiVirtualHuman
{
	private String id;
	private NabaztagPlayer player;

	public HmiVirtualHuman(String id, NabaztagPlayer player)
	{
		this.id = id;
		this.player = player;
	}

	public String getId()
	{
		return id;
	}

	public NabaztagPlayer getNabaztagPlayer()
	{
		return player;
	}

	public RealizerBridge getRealizerBridge()
	{
		return player;
	}
}
