import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The ladder panel of an editor frame. The rungs are kept as a Vector of RungDefs, which the
 * compilers, saving and printing read, and each is shown as an EPSRung. A new ladder holds one
 * blank rung.
 */
public class EPSLadder extends JPanel implements Printable
{
	// Height of one rung's band on a printed page, in points.
	private static final int PRINT_BAND = 110;

	public int PLCType;
	public DeviceTable deviceTable;

	protected Vector RLL = new Vector();		// RungDefs
	protected Vector rungs = new Vector();		// EPSRungs, one per RungDef
	protected int selectedRung = 0;			// index into rungs
	protected int selectedDevice = 0;		// column, 0 .. MAXDEVICES
	// The rungs stack at the top at their own heights, however tall the view is.
	protected JPanel rungPanel = new JPanel();

	/**
	 * Pressing the mouse on a device selects its rung and column.
	 */
	private MouseAdapter selector = new MouseAdapter()
	{
		public void mousePressed(MouseEvent e)
		{
			EPSDevice dev = (EPSDevice) e.getSource();
			select(rungs.indexOf(dev.rung), dev.getDeviceNumber());
		}
	};

	public EPSRung getSelectedRung()
	{
		return (EPSRung) rungs.elementAt(selectedRung);
	}

	public void select(int rung, int device)
	{
		if(rung < 0) return;
		getSelectedRung().unSetFocus(selectedDevice);
		selectedRung = rung;
		selectedDevice = device;
		getSelectedRung().setFocus(selectedDevice);
	}

	/**
	 * Replaces the ladder's rungs with rll, as read from a file, and shows them.
	 */
	public void setRLL(Vector rll)
	{
		RLL = rll;
		rungs.removeAllElements();
		for(int i = 0; i < RLL.size(); ++i)
			rungs.addElement(makeRung((RungDef) RLL.elementAt(i)));
		selectedRung = 0;
		selectedDevice = 0;
		layoutRungs();
	}

	private EPSRung makeRung(RungDef r)
	{
		EPSRung rung = new EPSRung(r, this);
		for(int i = 0; i < EPSTypes.MAXDEVICES + 1; ++i)
			rung.devices[i].addMouseListener(selector);
		// The rung, its comment and its row start at the left edge, so a wider coil or comment
		// moves no column.
		rung.setAlignmentX(LEFT_ALIGNMENT);
		for(int i = 0; i < rung.getComponentCount(); ++i)
			((JComponent) rung.getComponent(i)).setAlignmentX(LEFT_ALIGNMENT);
		return rung;
	}

	private void layoutRungs()
	{
		rungPanel.removeAll();
		for(int i = 0; i < rungs.size(); ++i)
			rungPanel.add((EPSRung) rungs.elementAt(i));
		getSelectedRung().setFocus(selectedDevice);
		revalidate();
		repaint();
	}

	/**
	 * Numbers every rung from index on by its place, so the numbers stay 1..n.
	 */
	private void renumber(int index)
	{
		for(int i = index; i < rungs.size(); ++i)
			((EPSRung) rungs.elementAt(i)).setRungNumber(i + 1);
	}

	/**
	 * Inserts a blank rung above (PREV_RUNG) or below (NEXT_RUNG) the selected one and selects
	 * it.
	 */
	public void insertRung(int where)
	{
		int index = selectedRung;
		if(where == EPSTypes.NEXT_RUNG) index = index + 1;
		getSelectedRung().unSetFocus(selectedDevice);
		RungDef r = new RungDef(index + 1);
		RLL.insertElementAt(r, index);
		rungs.insertElementAt(makeRung(r), index);
		renumber(index + 1);
		selectedRung = index;
		layoutRungs();
	}

	/**
	 * Deletes the selected rung; the last rung stays.
	 */
	public void deleteRung()
	{
		if(RLL.size() <= 1) return;
		RLL.removeElementAt(selectedRung);
		rungs.removeElementAt(selectedRung);
		renumber(selectedRung);
		if(selectedRung >= rungs.size()) selectedRung = rungs.size() - 1;
		layoutRungs();
	}

