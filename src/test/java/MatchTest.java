/*
 * Tests that build a Match and drive it by sending action commands straight to actionPerformed.
 * The test thread blocks whenever a command opens a modal dialog. Before such a command, answer()
 * starts a helper thread that polls Window.getWindows() for the dialog and then acts on it.
 * option() and pick() are the two usual answers: a JOptionPane value and a chosen file. After each
 * test, stop() interrupts any helpers still polling and disposes every window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives Match as main builds it, through actionPerformed with the menus' and tiles' action
 * commands. Modal dialogs are answered from helper threads. Needs a display (xvfb-run).
 */
public class MatchTest {
	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	/**
	 * A helper that never finds its dialog leaves the test thread blocked, so this limit turns a
	 * hang into a failure.
	 */
	@Rule public Timeout timeout=Timeout.seconds(60);
	/**
	 * Eight entries, the fewest that Editor and Open accept. They include a \n escape, a \h escape
	 * and an entry without '#'.
	 */
	static final List<String> planets=Arrays.asList("Mars#Red\\nPlanet","Pluto","A\\hB#C","Venus#Morning Star","Earth#Home","Moon#Luna","Sun#Sol","Saturn#Rings");
	Match match;
	List<Thread> helpers=new ArrayList<Thread>();

	@Before public void start(){
		match=new Match();
	}

	@After public void stop(){
		// An interrupt ends a helper's sleep, and the helper then returns without acting.
		for (Thread t:helpers) t.interrupt();
		// This also closes any modal dialog a test left open, so it cannot block the next test.
		for (Window w:Window.getWindows()) w.dispose();
	}

	void menu(String command){
		match.actionPerformed(new ActionEvent(match,ActionEvent.ACTION_PERFORMED,command));
	}

	static void press(Editor editor,String command){
		editor.actionPerformed(new ActionEvent(editor,ActionEvent.ACTION_PERFORMED,command));
	}

	// From a helper thread: waits for a showing window of the type that passes the test, then acts on it
	<T extends Window> void answer(Class<T> type,Predicate<T> test,Consumer<T> action){
		Thread helper=new Thread(()->{
			// That is 200 rounds of 50 ms, about ten seconds. A helper that finds nothing in that
			// time ends without acting.
			for (int n=0;n<200;n++){
				for (Window w:Window.getWindows()){
					// Requiring isShowing skips windows that are hidden or already disposed.
					if (type.isInstance(w)&&w.isShowing()&&test.test(type.cast(w))){
						// lets the window finish showing: a JOptionPane clears its value once shown
						try {Thread.sleep(200);} catch (InterruptedException e) {return;}
						action.accept(type.cast(w));
						return;
					}
				}
				try {Thread.sleep(50);} catch (InterruptedException e) {return;}
			}
		});
		helpers.add(helper);
		helper.start();
	}

	// answers the next message or confirm dialog with value, and hands back its message
	AtomicReference<Object> option(int value){
		// The message is set on the helper thread and read on the test thread after the blocking
		// call returns.
		AtomicReference<Object> message=new AtomicReference<Object>();
		// The predicate picks out dialogs whose first content component is a JOptionPane.
		answer(JDialog.class,d->d.getContentPane().getComponent(0) instanceof JOptionPane,d->{
			JOptionPane pane=(JOptionPane)d.getContentPane().getComponent(0);
			message.set(pane.getMessage());
			// Setting a value closes the option pane's dialog, and the showing call returns that
			// value.
			pane.setValue(value);
		});
		return message;
	}

	// picks the file in the next file dialog
	void pick(File file){
		answer(FileDialog.class,fd->true,fd->{
			// The separator is appended because Editor builds the path as
			// getDirectory()+getFile().
			fd.setDirectory(file.getParent()+File.separator);
			fd.setFile(file.getName());
			// Hiding the dialog ends its modal setVisible(true) with the directory and file set
			// above.
			fd.setVisible(false);
		});
	}

	File file(String name,String text) throws Exception {
		File f=new File(tmp.getRoot(),name);
		Files.write(f.toPath(),text.getBytes());
		return f;
	}

	// the sorted texts of the two tiles of pair p
	List<String> pair_text(int p){
		// A slot i belongs to pair p when tile[i]==p, and reveal[i] holds the HTML text that slot
		// shows.
		return sorted(Arrays.asList(match.reveal[slots(p)[0]],match.reveal[slots(p)[1]]));
	}

	static List<String> tiles(String a,String b){
		return sorted(Arrays.asList(html(a),html(b)));
	}

	static String html(String text){
		return "<html><center><font color='black'>"+text+"</font></center></html>";
	}

