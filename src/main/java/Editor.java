/*
 * A modal editing dialog for the list Match plays from. The constructor fills a text area from
 * match.loaded_txt and then blocks in setVisible until the dialog is disposed. "Open..." replaces
 * the text with a file's trimmed, non-blank lines and records its name. "OK" filters the text the
 * same way, refuses a list shorter than match.word, and otherwise writes the entries into
 * match.loaded_txt. "Cancel" only disposes.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The list editor of Create > Editor. A modal dialog: the constructor returns when the user is
 * done, and Match then reads refresh, loaded_file, full_filename and saved.
 */
public class Editor extends JDialog implements ActionListener {
	Font myfont=new Font("Verdana", Font.PLAIN, 16);
	Font infofont=new Font("Verdana", Font.PLAIN, 12);
	Match match;
	JTextArea text_area;
	String start_text;
	boolean refresh=false;
	boolean saved;
	String loaded_file,full_filename;

	public Editor(Match match){
		super(match,"Editor - "+Match.prog_name,Dialog.ModalityType.APPLICATION_MODAL);
		this.match=match;
		// Only this copy changes: Open sets it true, and OK sets it false when the entries differ
		// from start_text.
		saved=match.saved;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// the list as stored, one entry a line
		start_text=String.join("\n",match.loaded_txt);
		text_area=new JTextArea(start_text,16,40);
		text_area.setFont(myfont);
		JLabel hint=new JLabel("One entry a line: word#answer (\\n for a new line, \\h for #)");
		hint.setFont(infofont);
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.TRAILING));
		for (String element:new String[]{"Open...","OK","Cancel"}){
			JButton b=new JButton(element);
			b.addActionListener(this);
			// Each button's command equals its label, so the switch in actionPerformed matches on
			// these strings.
			b.setActionCommand(element);
			buttons.add(b);
		}
		add(hint,BorderLayout.PAGE_START);
		add(new JScrollPane(text_area),BorderLayout.CENTER);
		add(buttons,BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(match);
		// Modal, so this call returns only after dispose; every setup step has to come before it.
		setVisible(true);
	}

	// trimmed lines, blank ones dropped
	ArrayList<String> entries(String text){
		// For example, "  a \n\n b" gives [a, b], and an empty or all-blank text gives an empty
		// list.
		ArrayList<String> list=new ArrayList<String>();
		for (String line:text.split("\n")){
			line=line.trim();
			if (line.length()>0) list.add(line);
		}
		return list;
	}

	public void actionPerformed(ActionEvent ev){
		switch (ev.getActionCommand()){
			case "Open...":
				FileDialog fd = new FileDialog(this, "Open File", FileDialog.LOAD);
				fd.setFile("*.txt");
				fd.setVisible(true);
				// getFile is null when the user cancels the file dialog.
				if (fd.getFile()!=null){
					try {
						String text=new String(Files.readAllBytes(Paths.get(fd.getDirectory()+fd.getFile())));
						// the file as it is on disk becomes the unchanged text
						start_text=String.join("\n",entries(text));
						text_area.setText(start_text);
						loaded_file=fd.getFile();
						full_filename=fd.getDirectory()+fd.getFile();
						// The area now holds exactly the file's entries, so there is nothing
						// unsaved.
						saved=true;
					} catch (IOException e) {
						// On failure the text, start_text and file fields keep their earlier
						// values.
						System.out.println("Problem loading file!");
					}
				}
				break;
			case "OK":
				ArrayList<String> list=entries(text_area.getText());
				// import_words needs 8 entries
				if (list.size()<match.word.length){
					JOptionPane.showMessageDialog(this,"A list needs at least 8 entries.","Editor",JOptionPane.WARNING_MESSAGE);
					break;
				}
				// Added blank lines or spaces around entries vanish in entries(), so they leave
				// saved as it was.
				if (!String.join("\n",list).equals(start_text)) saved=false;
				// The list is cleared and refilled in place, so Match's own list object is
				// changed.
				match.loaded_txt.clear();
				match.loaded_txt.addAll(list);
				// Only this path sets refresh, so Cancel and closing the window leave it false.
				refresh=true;
				dispose();
				break;
			case "Cancel":
				dispose();
				break;
		}
	}
}