	/**
	 * index counts rungs from 0; d is stored at its own column.
	 */
	public void setDeviceDef(int index, DeviceDef d)
	{
		((RungDef) RLL.elementAt(index)).getDeviceDef(d.deviceNum).setDeviceDef(d);
	}

	public void setLeftBranchOnDevice(int rungNumber, int device, int type)
	{
		setBranchOnDevice(rungNumber, device, type, true);
	}

	public void setRightBranchOnDevice(int rungNumber, int device, int type)
	{
		setBranchOnDevice(rungNumber, device, type, false);
	}

	public void deleteLeftBranchOnDevice(int rungNumber, int device)
	{
		setBranchOnDevice(rungNumber, device, EPSTypes.BR_LEFT_NONE, true);
	}

	public void deleteRightBranchOnDevice(int rungNumber, int device)
	{
		setBranchOnDevice(rungNumber, device, EPSTypes.BR_RIGHT_NONE, false);
	}

	/**
	 * Sets the branch on the device of rung rungNumber (from 1), then walks up the column as
	 * ConvertRLL.scanBranches does: each rung above takes TABLE[its type], where TABLE belongs
	 * to the type that was set. The walk passes slots that were or become BR_CONT_UP and ends
	 * after the first that is neither.
	 */
	private void setBranchOnDevice(int rungNumber, int device, int type, boolean left)
	{
		int base = left ? EPSTypes.BR_LEFT : EPSTypes.BR_RIGHT;
		int table[];
		switch(type & 0xF)
		{
			case EPSTypes.BR: table = EPSTypes.BR_TABLE; break;
			case EPSTypes.BR_CONT: table = EPSTypes.BR_CONT_TABLE; break;
			case EPSTypes.BR_TERM: table = EPSTypes.BR_TERM_TABLE; break;
			case EPSTypes.BR_NONE: table = EPSTypes.BR_NONE_TABLE; break;
			case EPSTypes.BR_CONT_UP: table = EPSTypes.BR_CONT_UP_TABLE; break;
			default: table = EPSTypes.BR_EMPTY_TABLE; break;
		}
		setBranchType((RungDef) RLL.elementAt(rungNumber - 1), device, type, left);
		repaintRung(rungNumber - 1);
		for(int i = rungNumber - 2; i >= 0; --i)
		{
			RungDef r = (RungDef) RLL.elementAt(i);
			DeviceDef d = r.getDeviceDef(device);
			int was = (left ? d.brLeftType : d.brRightType) & 0xF;
			int now = table[was];
			setBranchType(r, device, base + now, left);
			repaintRung(i);
			if(was != EPSTypes.BR_CONT_UP && now != EPSTypes.BR_CONT_UP) break;
		}
	}

	private void setBranchType(RungDef r, int device, int type, boolean left)
	{
		if(left) r.getDeviceDef(device).brLeftType = type;
		else r.getDeviceDef(device).brRightType = type;
	}

	private void repaintRung(int index)
	{
		if(index < rungs.size()) ((EPSRung) rungs.elementAt(index)).repaint();
	}

	public void setPLCType(int type)
	{
		PLCType = type;
		deviceTable.PLCType = type;
	}

	/**
	 * Sets each device's nickname from the device table and lays the ladder out again.
	 */
	public void refreshDeviceInfo()
	{
		for(int i = 0; i < rungs.size(); ++i)
		{
			EPSRung rung = (EPSRung) rungs.elementAt(i);
			for(int k = 0; k < EPSTypes.MAXDEVICES + 1; ++k)
			{
				DeviceDef d = rung.getRungDef().getDeviceDef(k);
				d.deviceInfo = deviceTable.getDeviceInfo(d.deviceType);
				rung.devices[k].cont.computeTotalDim();
			}
		}
		revalidate();
		repaint();
	}

	public void saveRll(ObjectOutputStream out, JProgressBar bar) throws IOException
	{
		bar.setMaximum(RLL.size());
		for(int i = 0; i < RLL.size(); ++i)
		{
			out.writeObject(RLL.elementAt(i));
			bar.setValue(i + 1);
		}
	}

