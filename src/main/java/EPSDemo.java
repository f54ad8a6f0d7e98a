/*
 * The main window of the ladder editor: it builds the menus, opens and saves ladder files, and
 * passes each editor command to doc, the active editor frame. Menu items made through item run
 * their Action only while doc is set, so each command acts on that frame. openFile reads the
 * object stream that saveCurrent writes, checks its header, and builds a frame from the rungs and
 * the device table. save and saveAs share the files table, and save falls back to saveAs for a
 * frame with no path yet. The constructor shows the window and opens one blank frame.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The main window: a desktop of editor frames, one "Untitled" frame at start, the menus that act
 * on the active frame (doc), and a progress bar for saving.
 */
public class EPSDemo extends JFrame
{
	public EPSEditorFrame doc;			// the active frame

	protected JDesktopPane desktop;
	protected JProgressBar bar;
	protected Hashtable files = new Hashtable();	// frame -> the path it was saved to
	private JRadioButtonMenuItem plcItems[] = new JRadioButtonMenuItem[4];

	/**
	 * Adds an editor frame to the desktop and makes it the active one.
	 */
	public EPSEditorFrame addFrame(EPSEditorFrame frame)
	{
		desktop.add(frame);
		// Counts the frames already on the desktop, this one included, and offsets the new frame
		// 20 px right and down per frame; the first lands at 0,0 and the third at 40,40.
		frame.setLocation(20 * (desktop.getAllFrames().length - 1),
						  20 * (desktop.getAllFrames().length - 1));
		frame.setSize(760, 360);
		frame.setVisible(true);
		doc = frame;
		try
		{
			// A vetoed selection leaves the frame unselected, but doc already points to it.
			frame.setSelected(true);
		}
		catch (PropertyVetoException e) { }
		return frame;
	}

	public EPSEditorFrame newFrame()
	{
		return addFrame(new EPSEditorFrame(this));
	}

	/**
	 * Opens a file in the layout saveCurrent writes: Integer 1, Integer PLC type, the RungDefs,
	 * then the device table. Anything else shows an error and opens nothing.
	 */
	public EPSEditorFrame openFile(File f)
	{
		Vector rll = new Vector();
		int type;
		Object o = null;
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
			o = in.readObject();
			// A first object other than Integer 1 is thrown as ClassCastException, so the one
			// catch below reports it like any other unreadable file.
			if (!(o instanceof Integer) || ((Integer) o).intValue() != 1)
				throw new ClassCastException();
			type = ((Integer) in.readObject()).intValue();
			try
			{
				// Reads RungDefs until the first object of another kind. That object stays in o as
				// the head of the device table and is passed to loadTable with the rest of the
				// stream.
				for (o = in.readObject(); o instanceof RungDef; o = in.readObject())
					rll.addElement(o);
			}
			catch (EOFException e)
			{
				// The file ended right after the rungs; clearing o skips loadTable.
				o = null;		// no device table
			}
			// A file with no rungs is rejected as well, since a ladder always holds at least one
			// rung.
			if (rll.size() == 0)
				throw new ClassCastException();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, f.getName() + " is not an EPS file.",
										  "Open", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		EPSEditorFrame frame = new EPSEditorFrame(this);
		frame.ladder.setRLL(rll);
		frame.setPLCType(type);
		// loadTable reads the rest of the open stream, so in is closed only after this.
		if (o != null) frame.ladder.deviceTable.loadTable(in, o);
		// Runs after loadTable so the nicknames come from the table just read.
		frame.ladder.refreshDeviceInfo();
		frame.setTitle(f.getName());
		try
		{
			in.close();
		}
		catch (Exception e) { }
		// Recording the path lets a later Save write back to it without asking.
		files.put(frame, f.getPath());
		return addFrame(frame);
	}