	int[] slots(int p){
		int[] s=new int[2];
		int n=0;
		// This assumes 16 slots with each pair index on exactly two of them. A missing slot stays
		// 0.
		for (int i=0;i<16;i++) if (match.tile[i]==p) s[n++]=i;
		return s;
	}

	// import_words shuffles the list
	static List<String> sorted(List<String> list){
		List<String> s=new ArrayList<String>(list);
		Collections.sort(s);
		return s;
	}

	void set_list(List<String> list){
		match.loaded_txt.clear();
		match.loaded_txt.addAll(list);
	}

	@Test public void play_match_miss_and_completion(){
		// Pairs 0, 1 and 2 are used to build one match, one miss and one recovery.
		int[] first=slots(0),second=slots(1),third=slots(2);
		menu("show_"+first[0]);
		assertEquals(match.reveal[first[0]],match.txt_label[first[0]].getText());
		assertEquals(Color.yellow,match.txt_label[first[0]].getBackground());
		menu("show_"+first[1]);
		assertEquals(Color.green,match.txt_label[first[0]].getBackground());
		assertEquals(Color.green,match.txt_label[first[1]].getBackground());
		assertEquals("Pairs: 1",match.info_label.getText());
		// a matched tile ignores clicks
		menu("show_"+first[0]);
		assertEquals(Color.green,match.txt_label[first[0]].getBackground());
		// a miss turns red, the next click hides it and starts a new pick
		menu("show_"+second[0]);
		menu("show_"+third[0]);
		assertEquals(new Color(255,96,96),match.txt_label[second[0]].getBackground());
		assertEquals(new Color(255,96,96),match.txt_label[third[0]].getBackground());
		// The counter counts every two-tile pick, hits and misses alike. The match makes 1 and the
		// miss makes 2.
		assertEquals("Pairs: 2",match.info_label.getText());
		menu("show_"+third[1]);
		assertEquals("?",match.txt_label[second[0]].getText());
		assertEquals(Color.white,match.txt_label[third[0]].getBackground());
		assertEquals(Color.yellow,match.txt_label[third[1]].getBackground());
		assertEquals(Color.green,match.txt_label[first[1]].getBackground());
		menu("show_"+third[0]);
		assertEquals(Color.green,match.txt_label[third[0]].getBackground());
		// The completion message opens during the final click, so its answer must be queued before
		// the loop.
		AtomicReference<Object> message=option(JOptionPane.OK_OPTION);
		// Pairs 0 and 2 are already matched, so these six finish all eight. The counter then reads
		// 2 + 1 + 6 = 9.
		for (int p:new int[]{1,3,4,5,6,7}){
			assertEquals(null,message.get());
			menu("show_"+slots(p)[0]);
			menu("show_"+slots(p)[1]);
		}
		assertEquals("You have completed this grid!\nWell Done!",message.get());
		assertEquals("Pairs: 9",match.info_label.getText());
	}

	@Test public void reset_game_hides_all_and_zeroes_the_counter(){
		int[] first=slots(0);
		menu("show_"+first[0]);
		menu("show_"+first[1]);
		menu("Reset Game");
		for (int i=0;i<16;i++){
			assertEquals("?",match.txt_label[i].getText());
			assertEquals(Color.white,match.txt_label[i].getBackground());
			assertFalse(match.correct[i]);
		}
		assertEquals("Pairs: 0",match.info_label.getText());
	}

	@Test public void show_all_reveals_every_tile_and_blocks_clicks(){
		menu("Show All");
		for (int i=0;i<16;i++){
			assertEquals(match.reveal[i],match.txt_label[i].getText());
			assertEquals(Color.cyan,match.txt_label[i].getBackground());
		}
		// Clicks are ignored after Show All: the colour stays cyan and the counter stays 0.
		menu("show_0");
		assertEquals(Color.cyan,match.txt_label[0].getBackground());
		assertEquals("Pairs: 0",match.info_label.getText());
	}

