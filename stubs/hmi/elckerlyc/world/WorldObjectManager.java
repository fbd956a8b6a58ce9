// Stand-in for Elckerlyc's world objects: the rabbit's world holds none.
package hmi.elckerlyc.world;

public class WorldObjectManager
{
}