	public void saveAs()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Save As");
		ExtensionFileFilter epsFilter = new ExtensionFileFilter("EPS","EPS for JAVA(tm)");
		chooser.addChoosableFileFilter(epsFilter);
		chooser.setFileFilter(epsFilter);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File f = chooser.getSelectedFile();
		// accept ignores case, so "pump.eps" is kept as typed and "pump" becomes "pump.EPS".
		if (!epsFilter.accept(f)) f = new File(f.getPath() + ".EPS");
		// The path is stored before save runs, so save finds it and does not ask again.
		files.put(doc, f.getPath());
		save();
	}

	public void save()
	{
		String path = (String) files.get(doc);
		// A frame never saved or opened has no path, so Save turns into Save As. If the chooser is
		// cancelled, no path is stored and nothing is written.
		if (path == null)
		{
			saveAs();
			return;
		}
		// The title changes only when saveCurrent reports success.
		if (doc.saveCurrent(path, bar))
			doc.setTitle(new File(path).getName());
	}

	public void convert()
	{
		ConvertRLL c = new ConvertRLL(this);
		if (c.openFiles()) c.startConversion();
	}

	public void print()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		// The ladder itself is the Printable, so EPSLadder.print lays out the pages.
		job.setPrintable(doc.ladder);
		if (!job.printDialog()) return;
		try
		{
			job.print();
		}
		catch (PrinterException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void showHelp()
	{
		HelpFrame help = new HelpFrame();
		help.setTitle("EPS Help");
		help.setSize(600, 450);
		help.setVisible(true);
	}

	/**
	 * Opens the selected element's rung comment in InputComments and keeps the text on check.
	 */
	public void editComment()
	{
		EPSRung rung = doc.ladder.getSelectedRung();
		InputComments iC = new InputComments(rung.getComments());
		iC.setLocationRelativeTo(this);
		iC.setVisible(true);
		// Unless getCloseType is true, the rung keeps its old comment.
		if (iC.getCloseType()) rung.setComments(iC.getText());
	}

	/**
	 * Shows the device table and then refreshes every nickname from it.
	 */
	public void editDeviceTable()
	{
		doc.ladder.deviceTable.setLocationRelativeTo(this);
		doc.ladder.deviceTable.setVisible(true);
		// Re-reads every nickname and resizes each contact, so the ladder shows the table's edits.
		doc.ladder.refreshDeviceInfo();
	}

	/**
	 * A menu command on an editor frame; item passes it the active frame.
	 */
	private interface Action
	{
		void run(EPSEditorFrame f);
	}

	private JMenuItem item(JMenu menu, JMenuItem mi, final Action a)
	{
		mi.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// With no active frame the command is ignored, so no Action needs its own null
				// check.
				if (doc != null) a.run(doc);
			}
		});
		menu.add(mi);
		return mi;
	}

	private JMenuItem item(JMenu menu, String name, Action a)
	{
		return item(menu, new JMenuItem(name), a);
	}

	/**
	 * An Edit item that gives the selected element the type, through EPSRung.setContactType.
	 */
	private void typeItem(JMenu menu, String name, final int type)
	{
		item(menu, name, new Action()
		{
			public void run(EPSEditorFrame f)
			{
				f.ladder.getSelectedRung().setContactType(type, f.ladder.selectedDevice);
			}
		});
	}

	private void plcItem(JMenu menu, ButtonGroup group, String name, final int type)
	{
		// plcItems is indexed by the PLC type constant. The menu listener uses the same index to
		// tick the active frame's type.
		plcItems[type] = (JRadioButtonMenuItem) item(menu, new JRadioButtonMenuItem(name), new Action()
		{
			public void run(EPSEditorFrame f)
			{
				f.setPLCType(type);
			}
		});
		group.add(plcItems[type]);
	}

	private JMenuBar createMenus()
	{
		JMenuBar mb = new JMenuBar();

		JMenu file = new JMenu("File");
		item(file, "New", new Action() { public void run(EPSEditorFrame f) { newFrame(); } });
		item(file, "Open...", new Action() { public void run(EPSEditorFrame f)
		{
			File theFile = FileOperations.getOpenFile(EPSDemo.this);
			if (theFile != null) openFile(theFile);
		} });
		item(file, "Save", new Action() { public void run(EPSEditorFrame f) { save(); } });
		item(file, "Save As...", new Action() { public void run(EPSEditorFrame f) { saveAs(); } });
		item(file, "Convert DOS File...", new Action() { public void run(EPSEditorFrame f) { convert(); } });
		item(file, "Print...", new Action() { public void run(EPSEditorFrame f) { print(); } });
		file.addSeparator();
		// Exit bypasses item, so it works even when no frame is active.
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { System.exit(0); }
		});
		file.add(exit);
		mb.add(file);

		JMenu edit = new JMenu("Edit");
		typeItem(edit, "Normally Open Contact", EPSTypes.NO_CONTACT);
		typeItem(edit, "Normally Closed Contact", EPSTypes.NC_CONTACT);
		typeItem(edit, "Pulsed Contact", EPSTypes.PULSED_CONTACT);
		typeItem(edit, "Coil", EPSTypes.COIL);
		typeItem(edit, "String", EPSTypes.STRING_OUT);
		typeItem(edit, "Arithmetic", EPSTypes.ARITH_ENTRY);
		typeItem(edit, "Empty Contact", EPSTypes.EMPTY_CONTACT);
		typeItem(edit, "No Contact", EPSTypes.NO_CONTACT_RUNG);
		item(edit, "Delete Contact", new Action() { public void run(EPSEditorFrame f)
		{
			f.ladder.getSelectedRung().deleteContact(f.ladder.selectedDevice);
		} });
		edit.addSeparator();
		String brNames[] = { "Branch", "Continue", "Terminate", "None", "Continue Up", "Empty" };
		JMenu left = new JMenu("Left Branch");
		JMenu right = new JMenu("Right Branch");
		// The item at position i sets type BR_LEFT + i or BR_RIGHT + i, so brNames must stay in
		// the order of the branch type codes: Branch is base + 0 and Empty is base + 5.
		for (int i = 0; i < brNames.length; ++i)
		{
			typeItem(left, brNames[i], EPSTypes.BR_LEFT + i);
			typeItem(right, brNames[i], EPSTypes.BR_RIGHT + i);
		}
		edit.add(left);
		edit.add(right);
		item(edit, "Delete Left Branch", new Action() { public void run(EPSEditorFrame f)
		{
			f.ladder.getSelectedRung().deleteLeftBranch(f.ladder.selectedDevice);
		} });
		item(edit, "Delete Right Branch", new Action() { public void run(EPSEditorFrame f)
		{
			f.ladder.getSelectedRung().deleteRightBranch(f.ladder.selectedDevice);
		} });
		edit.addSeparator();
		item(edit, "Rung Comment...", new Action() { public void run(EPSEditorFrame f) { editComment(); } });
		item(edit, "Insert Rung Above", new Action() { public void run(EPSEditorFrame f)
		{
			f.ladder.insertRung(EPSTypes.PREV_RUNG);
		} });
		item(edit, "Insert Rung Below", new Action() { public void run(EPSEditorFrame f)
		{
			f.ladder.insertRung(EPSTypes.NEXT_RUNG);
		} });
		item(edit, "Delete Rung", new Action() { public void run(EPSEditorFrame f) { f.ladder.deleteRung(); } });
		edit.addSeparator();
		item(edit, "Device Table...", new Action() { public void run(EPSEditorFrame f) { editDeviceTable(); } });
		mb.add(edit);

		final JMenu plc = new JMenu("PLC");
		ButtonGroup group = new ButtonGroup();
		plcItem(plc, group, "IP3416", EPSTypes.IP3416);
		plcItem(plc, group, "IP1612", EPSTypes.IP1612);
		plcItem(plc, group, "IP99", EPSTypes.IP99);
		plc.addMenuListener(new MenuListener()
		{
			public void menuSelected(MenuEvent e)
			{
				// The radio group holds no frame state. Each time the menu opens, it ticks the
				// item for the active frame's PLC type; a type with no item leaves the ticks as
				// they are.
				if (doc != null && plcItems[doc.ladder.PLCType] != null)
					plcItems[doc.ladder.PLCType].setSelected(true);
			}
			public void menuDeselected(MenuEvent e) { }
			public void menuCanceled(MenuEvent e) { }
		});
		plc.addSeparator();
		item(plc, "Transmit", new Action() { public void run(EPSEditorFrame f) { f.xmitRLL(); } });
		item(plc, "Dump", new Action() { public void run(EPSEditorFrame f) { f.dumpRLL(); } });
		mb.add(plc);

		JMenu help = new JMenu("Help");
		item(help, "Contents", new Action() { public void run(EPSEditorFrame f) { showHelp(); } });
		mb.add(help);
		return mb;
	}

	public EPSDemo()
	{
		super("EPS Ladder Editor");
		// Closing the main window ends the program.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		desktop = new JDesktopPane();
		bar = new JProgressBar();
		getContentPane().add(desktop, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		setJMenuBar(createMenus());
		setSize(new Dimension(820, 480));
		setVisible(true);
		// Called after the window is shown, so the first frame opens on a visible desktop.
		newFrame();
	}

	public static void main(String args[])
	{
		// Builds the window on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new EPSDemo();
			}
		});
	}
}