	@Test public void import_words_splits_pairs_and_escapes(){
		// the starting list has 9 entries without '#': 8 of them, each on two tiles
		List<String> shown=new ArrayList<String>();
		for (int p=0;p<8;p++){
			List<String> pair=pair_text(p);
			assertEquals(pair.get(0),pair.get(1));
			assertFalse(shown.contains(pair.get(0)));
			shown.add(pair.get(0));
		}
		set_list(planets);
		// "Moon#" checks that an empty answer gives an empty second tile.
		match.loaded_txt.set(match.loaded_txt.indexOf("Moon#Luna"),"Moon#");
		menu("Reset Game");
		// The test relies on pair p coming from entry p of the list after Reset Game re-imports
		// and shuffles it.
		assertEquals(tiles("Moon",""),pair_text(match.loaded_txt.indexOf("Moon#")));
		// \n turns into <br>, \h into '#', and an entry without '#' shows the same word on both
		// tiles.
		assertEquals(tiles("Mars","Red<br>Planet"),pair_text(match.loaded_txt.indexOf("Mars#Red\\nPlanet")));
		assertEquals(tiles("Pluto","Pluto"),pair_text(match.loaded_txt.indexOf("Pluto")));
		assertEquals(tiles("A#B","C"),pair_text(match.loaded_txt.indexOf("A\\hB#C")));
	}

	@Test public void open_reads_trimmed_lines_and_names_the_title() throws Exception {
		// The file pads entries with spaces and blank lines, and the asserts below expect them
		// trimmed away.
		File f=file("planets.txt","  "+String.join("  \n\n   \n",planets)+"\n\n");
		// unsaved changes: closing the question keeps the list
		match.saved=false;
		AtomicReference<Object> message=option(JOptionPane.CLOSED_OPTION);
		menu("Open...");
		assertEquals("Changes will be lost! Do you really want to continue?",message.get());
		// Nine is the size of the starting list, so the list was not replaced.
		assertEquals(9,match.loaded_txt.size());
		// a file of fewer than 8 entries keeps the list and its name
		match.saved=true;
		message=option(0);
		pick(file("short.txt","Mars#Red\nPluto\nEarth\n"));
		menu("Open...");
		assertEquals("A list needs at least 8 entries.",message.get());
		assertEquals(9,match.loaded_txt.size());
		assertEquals(null,match.full_filename);
		// The list is unsaved again, so answering 0 to the question lets the open go ahead.
		match.saved=false;
		option(0);
		pick(f);
		menu("Open...");
		assertEquals(sorted(planets),sorted(match.loaded_txt));
		assertEquals("planets.txt - Match Maker",match.getTitle());
		assertEquals(f.getPath(),match.full_filename);
	}

	@Test public void save_as_writes_one_entry_a_line() throws Exception {
		set_list(planets);
		match.saved=false;
		// Setting saved directly does not change the title, so update_title is called by hand.
		match.update_title();
		assertTrue(match.getTitle().startsWith("*"));
		File f=new File(tmp.getRoot(),"out.txt");
		pick(f);
		menu("Save As...");
		// Every entry is followed by a newline, including the last one.
		assertEquals(String.join("\n",planets)+"\n",new String(Files.readAllBytes(f.toPath())));
		assertEquals("out.txt - Match Maker",match.getTitle());
		// Save then writes the new file
		match.loaded_txt.add("Comet");
		menu("Save");
		assertEquals(match.loaded_txt,Files.readAllLines(f.toPath()));
	}

	@Test public void save_writes_the_open_file() throws Exception {
		File f=file("list.txt",String.join("\n",planets));
		pick(f);
		menu("Open...");
		match.loaded_txt.add("Comet");
		match.saved=false;
		menu("Save");
		assertEquals(match.loaded_txt,Files.readAllLines(f.toPath()));
		assertEquals("list.txt - Match Maker",match.getTitle());
	}

	@Test public void export_csv_writes_quoted_pairs() throws Exception {
		set_list(planets.subList(0,3));
		match.loaded_txt.add("Moon#");
		File f=new File(tmp.getRoot(),"out.csv");
		pick(f);
		menu("Export As CSV");
		// In the CSV, \n becomes a space and \h becomes '#', and every field is quoted.
		assertEquals("\"Mars\",\"Red Planet\"\n\"Pluto\",\"Pluto\"\n\"A#B\",\"C\"\n\"Moon\",\"\"\n",new String(Files.readAllBytes(f.toPath())));
	}

	@Test public void export_html_breaks_the_page_after_every_fourth_pair() throws Exception {
		set_list(planets);
		match.loaded_txt.add("Comet#Tail");
		File f=new File(tmp.getRoot(),"out.html");
		pick(f);
		menu("Export As HTML");
		String page=new String(Files.readAllBytes(f.toPath()));
		assertTrue(page.contains("<td>Mars</td>\n<td>Red Planet</td></tr>"));
		String[] parts=page.split("<p style=\"page-break-after:always;\"></p>");
		// Nine pairs at four tables a page give 4 + 4 + 1, so the split has three parts.
		assertEquals(3,parts.length);
		for (int i=0;i<3;i++) assertEquals(i<2?4:1,parts[i].split("<table").length-1);
	}

