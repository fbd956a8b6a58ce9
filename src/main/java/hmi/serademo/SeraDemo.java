/*
 * Starts a rendering environment with fixed quick settings, loads one virtual human from the
 * "nabaztag" resources and spec file, builds its UI and starts all parts. It then hides the main
 * frame and hands the virtual human's rabbit and realizer bridge to a new DM, which runs the
 * dialogue from then on.
 */
package hmi.serademo;

import hmi.elckerlyc.world.WorldObjectManager;
import hmi.environment.ElckerlycDemo;
import hmi.environment.ElckerlycEnvironment;
import hmi.environment.avatars.HmiVirtualHuman;
import hmi.nabaztag.NabaztagPlayer;
import hmi.serademo.dm.DM;
import hmi.util.Resources;

import java.awt.Window;

import sera.dam.Bugs;

public class SeraDemo extends ElckerlycEnvironment
{
    private static String resource = "nabaztag";
    private static String specfile = "spec_nabaztag.xml";

    public static void main(String []arg)
    {
        ElckerlycEnvironment env = new ElckerlycDemo(new WorldObjectManager())
        {
        	protected void initQuickSettings()
        	{
        		frameTitle = "Elckerlyc - BML Realizer demo";
        		useVsync = true;
        		animateavatars = true;
        		runphysics = true;
                laptop = false;
                collisionEnabled = false;
            }
        };
        env.init();

        HmiVirtualHuman virtualHuman = null;
        try
        {
            virtualHuman = env.loadVirtualHuman(new Resources(resource),specfile,"Avatar");            
            env.createVirtualHumanUI(virtualHuman);
        }
        catch (Exception ex)
        {
            // If the avatar cannot be loaded, main ends here and no DM is started.
            ex.printStackTrace();
            return;
        }

        env.startAll();

        NabaztagPlayer player = virtualHuman.getNabaztagPlayer();
        Bugs bugs = player.getRabbit();
        final Window elckerlycFrame = env.getFrame();
        // The render frame is hidden; DM opens its own state machine windows instead.
        elckerlycFrame.setVisible(false);
        
        // Start DM!
        new DM(bugs, virtualHuman.getRealizerBridge()); 
    }
 }
