/*
 * Shows a fixed-size welcome dialog with usage tips, a button that opens the program's home page
 * and, if its image loads from the classpath, an image button that opens an advertising link. The
 * constructor builds the layout and then blocks in setVisible, because the dialog is
 * application-modal. Only after the user closes it does the constructor dispose the invisible
 * Frame it created as the dialog's owner. Button clicks come back to actionPerformed, which maps
 * each action command to a URL and passes it to openWebpage.
 */
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class Intro extends JDialog implements ActionListener {
	Font infofont=new Font("Verdana", Font.PLAIN, 12);
	Font myfont=new Font("Verdana", Font.PLAIN, 16);
	String[] pics={"topcashback.png"};
	/**
	 * Read at index adnum when the image button is clicked; the only entry is at index 0, the
	 * value adnum holds.
	 */
	String [] url={"https://www.topcashback.co.uk/ref/REFERRAL_ID"};
	final int adnum=0;

	public Intro(){
		super(new Frame(),"Welcome to "+Match.prog_name+" "+Match.prog_version);
		//Sets the modal type. This effects which other Windows appear "above" the dialog. Dialogs may be modal, modeless, document-modal , or application-modal
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content,BoxLayout.PAGE_AXIS));
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10,10,10,10));
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		JLabel info=new JLabel("<html><b>How To Use</b><br>* Create > Editor allows you to make your own lists.<br>* You can have more than 8 items in a list.<br><br><b>Tip</b><br>A word pair are two different words that pair up:<br>E.g. Mars and Red Planet, Pluto and Mickey's Dog.<br><br></html>");
		info.setFont(myfont);
		panel.add(info);
		info=new JLabel("<html><b>Home Page</b><br>Click the button below to find updates and more applications!</html>");
		info.setFont(myfont);
		panel.add(info);
		JButton b=new JButton("Visit https://matchmaker.example");
		b.addActionListener(this);
		b.setActionCommand("home");
		panel.add(b);
		String str="<html><br><b>Support This Application</b>";
		str+="<br>Save money shopping online with the UK's";
		str+="<br>leading cashback website!";
		str+="<br>Click the button below to find out more!";
		str+="</html>";
		info=new JLabel(str);
		info.setFont(myfont);
		panel.add(info);
		try {
			// getResource resolves the path relative to this class. A missing file gives a null
			// URL, which makes ImageIO.read throw. The catch prints the error and the dialog opens
			// without the image button.
			BufferedImage img= ImageIO.read(getClass().getResource("ads/"+ pics[0]));
			if (img!=null){
				JButton bpic= new JButton();
				bpic.setIcon(new ImageIcon(img));
				bpic.setBorderPainted(false);
				bpic.addActionListener(this);
				bpic.setActionCommand("playasia");
				panel.add(bpic);
			}
		} catch (Exception e){
			System.out.println(e);
		}
		content.setLayout(new BorderLayout());
		content.add(panel,BorderLayout.CENTER);
		add(content);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		// the dialog is closed: the hidden owner goes with it
		getOwner().dispose();
	}

	/**
	 * Any failure is printed and the dialog stays open. This covers a malformed URL, and a
	 * platform where Desktop browsing is unsupported and getDesktop or browse throws.
	 */
	public static void openWebpage(String url) {
		try {
			Desktop.getDesktop().browse(new URL(url).toURI());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e){
		switch (e.getActionCommand()){
			case "home": openWebpage(Match.prog_url); break;
			case "playasia": openWebpage(url[adnum]); break;
			default:break;
		}
	}
}
