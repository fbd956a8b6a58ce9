// Stand-in for the Elckerlyc demo environment, made with the world it shows.
package hmi.environment;

import hmi.elckerlyc.world.WorldObjectManager;

public class ElckerlycDemo extends ElckerlycEnvironment
{
	protected WorldObjectManager worldObjectManager;

	public ElckerlycDemo(WorldObjectManager worldObjectManager)
	{
		this.worldObjectManager = worldObjectManager;
	}
}
