/*
 * Runs the whole program in-process and checks its printed trace: start swaps System.in for a pipe
 * that type writes tag lines into, and copies System.out into output, which await polls. All tests
 * share this one running program and the read position seen, so they rely on running in name
 * order. type first moves seen to the end of output; await searches only from seen and moves it
 * past each match; nextBlock uses await to take the next BML block's id and spoken text. Tests
 * that need earlier output set seen back themselves.
 */
package hmi.serademo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hmi.serademo.dm.DM;
import hmi.serademo.dm.RabbitBMLGenerator;

import java.awt.Frame;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the program as SeraDemo.main joins it, with typed tags on System.in, and follows what it
 * prints. The tests go through the dialogue in order, one job each, then the rules it rests on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeraDemoTest
{
	/**
	 * Group 1 is the block id; because a dot does not match a line break, a match runs to the last
	 * </bml> on the line where the block starts.
	 */
	private static final Pattern BLOCK = Pattern.compile("<bml id=\"(bml\\d+)\".*</bml>");
	/**
	 * A StringBuffer, because the program prints from its own threads while the test thread reads.
	 */
	private static StringBuffer output = new StringBuffer();
	private static PipedOutputStream tags;
	// Output before this index has been looked at already.
	private static int seen;

	@BeforeClass
	public static void start() throws Exception
	{
		PipedInputStream in = new PipedInputStream();
		tags = new PipedOutputStream(in);
		System.setIn(in);
		PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				console.write(b);
				output.append((char) b);
			}
		}, true));
		// A topic tag shown before the user arrives.
		type("e2abd");
		// The tag written above already sits in the pipe before main starts, so it is the first
		// line the program reads.
		SeraDemo.main(new String[0]);
	}

	@Test
	public void test01StartShowsTheStateMachinesAndReadsTags()
	{
		await("User typed: message");
		int shown = 0;
		for (Frame frame : Frame.getFrames())
			if (frame.isVisible())
				shown++;
		assertEquals(10, shown);
	}

	@Test
	public void test02ArrivalGreetsWithEarMoves() throws Exception
	{
		type("8273b");
		await("User Present");
		String[] greeting = nextBlock();
		assertEquals("Hello! Nice to see you.", greeting[1]);
		// Each await begins after the previous match, so these lines must be printed in this
		// order.
		await("Started: " + greeting[0]);
		await("Rabbit ears: position 5");
		await("Transition: a_start");
		await("Transition: a_stop");
	}

	@Test
	public void test03MessageWaitsForArrivalAndSaysTheMessage() throws Exception
	{
		// Back to the start of output: the greeting must come before the message block produced by
		// the tag typed in start, and typing that tag again must give the same message.
		seen = 0;
		await("User Present");
		assertEquals("Hello! Nice to see you.", nextBlock()[1]);
		assertEquals("You have a new message. You have been promoted.", nextBlock()[1]);
		type("e2abd");
		String[] message = nextBlock();
		assertEquals("You have a new message. You have been promoted.", message[1]);
		await("Stopped: " + message[0] + " because finished");
		await("Transition: a_stop");
	}

	@Test
	public void test04RepeatReplacesAgain() throws Exception
	{
		type("d3565");
		assertEquals("I said: You have been promoted.", nextBlock()[1]);
		await("Transition: a_stop");
	}

	@Test
	public void test05WeatherAndItsRepeat() throws Exception
	{
		type("450a0");
		assertEquals("The weather is sunny and warm today.", nextBlock()[1]);
		await("Transition: a_stop");
		type("d3565");
		assertEquals("I said: it is sunny today.", nextBlock()[1]);
		await("Transition: a_stop");
	}

	@Test
	public void test06InterruptStopsTheSpeechAtTheNextSync() throws Exception
	{
		type("e2abd");
		String id = nextBlock()[0];
		await("Transition: a_start");
		// Halfway through a word, so that no word boundary falls between the tag and the interrupt.
		await("Rabbit says:");
		Thread.sleep(150);
		type("zzzzz");
		await("INTERRUPTING NOW!!!");
		// Groups: the target block id, the interrupted behaviour id and the sync where it stops.
		Matcher spec = await("target=\"(\\w+)\".*behavior=\"(\\w+)\" interruptSync=\"(\\w+)\"");
		// Everything printed while the block spoke, up to the interrupt; three "Rabbit says:"
		// lines split into four parts, so sync3 is expected.
		String spoken = output.substring(output.indexOf("Started: " + id), output.indexOf("INTERRUPTING NOW!!!"));
		assertEquals(id, spec.group(1));
		assertEquals(id.replace("bml", "speech"), spec.group(2));
		// After k words syncs 0 to k-1 have passed, so the next sync is sync k.
		assertEquals("sync" + (spoken.split("Rabbit says:", -1).length - 1), spec.group(3));
		// The stop line and the a_stop transition may come in either order, so the second search
		// starts again from the same point.
		int mark = seen;
		await("Stopped: " + id + " because interrupted");
		seen = mark;
		await("Transition: a_stop");
	}

	@Test
	public void test07LeavingSaysGoodbye() throws Exception
	{
		type("8273b");
		await("Transition: u_gone");
		String[] goodbye = nextBlock();
		assertEquals("Goodbye, see you later", goodbye[1]);
		await("Rabbit ears: position 5");
		await("Rabbit ears: position 1");
		await("Stopped: " + goodbye[0] + " because finished");
	}

	@Test
	public void test08BeatPatternsMoveTheEarsAroundTheBeatWord()
	{
		assertBeat("Hello! Nice to see you.", "Hello");
		assertBeat("You have a new message. You have been promoted.", "message");
		assertBeat("Goodbye, see you later", "later");
	}

	@Test
	public void test09BehaviourWithoutAKnownResponseOrInterrupt()
	{
		seen = output.length();
		RabbitBMLGenerator generator = new RabbitBMLGenerator();
		generator.execute(new ArrayList<String>(), new ArrayList<String>());
		await("Error, no Response was defined in behaviour-block");
		generator.execute(new ArrayList<String>(List.of("response")), new ArrayList<String>(List.of("unknown")));
		await("Error, Response unknown is not in responses.xml");
	}

	@Test
	public void test10MissingModelOpensNoWindow()
	{
		seen = output.length();
		int frames = Frame.getFrames().length;
		DM.getDM().addVisual("Missing", "models2/Missing.xml", 300, 200, 1f);
		await("WARNING: Visualization-file 'models2/Missing.xml' cannot be found.");
		assertEquals(frames, Frame.getFrames().length);
	}

	@Test
	public void test11ExceptionResendsTheCurrentBlock()
	{
		// Finds the id of the last block printed so far, which is the block expected to start
		// again after the malformed BML below fails.
		Matcher last = BLOCK.matcher(output);
		String id = null;
		while (last.find())
			id = last.group(1);
		seen = output.length();
		DM.getDM().getRealizerBridge().performBML("<bml");
		await("Resending BML");
		await("Started: " + id);
	}

	/**
	 * The ears go to 5 from the sync before the beat word to the one after it, and back to 1 one
	 * sync later, never past the block's last sync.
	 */
	private static void assertBeat(String text, String beat)
	{
		Matcher block = BLOCK.matcher(output);
		// Walks the blocks in printed order until one says the text; running out of blocks fails
		// the test.
		do
			assertTrue("No block says: " + text, block.find());
		while (!text(block.group()).equals(text));
		String[] words = text.split(" ");
		int k = 1;
		// k is the 1-based position of the beat word with punctuation removed: in "Hello! Nice to
		// see you." the word "Hello!" gives k = 1.
		while (!words[k - 1].replaceAll("\\W", "").equals(beat))
			k++;
		int n = words.length;
		String moves = "";
		// Takes the start sync, end sync and position of each ear move in block order; the pattern
		// needs these attributes to appear in that order.
		Matcher move = Pattern.compile("sync(\\d+)\" end=\"\\w+:sync(\\d+)\"[^>]*position=\"(\\d)\"").matcher(block.group());
		while (move.find())
			moves += move.group(3) + ":" + move.group(1) + "-" + move.group(2) + " ";
		// "Hello! Nice to see you." expects "5:0-1 1:2-3 "; for "Goodbye, see you later" k = n =
		// 4, so the clamp gives "5:3-4 1:4-4 ".
		assertEquals("5:" + (k - 1) + "-" + k + " 1:" + Math.min(k + 1, n) + "-" + Math.min(k + 2, n) + " ", moves);
	}

	private static String text(String block)
	{
		return block.replaceAll("<[^>]*>", "").trim();
	}

	private static String[] nextBlock()
	{
		Matcher block = await(BLOCK.pattern());
		return new String[]{block.group(1), text(block.group())};
	}

	private static void type(String tag) throws Exception
	{
		seen = output.length();
		tags.write((tag + "\n").getBytes());
		tags.flush();
	}

	/**
	 * Waits at most 20 s for the pattern in the output not yet looked at.
	 */
	private static Matcher await(String regex)
	{
		Matcher matcher = Pattern.compile(regex).matcher("");
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; )
		{
			matcher.reset(output.toString());
			// Each poll takes a fresh snapshot of output but searches only from seen, so a match
			// before seen is never found again.
			if (matcher.find(seen))
			{
				seen = matcher.end();
				return matcher;
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				// An interruption ends the wait early and fails as if the pattern had never been
				// printed.
				break;
			}
		}
		throw new AssertionError("Not printed: " + regex);
	}
}
