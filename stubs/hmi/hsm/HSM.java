// Stand-in for the HSM library's state machine: read from a model file, drawn on a panel.
package hmi.hsm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HSM implements HTransitionSystem
{
	private String name;
	private String initial;
	private volatile String current;
	private List<String> states = new ArrayList<String>();
	// Each transition as {from, label, to}.
	private List<String[]> transitions = new ArrayList<String[]>();
	private float scale = 1;
	private boolean scaling = false;

	private JPanel panel = new JPanel()
	{
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			draw((Graphics2D) g);
		}
	};

	public HSM(String name)
	{
		this.name = name;
		panel.setPreferredSize(new Dimension(600, 360));
	}

	public void readXML(File file) throws Exception
	{
		Element hsm = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		initial = hsm.getAttribute("initial");
		states.add(initial);
		NodeList list = hsm.getElementsByTagName("transition");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element t = (Element) list.item(i);
			String[] transition = {t.getAttribute("from"), t.getAttribute("label"), t.getAttribute("to")};
			transitions.add(transition);
			for (String state : new String[]{transition[0], transition[2]})
				if (!states.contains(state))
					states.add(state);
		}
	}

	public void startRunning()
	{
		current = initial;
	}

	public Set<String> getAlphabet()
	{
		Set<String> labels = new LinkedHashSet<String>();
		for (String[] t : transitions)
			labels.add(t[1]);
		return labels;
	}

	public Set<String> getEnabledLabelSet()
	{
		Set<String> labels = new LinkedHashSet<String>();
		for (String[] t : transitions)
			if (t[0].equals(current))
				labels.add(t[1]);
		return labels;
	}

	public boolean isEnabled(String label)
	{
		return getEnabledLabelSet().contains(label);
	}

	public void doTransition(String label)
	{
		for (String[] t : transitions)
		{
			if (t[0].equals(current) && t[1].equals(label))
			{
				current = t[2];
				return;
			}
		}
	}

	public JPanel getJPanel()
	{
		return panel;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public void toggleScaling()
	{
		scaling = !scaling;
		panel.repaint();
	}

	/**
	 * States stand on an ellipse; the labels of a transition stand near the state it leaves, a
	 * dot near the state it enters, and a transition to the same state is a loop above it.
	 */
	private void draw(Graphics2D g)
	{
		if (scaling)
			g.scale(scale, scale);
		g.drawString(name, 10, 20);
		Map<String, Point> at = new HashMap<String, Point>();
		for (int i = 0; i < states.size(); i++)
		{
			double angle = 2 * Math.PI * i / states.size() - Math.PI / 2;
			at.put(states.get(i), new Point(300 + (int) (200 * Math.cos(angle)), 190 + (int) (120 * Math.sin(angle))));
		}
		Map<String, String> edges = new LinkedHashMap<String, String>();
		for (String[] t : transitions)
			edges.merge(t[0] + "\n" + t[2], t[1], (a, b) -> a + ", " + b);
		for (Map.Entry<String, String> edge : edges.entrySet())
		{
			String[] ends = edge.getKey().split("\n");
			Point a = at.get(ends[0]);
			Point b = at.get(ends[1]);
			if (a == b)
			{
				g.drawOval(a.x - 15, a.y - 45, 30, 30);
				g.drawString(edge.getValue(), a.x + 18, a.y - 35);
				continue;
			}
			g.drawLine(a.x, a.y, b.x, b.y);
			g.fillOval(a.x + (b.x - a.x) * 4 / 5 - 4, a.y + (b.y - a.y) * 4 / 5 - 4, 8, 8);
			g.drawString(edge.getValue(), a.x + (b.x - a.x) / 3 + 5, a.y + (b.y - a.y) / 3 - 5);
		}
		for (String state : states)
		{
			Point p = at.get(state);
			int width = g.getFontMetrics().stringWidth(state) + 24;
			g.setColor(state.equals(current) ? Color.ORANGE : Color.WHITE);
			g.fillOval(p.x - width / 2, p.y - 16, width, 32);
			g.setColor(Color.BLACK);
			g.drawOval(p.x - width / 2, p.y - 16, width, 32);
			g.drawString(state, p.x - width / 2 + 12, p.y + 5);
		}
	}
}
