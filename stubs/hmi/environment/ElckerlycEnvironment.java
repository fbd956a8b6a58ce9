// Stand-in for the Elckerlyc environment: a frame and the rabbit avatar, without a 3D world.
package hmi.environment;

import hmi.environment.avatars.HmiVirtualHuman;
import hmi.nabaztag.NabaztagPlayer;
import hmi.util.Resources;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import sera.dam.Bugs;

public class ElckerlycEnvironment
{
	protected String frameTitle;
	protected boolean useVsync;
	protected boolean animateavatars;
	protected boolean runphysics;
	protected boolean laptop;
	protected boolean collisionEnabled;

	private JFrame frame;

	protected void initQuickSettings()
	{
	}

	public void init()
	{
		initQuickSettings();
		frame = new JFrame(frameTitle);
	}

	/**
	 * Reads the spec from the resource folder; it must name the virtual human id.
	 */
	public HmiVirtualHuman loadVirtualHuman(Resources resources, String specFile, String id) throws Exception
	{
		Element spec = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resources.getInputStream(specFile)).getDocumentElement();
		if (!spec.getAttribute("id").equals(id))
			throw new IOException(specFile + " holds no virtual human " + id);
		return new HmiVirtualHuman(id, new NabaztagPlayer(new Bugs()));
	}

	public void createVirtualHumanUI(HmiVirtualHuman vh)
	{
		frame.add(new JLabel("Avatar: " + vh.getId()));
	}

	public void startAll()
	{
		frame.pack();
		frame.setVisible(true);
	}

	public JFrame getFrame()
	{
		return frame;
	}
}