	public void saveDeviceTable(ObjectOutputStream out, JProgressBar bar) throws IOException
	{
		deviceTable.saveTable(out, bar);
	}

	/**
	 * The object code of the ladder for its PLC type; null when the type has no compiler or the
	 * compiler could not follow a branch.
	 */
	public StringBuffer compile()
	{
		switch(PLCType)
		{
			case EPSTypes.IP3416: return IP3416Compile.generateOBJ(RLL);
			case EPSTypes.IP1612: return IP1612Compile.generateOBJ(RLL);
			case EPSTypes.IP99: return IP99Compile.generateOBJ(RLL);
		}
		return null;
	}

	/**
	 * The size of the object code, in 8-digit words for IP3416 and in bytes otherwise, or -1
	 * when there is none.
	 */
	public int countSteps()
	{
		return countSteps(compile());
	}

	private int countSteps(StringBuffer obj)
	{
		if(obj == null) return -1;
		return obj.length() / (PLCType == EPSTypes.IP3416 ? 8 : 2);
	}

	/**
	 * Writes the object code text to the serial port named by the eps.port property and tells
	 * the user how many steps went out, or why none did.
	 */
	public void xmitRLL()
	{
		String port = System.getProperty("eps.port", "/dev/ttyS0");
		String msg;
		StringBuffer obj = compile();
		if(PLCType != EPSTypes.IP3416 && PLCType != EPSTypes.IP1612 && PLCType != EPSTypes.IP99)
			msg = "This PLC type has no compiler; nothing was transmitted.";
		else if(obj == null)
			msg = "A branch could not be compiled; nothing was transmitted.";
		else
		{
			try
			{
				FileOutputStream out = new FileOutputStream(port);
				out.write(obj.toString().getBytes("US-ASCII"));
				out.close();
				msg = new StringBuffer().append(countSteps(obj)).append(" steps transmitted to ")
					.append(port).toString();
			}
			catch(IOException e)
			{
				msg = new StringBuffer("Cannot open ").append(port).append(": ")
					.append(e.getMessage()).toString();
			}
		}
		JOptionPane.showMessageDialog(this, msg, "Transmit", JOptionPane.INFORMATION_MESSAGE);
	}

	public void dumpRLL()
	{
		for(int i = 0; i < RLL.size(); ++i)
		{
			RungDef r = (RungDef) RLL.elementAt(i);
			System.out.println(new StringBuffer("Rung ").append(r.getRungNumber()).append(": ")
				.append(r.getComments()).toString());
			for(int k = 0; k < EPSTypes.MAXDEVICES + 1; ++k)
				System.out.println(new StringBuffer("   ").append(r.getDeviceDef(k)).toString());
		}
	}

	/**
	 * Lays the rungs down the page, one band each, drawn by EPSRung.printThis with the clip set
	 * to the band.
	 */
	public int print(Graphics g, PageFormat pf, int page)
	{
		int perPage = Math.max(1, (int) pf.getImageableHeight() / PRINT_BAND);
		int first = page * perPage;
		if(first >= rungs.size()) return NO_SUCH_PAGE;
		int width = (int) pf.getImageableWidth();
		for(int i = first; i < rungs.size() && i < first + perPage; ++i)
		{
			Graphics band = g.create();
			band.translate((int) pf.getImageableX(),
						   (int) pf.getImageableY() + (i - first) * PRINT_BAND);
			band.setClip(0, 0, width, PRINT_BAND);
			band.setColor(Color.black);
			((EPSRung) rungs.elementAt(i)).printThis(band);
			band.dispose();
		}
		return PAGE_EXISTS;
	}

	public EPSLadder(EPSDemo eps)
	{
		setLayout(new BorderLayout());
		rungPanel.setLayout(new BoxLayout(rungPanel, BoxLayout.Y_AXIS));
		add(rungPanel, BorderLayout.NORTH);
		deviceTable = new DeviceTable(this);
		Vector rll = new Vector();
		rll.addElement(new RungDef(1));
		setRLL(rll);
	}
}