	@Test public void exit_with_unsaved_changes_asks_first(){
		match.saved=false;
		// Answer 1 declines, and the window stays displayable. Answer 0 below lets it close.
		option(1);
		menu("Exit");
		assertTrue(match.isDisplayable());
		option(0);
		menu("Exit");
		assertFalse(match.isDisplayable());
	}

	@Test public void close_button_exits_again_after_no_and_save() throws Exception {
		match.saved=false;
		// closing the question keeps the window, as No does
		option(JOptionPane.CLOSED_OPTION);
		// Calling windowClosing directly and reading the close operation shows whether the frame
		// would exit.
		match.windowClosing(null);
		assertEquals(JFrame.DO_NOTHING_ON_CLOSE,match.getDefaultCloseOperation());
		option(1);
		match.windowClosing(null);
		assertEquals(JFrame.DO_NOTHING_ON_CLOSE,match.getDefaultCloseOperation());
		// No answer is queued for the next close, so it passes only if save leaves no question to
		// ask.
		match.save(new File(tmp.getRoot(),"saved.txt").getPath());
		match.windowClosing(null);
		assertEquals(JFrame.EXIT_ON_CLOSE,match.getDefaultCloseOperation());
	}

	@Test public void editor_ok_replaces_the_list_and_starts_a_new_game(){
		// Revealing tile 0 first lets the later check show that the new game hid it again.
		menu("show_0");
		answer(Editor.class,e->true,e->{
			// Padding and blank lines check that OK stores trimmed, non-blank entries.
			e.text_area.setText("  "+String.join("\n\n",planets)+"\n  \n");
			press(e,"OK");
		});
		menu("Editor");
		assertEquals(sorted(planets),sorted(match.loaded_txt));
		// The entries differ from the starting list, so OK marks the list unsaved.
		assertTrue(match.getTitle().startsWith("*"));
		assertEquals("?",match.txt_label[0].getText());
		assertEquals(tiles("Mars","Red<br>Planet"),pair_text(match.loaded_txt.indexOf("Mars#Red\\nPlanet")));
	}

	@Test public void editor_keeps_short_lists_out_and_cancel_changes_nothing(){
		List<String> before=new ArrayList<String>(match.loaded_txt);
		// The warning opens inside press on the helper thread, so its answer must already be
		// waiting.
		AtomicReference<Object> message=option(0);
		AtomicReference<Boolean> open=new AtomicReference<Boolean>();
		answer(Editor.class,e->true,e->{
			e.text_area.setText("Mars#Red\nPluto\nEarth");
			press(e,"OK");
			open.set(e.isShowing());
			// Closing the window disposes the dialog without OK, so refresh stays false and the
			// list is kept.
			e.dispatchEvent(new WindowEvent(e,WindowEvent.WINDOW_CLOSING));
		});
		menu("Editor");
		assertEquals("A list needs at least 8 entries.",message.get());
		assertTrue(open.get());
		assertEquals(before,match.loaded_txt);
		// A rejected OK leaves saved unchanged, so the title gains no '*'.
		assertFalse(match.getTitle().startsWith("*"));
	}

	@Test public void editor_open_names_the_file_in_the_title() throws Exception {
		File f=file("moons.txt"," "+String.join("\n\n",planets)+" \n");
		answer(Editor.class,e->true,e->{
			// The file dialog blocks inside press, so the pick must be queued first.
			pick(f);
			press(e,"Open...");
			// After Open, start_text equals the file's entries, so OK finds no change and the
			// title has no '*'.
			press(e,"OK");
		});
		menu("Editor");
		assertEquals("moons.txt - Match Maker",match.getTitle());
		assertEquals(f.getPath(),match.full_filename);
		assertEquals(sorted(planets),sorted(match.loaded_txt));
	}

	static boolean has_button(Container c,String command){
		for (Component child:c.getComponents()){
			// Buttons are found by action command at any depth of nested containers.
			if (child instanceof AbstractButton&&command.equals(((AbstractButton)child).getActionCommand())) return true;
			if (child instanceof Container&&has_button((Container)child,command)) return true;
		}
		return false;
	}

	@Test public void about_shows_the_ad_and_lets_its_owner_go(){
		AtomicReference<Intro> intro=new AtomicReference<Intro>();
		answer(Intro.class,d->true,d->{
			intro.set(d);
			d.dispatchEvent(new WindowEvent(d,WindowEvent.WINDOW_CLOSING));
		});
		menu("About");
		assertTrue(has_button(intro.get(),"playasia"));
		// The dialog's owner is no longer displayable once the dialog has closed.
		assertFalse(intro.get().getOwner().isDisplayable());
	}
}
