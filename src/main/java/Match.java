/*
 * Runs a 4x4 word-pairing memory game in a Swing frame and lets the word list behind it be opened,
 * saved and exported. The list lives in loaded_txt and starts as nine built-in entries;
 * import_words shuffles it and lays its first 8 entries out as 16 hidden tiles. Clicks on tiles
 * and menu items all go through actionPerformed, which tracks the current pick in pair, marks
 * matches in correct and counts attempts. The saved flag is shared by the title, the Open and Exit
 * prompts and windowClosing. match_gui must run before import_words, since reset_grid writes to
 * the buttons and info label it creates.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class Match extends JFrame implements ActionListener,WindowListener{
	public static final String prog_name="Match Maker";
	static final String prog_desc="Word pairing game";
	static final String prog_author="example-author";
	public static final String prog_version="v0.4b (06/10/2024)";
	public static final String prog_url="https://matchmaker.example";
	Font myfont=new Font("Verdana", Font.PLAIN, 20);
	Font infofont=new Font("Verdana", Font.PLAIN, 12);
	/**
	 * Button i sits at grid position i and carries the action command "show_i", so a click reports
	 * its position.
	 */
	JButton[] txt_label=new JButton[16];
	/**
	 * HTML label text for each grid position. tile holds, for the same position, the index (0 to
	 * 7) of the entry it came from, and two positions match only when their tile values are equal.
	 */
	String[] reveal=new String[16];
	String loaded_file,full_filename;
	boolean saved=true;
	/**
	 * Grid positions of the first and second pick of the current turn; -1 means no pick yet.
	 */
	int[] pair=new int[2];
	/**
	 * Tiles that are matched, or uncovered by Show All; clicks on them are ignored.
	 */
	boolean[] correct=new boolean[16];
	/**
	 * None of these entries contains '#', so each word pairs with a copy of itself.
	 */
	String[] default_txt={"Mercury","Venus","Earth","Mars","Jupiter","Neptune","Uranus","Saturn","Pluto"};
	ArrayList<String> loaded_txt=new ArrayList<String>();
	String[] word=new String[8];
	String[] answer=new String[8];
	int[] tile=new int[16];
	JLabel info_label;
	/**
	 * Counts comparisons, not matches: check_pair adds one for every second pick.
	 */
	int pairs=0;

	public Match(){
		super(prog_name);
		setSize(640,480);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(true);
		match_gui();
		for (String element:default_txt){
			loaded_txt.add(element);
		}
		import_words();
	}

	/**
	 * Makes 50 random swaps, applying each one to reveal and tile alike so every position keeps
	 * its own pair index. When a equals b the swap changes nothing.
	 */
	public void jumble() {
		for (int i=0; i<50; i++){
			int a=(int) Math.floor(Math.random() * (reveal.length));
			int b=(int) Math.floor(Math.random() * (reveal.length));
			String temp=reveal[a];
			reveal[a]=reveal[b];
			reveal[b]=temp;
			int tt=tile[a];
			tile[a]=tile[b];
			tile[b]=tt;
		}
	}

	/**
	 * Same 50-swap shuffle over the word list. On an empty list both indexes are 0, and get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public void jumble_loaded() {
		for (int i=0; i<50; i++){
			int a=(int) Math.floor(Math.random() * (loaded_txt.size()));
			int b=(int) Math.floor(Math.random() * (loaded_txt.size()));
			String temp=loaded_txt.get(a);
			loaded_txt.set(a,loaded_txt.get(b));
			loaded_txt.set(b,temp);
		}
	}
	//
	// Draw the IHM
	//
	public void match_gui(){
		//
		// The menu
		JMenuItem[] mi=new JMenuItem[15];
		// index also advances for File-menu separators, so those slots stay null: File uses slots
		// 0 to 9, Create 10 and 11, and Help 12, out of 15.
		JMenuBar menubar=new JMenuBar();
		int index=0;
		//
		// File Menu
		JMenu fileMenu=new JMenu("File");
		//Create the menu items
		String[] file_item={"Open...","Save","Save As...","","Export As CSV","Export As HTML","","Reset Game","","Exit"};
		for (String element:file_item){
			if (element.equals("")) {
				fileMenu.addSeparator();
			} else {
				mi[index]=new JMenuItem(element);
				mi[index].addActionListener(this);
				mi[index].setActionCommand(element);
				if (element.equals("Open...")) {mi[index].setMnemonic(KeyEvent.VK_O);mi[index].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));}
				if (element.equals("Save")) {mi[index].setMnemonic(KeyEvent.VK_S);mi[index].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));}
				if (element.equals("Save As...")) {mi[index].setMnemonic(KeyEvent.VK_A);}
				if (element.equals("Exit")) {mi[index].setMnemonic(KeyEvent.VK_X);mi[index].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,ActionEvent.ALT_MASK));}
				fileMenu.add(mi[index]);
			}
			index++;
		}
		//
		// Create menu
		JMenu editMenu=new JMenu("Create");
		//Create the menu items
		String[] edit_item={"Editor","Show All"};
		for (String element:edit_item){
			mi[index]=new JMenuItem(element);
			mi[index].addActionListener(this);
			mi[index].setActionCommand(element);
			editMenu.add(mi[index]);
			index++;
		}
		//
		// Help menu
		JMenu helpMenu=new JMenu("Help");
		//Create the menu items
		String[] help_item={"About"};
		for (String element:help_item){
			mi[index]=new JMenuItem(element);
			mi[index].addActionListener(this);
			mi[index].setActionCommand(element);
			if (element.equals("About")) {mi[index].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));}
			helpMenu.add(mi[index]);
			index++;
		}
		// Focus is turned off so clicking this button doesn't take focus from the grid. If loading
		// the GIF throws for any reason, the button shows the pound sign as its text instead.
		JButton b=new JButton();
		b.setBorderPainted(false);
		b.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
		String cmd="pound";
		b.setToolTipText("Save money shopping online with TopCashback!");
		String alt="\u00a3";
		b.setFocusable (false);
		b.addActionListener(this);
		b.setActionCommand(cmd);
		try {
			BufferedImage img= ImageIO.read(getClass().getResource("gifs/"+ cmd +".gif"));
			b.setIcon(new ImageIcon(img));
		} catch (Exception e){
			b.setText(alt);
		}

		menubar.add(fileMenu);
		menubar.add(editMenu);
		menubar.add(helpMenu);
		// The glue takes up the spare width, which pushes the button to the right end of the menu
		// bar.
		menubar.add(Box.createHorizontalGlue());
		menubar.add(b);
		setJMenuBar(menubar);

		//
		// The grid screen
		GridLayout gridlayout = new GridLayout(4,4);
		JPanel grid=new JPanel();
		grid.setLayout(gridlayout);
		// set background color of window
		setBackground(Color.cyan);
		// the text
		for (int i=0; i<txt_label.length; i++){
			txt_label[i]=new JButton();
			txt_label[i].setOpaque(true);
			txt_label[i].setBackground(Color.white);
			txt_label[i].setFont(myfont);
			txt_label[i].setText("?");
			txt_label[i].setBorderPainted(true);
			txt_label[i].addActionListener(this);
			txt_label[i].setActionCommand("show_"+i);
			grid.add(txt_label[i]);
		}
		//
		// The info screen
		FlowLayout flowlayout = new FlowLayout(FlowLayout.LEADING);
		JPanel flow=new JPanel();
		flow.setLayout(flowlayout);
		info_label=new JLabel("Started...                  ");
		info_label.setFont(infofont);
		flow.add(info_label);
		//
		JPanel panel=new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(grid,BorderLayout.CENTER);
		panel.add(flow,BorderLayout.PAGE_END);
		add(panel);
		update_title();
		setLocationRelativeTo(null);
		addWindowListener(this);
		// activate the window
		setVisible(true);
	}

	/**
	 * Unsaved changes add a leading "*". With a file loaded the title reads "*words.txt - Match
	 * Maker"; otherwise it shows the program name and version.
	 */
	public void update_title(){
		String prefix="";
		if (!saved) prefix="*";
		if (loaded_file!=null){
			setTitle(prefix+loaded_file+" - "+prog_name);
		} else 	setTitle(prefix+prog_name+" "+prog_version);
	}

	public static void openWebpage(String url) {
		try {
			Desktop.getDesktop().browse(new URL(url).toURI());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A command such as "show_5" splits into action "show" and actioni 5. Menu commands contain no
	 * "_", so for them actioni stays -1.
	 */
	public void actionPerformed(ActionEvent ev){
		String action=ev.getActionCommand();
		String param="";
		int actioni=-1;
		// test to see if action is separated with "_"
		// this allows for number parameters to be passed to an action
		if (action.contains("_")){
			String[] result=action.split("_");
			action=result[0];
			actioni=Integer.parseInt(result[1]);
		}

		switch (action){
			case "home": openWebpage(prog_url); break;
			case "coin": openWebpage("http://cointiply.com/r/REFERRAL_ID"); break;
			case "pound": openWebpage("https://www.topcashback.co.uk/ref/REFERRAL_ID"); break;
			case "test": openWebpage("https://www.testerup.com/start/?promotion=&cid=CAMPAIGN_ID"); break;

			case "Editor":
				// opens the list editor
				Editor edit=new Editor(this);
				// The Editor's fields are read after its constructor returns. Only when refresh is
				// set does the game take over its file name and saved flag and deal a new grid.
				if (edit.refresh){
					if (edit.loaded_file!=null){
						// a file has been loaded
						loaded_file=edit.loaded_file;
						full_filename=edit.full_filename;
					}
					saved=edit.saved;
					update_title();
					import_words();
				}
				break;
			case "About":
				new Intro();
				break;
			case "Show All":
				show_all();
				break;
			// First pick: the tile shows yellow. Second pick of a different tile: both stay shown,
			// green on a match or light red otherwise. Any later click, or a repeat click on the
			// first tile, goes to the else branch: unmatched tiles are covered again and the
			// clicked tile becomes the new first pick. For example, clicking 3, then 9 (a miss),
			// then 12 covers 3 and 9 and selects 12.
			case "show":
				if (correct[actioni]) break;
				txt_label[actioni].setText(reveal[actioni]);
				// A click on a matched tile never reaches this point, because of the check on
				// correct above.
				if (pair[0]==-1) {
					pair[0]=actioni;
					txt_label[actioni].setBackground(Color.yellow);
					break;
				}
				if ((pair[1]==-1)&&(!(pair[0]==actioni))){
					pair[1]=actioni;
					if (check_pair(tile[pair[0]],tile[pair[1]])) {
						txt_label[pair[0]].setBackground(Color.green);
						txt_label[pair[1]].setBackground(Color.green);
						correct[pair[0]]=true;
						correct[pair[1]]=true;
						if (completed()) {
							// Display a message
							JOptionPane.showMessageDialog(null,
									"You have completed this grid!\n"+"Well Done!","Well Done",JOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						Color color=new Color(255,96,96);

						txt_label[pair[0]].setBackground(color);
						txt_label[pair[1]].setBackground(color);
					}
					break;
				} else {
					for (int i=0;i<txt_label.length;i++){
						if (!correct[i]) {
							txt_label[i].setBackground(Color.white);
							txt_label[i].setText("?");
						}
					}
					pair[0]=actioni;
					txt_label[actioni].setText(reveal[actioni]);
					txt_label[actioni].setBackground(Color.yellow);
					pair[1]=-1;
				}
				break;
			case "Reset Game":
				import_words();
				break;

			case "Open...":
				boolean proceed=true;
				if (!saved){
					// The prompt appears only when the list has unsaved changes; a saved list
					// opens the file dialog directly.
					int decision = JOptionPane.showConfirmDialog (this, "Changes will be lost! Do you really want to continue?", "Exit Confirmation : ", JOptionPane.YES_NO_OPTION);
					// With YES_NO_OPTION, 0 is "Yes". "No", or closing the dialog (-1), keeps the list.
					if (decision!=0) proceed=false;
				}
				if (proceed){
					FileDialog fd = new FileDialog(this, "Open File", FileDialog.LOAD);
					fd.setFile("*.txt");
					fd.setVisible(true);
					if(fd.getFile() != null){
						try {
							// The chosen directory and file name are joined to form the full path.
							// The FileDialog returns a null file name when cancelled, which the
							// check above screens out.
							BufferedReader reader = new BufferedReader(new FileReader(fd.getDirectory() + fd.getFile()));
							String line;
							// The file is read into a list of its own first. Lines are trimmed and blank
							// ones dropped, so a saved file reads back as the same entries.
							ArrayList<String> read_txt=new ArrayList<String>();
							while ((line = reader.readLine()) != null){
								line=line.trim();
								if (line.length()>0) read_txt.add(line);
							}
							reader.close();
							// import_words needs 8 entries: a shorter file keeps the list and its name
							if (read_txt.size()<word.length){
								JOptionPane.showMessageDialog(this,"A list needs at least 8 entries.","Open File",JOptionPane.WARNING_MESSAGE);
								// This break leaves the switch, skipping the code below that would
								// take over the file.
								break;
							}
							loaded_file=fd.getFile();
							full_filename=fd.getDirectory() + fd.getFile();
							loaded_txt.clear();
							loaded_txt.addAll(read_txt);
							saved=true;
							update_title();
							import_words();
						} catch (IOException e) {
							System.out.println("Problem loading file!");
						}

					}
				}
				break;

			case "Save":
				// Writes straight to the last known file; with no file yet, it asks for one first.
				if (full_filename!=null){
					save(full_filename);
				} else {
					save_as();
				}
				break;
			case "Save As...":
				save_as();
				break;

			case "Export As CSV":
				export_csv();
				break;
			case "Export As HTML":
				export_html();
				break;

			case "Exit":
				if (!saved) {
					int decision = JOptionPane.showConfirmDialog (this, "Changes will be lost! Do you really want to exit?", "Exit Confirmation : ", JOptionPane.YES_NO_OPTION);
					if (decision==0) {
						setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
						dispose();
					} else if (decision==1) {
						setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
					}
				} else {
					dispose();
				}
				break;
		}
	}

	// asks for a file name, then saves the word list, which then belongs to that file
	void save_as(){
		FileDialog fd = new FileDialog(this, "Save As", FileDialog.SAVE);
		fd.setFile("*.txt");
		fd.setVisible(true);
		if(fd.getFile()!=null){
			if (save(fd.getDirectory()+fd.getFile())){
				loaded_file=fd.getFile();
				full_filename=fd.getDirectory()+fd.getFile();
				update_title();
			}
		}
	}

	// saves the loaded word list to file
	boolean save(String filename){
		try {
			FileWriter myWriter = new FileWriter(filename);
			for (int i=0;i<loaded_txt.size();i++){
				myWriter.write(loaded_txt.get(i)+"\n");
			}
			myWriter.close();
			saved=true;
			update_title();
			return true;
		} catch (IOException e) {
			System.out.println("An error occurred doing a SAVE");
			return false;
		}
	}

	/**
	 * Builds a new game from the first 8 entries of the shuffled list, so loaded_txt must hold at
	 * least 8 entries. A line "word#answer" splits into its two halves, which may be empty. A line
	 * without '#' pairs with itself.
	 */
	void import_words(){
		jumble_loaded();
		int i=0;
		for (i=0;i<word.length;i++){
			String line=loaded_txt.get(i);
			if (line.contains("#")){
				// The limit of -1 keeps trailing empty strings: "Mars#" gives "Mars" and "".
				// "a#b#c" gives three parts, and only the first two are used.
				String[] info=line.split("#",-1);
				word[i]=info[0];
				answer[i]=info[1];
			} else {
				word[i]=line;
				answer[i]=line;
			}
		}
		// Entry i fills positions 2i and 2i+1, both with tile value i. For example, entry 3 takes
		// positions 6 and 7, before jumble scatters them.
		int t=0;
		for (i=0;i<word.length;i++){
			reveal[t]=word[i];
			tile[t]=i;
			t++;
			reveal[t]=answer[i];
			tile[t]=i;
			t++;
		}
		t=0;
		for (String str:reveal){
			// The patterns match a literal backslash followed by n or h. "\n" becomes an HTML line
			// break and "\h" becomes '#', since a bare '#' would split the entry. The loop
			// variable is only a copy, so the result is written back through t.
			str=str.replaceAll("\\\\n","<br>");
			str=str.replaceAll("\\\\h","#");
			reveal[t]="<html><center><font color='black'>"+str+"</font></center></html>";
			t++;
		}
		// reset_grid comes after the shuffle so every tile starts covered and no earlier match or
		// pick carries over.
		jumble();
		reset_grid();
	}

	void reset_grid(){
		pair[0]=-1;
		pair[1]=-1;
		for (int i=0;i<txt_label.length;i++){
			txt_label[i].setBackground(Color.white);
			txt_label[i].setText("?");
			txt_label[i].setEnabled(true);
		}
		Arrays.fill(correct, false);
		pairs=0;
		info_label.setText("Pairs: "+pairs);
	}

	/**
	 * True only when all 16 tiles are marked correct.
	 */
	boolean completed(){
		for (boolean pair : correct) {
			if (!pair) return false;
		}
		return true;
	}

	/**
	 * Marking every tile correct makes further clicks do nothing until the game is reset. Cyan
	 * sets these tiles apart from green matches. completed is not called here, so no
	 * congratulation appears.
	 */
	void show_all(){
		for (int i=0;i<txt_label.length;i++){
			correct[i]=true;
			txt_label[i].setBackground(Color.cyan);
			txt_label[i].setText(reveal[i]);
		}
	}

	/**
	 * a and b are pair indices taken from tile, not grid positions.
	 */
	boolean check_pair(int a, int b){
		pairs++;
		info_label.setText("Pairs: "+pairs);
		if (a==b) return true;
		return false;
	}

	public static void main(String[] args){
		new Match();
	}

	//
	// Export the current word list as csv
	//
	public void export_csv(){
		FileDialog fd = new FileDialog(this, "Export as CSV", FileDialog.SAVE);
		fd.setFile("*.csv");
		fd.setVisible(true);
		if(fd.getFile()!=null){
			String filename=fd.getDirectory()+fd.getFile();
			try {
				FileWriter myWriter = new FileWriter(filename);
				for (String w:loaded_txt){
					String[] ans=new String[2];
					if (w.contains("#")) {
						ans=w.split("#",-1);
					}else{
						ans[0]=w;
						ans[1]=w;
					}
					// In exports a literal "\n" becomes a space, not a line break. Each pair is
					// written as one quoted CSV row, with quotes doubled.
					String word=ans[0];
					word=word.replaceAll("\\\\n"," ");
					word=word.replaceAll("\\\\h","#");
					word=word.replaceAll("\"","\"\"");
					String answer=ans[1];
					answer=answer.replaceAll("\\\\n"," ");
					answer=answer.replaceAll("\\\\h","#");
					answer=answer.replaceAll("\"","\"\"");
					myWriter.write("\""+word+"\",\""+answer+"\"\n");
				}
				myWriter.close();
			} catch (IOException e) {
				System.out.println("An error occurred doing an EXPORT (csv)");
			}
		}
	}

	//
	// Export the current word list as html
	//
	public void export_html(){
		FileDialog fd = new FileDialog(this, "Export as HTML", FileDialog.SAVE);
		fd.setFile("*.html");
		fd.setVisible(true);
		if(fd.getFile()!=null){
			String filename=fd.getDirectory()+fd.getFile();
			try {
				FileWriter myWriter = new FileWriter(filename);
				myWriter.write("<!DOCTYPE html>\n");
				myWriter.write("<html>\n");
				myWriter.write("<head>\n");
				myWriter.write("<meta charset=\"utf-8\">\n");
				myWriter.write("<style>\n");
				myWriter.write("p,h1 {text-align:center;}\n");
				myWriter.write("p{font-size: 20px;}\n");
				myWriter.write(".grid{width:100%;border-spacing: 20px;}\n");
				myWriter.write(".grid td{width:50%;text-align:center;font-size: 20px;border: 1px solid black;}\n");
				myWriter.write(".grid tr{height:200px}\n");
				myWriter.write(".credit{color:gray;font-style: italic;}\n");
				myWriter.write("</style>\n");
				myWriter.write("</head>\n");
				myWriter.write("<body>\n");

				int count=0;
				for (String w:loaded_txt){
					String[] ans=new String[2];
					if (w.contains("#")) {
						ans=w.split("#",-1);
					}else{
						ans[0]=w;
						ans[1]=w;
					}
					String word=ans[0];
					word=word.replaceAll("\\\\n"," ");
					word=word.replaceAll("\\\\h","#");
					String answer=ans[1];
					answer=answer.replaceAll("\\\\n"," ");
					answer=answer.replaceAll("\\\\h","#");
					myWriter.write("<table class=\"grid\">\n");
					myWriter.write("<tr>\n");
					myWriter.write("<td>"+word+"</td>\n");
					myWriter.write("<td>"+answer+"</td></tr>\n");
					myWriter.write("</table>\n");
					// Add a new page (every 4)
					count++;
					if (count>3) {
						count=0;
						myWriter.write("<p style=\"page-break-after:always;\"></p>\n");
					}
				}
				myWriter.write("<p class=\"credit\">\n");
				myWriter.write("This page was created using the Match Maker application\n");
				myWriter.write("which can be found at <a href=\"http://matchmaker.example\">http://matchmaker.example</a>\n");
				myWriter.write("</p>\n");
				myWriter.close();
			} catch (IOException e) {
				System.out.println("An error occurred doing an EXPORT (csv)");
			}
		}
	}

	//
	// Window listeners
	//
	public void windowClosed (WindowEvent e){}

	/**
	 * This runs before the frame's default close operation, so changing that operation here
	 * decides whether the window closes. 0 is "Yes"; "No", or closing the prompt, keeps the window.
	 * Once all is saved, the close button exits again.
	 */
	public void windowClosing (WindowEvent e){
		if (!saved) {
			int decision = JOptionPane.showConfirmDialog (this, "Changes will be lost! Do you really want to exit?", "Exit Confirmation : ", JOptionPane.YES_NO_OPTION);
			if (decision==0) {
				setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
			} else {
				setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
			}
		} else setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Empty handlers required by WindowListener; only windowClosing acts.
	 */
	public void windowDeactivated (WindowEvent e){}
	public void windowActivated (WindowEvent e){}
	public void windowDeiconified (WindowEvent e){}
	public void windowIconified (WindowEvent e){}
	public void windowOpened (WindowEvent e){}
}
