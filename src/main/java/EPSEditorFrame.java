/*
 * Hosts one ladder editor in a resizable internal frame, with the ladder in a scroll pane and a
 * status bar along the bottom. Activating the frame focuses the ladder, resumes the status bar's
 * step count and records this frame as the application's current document, while deactivating it
 * stops the count. saveCurrent serializes a header and then the ladder's rungs and device table
 * into one object stream, and xmitRLL pauses the step count while the ladder transmits.
 */
import java.awt.BorderLayout;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class EPSEditorFrame extends JInternalFrame 
									              implements InternalFrameListener 
	{

//---------------------------------------------------
// data
//---------------------------------------------------

// ----------------------------------------
// references to parent objects
// ----------------------------------------

	protected EPSDemo eps;
	/**
	 * Set once in the constructor, then handed to eps.doc on each activation.
	 */
	protected EPSEditorFrame thisFrame;
	/**
	 * The start and stop methods check this for null before using it.
	 */
	private StatusBar status;

// ----------------------------------------
// ladder diagram
// ----------------------------------------

	public EPSLadder ladder;

//---------------------------------------------------
// methods
//---------------------------------------------------

// ----------------------------------------
// InternalFrameListener interface
// ----------------------------------------

  public void internalFrameOpened(InternalFrameEvent e) {
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
  }

  public void internalFrameClosed(InternalFrameEvent e) {
  }

  public void internalFrameIconified(InternalFrameEvent e) {
  }

  public void internalFrameDeiconified(InternalFrameEvent e) {
  }

  /**
   * Runs each time this frame gains activation, so eps.doc always names the frame the user most
   * recently switched to.
   */
  public void internalFrameActivated(InternalFrameEvent e) {
    	ladder.requestFocus();
    	startStepCountThread();
    	eps.doc = thisFrame;
  }

  public void internalFrameDeactivated(InternalFrameEvent e) {
    stopStepCountThread();
  }

  public void stopStepCountThread() {
  	if (status != null) status.stopStepCount();
  }
  
  public void startStepCountThread() {
  	if (status != null) status.startStepCount();
  }

// ----------------------------------------
// Rung Management
// ----------------------------------------

// ------------------------------------------------------------
// saveCurrent() - writes the ladder and device table to a file
// ------------------------------------------------------------

  /**
   * Returns false, after telling the user why, when the file could not be written whole.
   */
  public boolean saveCurrent(String fName, JProgressBar bar) {
		FileOutputStream file = null;
		try {
				ObjectOutputStream outStream;
				file = new FileOutputStream(fName);
				outStream = new ObjectOutputStream(new BufferedOutputStream(file));

			// The stream order is a leading Integer 1, the PLC type, the rung data and then the
			// device table, so anything reading the file has to follow that same order.
			outStream.writeObject(new Integer(1));
			outStream.writeObject(new Integer(ladder.PLCType));
			ladder.saveRll(outStream,bar);
			ladder.saveDeviceTable(outStream,bar);

			outStream.flush();
			outStream.close();
			return true;

			} catch (IOException e) {
				// The exception message is shown so the user sees which step failed, for example a
				// missing directory or a full disk.
				JOptionPane.showMessageDialog(this, "Cannot save " + fName + ": " + e.getMessage(),
											  "Save", JOptionPane.ERROR_MESSAGE);
				return false;
		} finally {
			// Closing the file stream again after outStream.close() has no effect on a
			// FileOutputStream, but it still releases the file if the stream wrapper was never
			// created.
			try {
				if (file != null) file.close();
			} catch (IOException e) { }
		}

  }
  public void xmitRLL() { stopStepCountThread(); ladder.xmitRLL(); startStepCountThread(); }

  public void setPLCType(int type) {
  	// Any type other than the three listed falls through to default and leaves both the ladder and
  	// the status bar unchanged.
  	switch (type) {
  		default: break;
  		case EPSTypes.IP3416: case EPSTypes.IP1612:
  	  	case EPSTypes.IP99:
  		  	ladder.setPLCType(type);
  		  	status.setPLCType(); break;
  	}
  }

  public void dumpRLL() { ladder.dumpRLL(); }

// ----------------------------------------
// constructor()
// ----------------------------------------

  public EPSEditorFrame(EPSDemo eps) {

    this(eps, false);
    }

  public EPSEditorFrame(EPSDemo eps, boolean blank) 
  	{

    // The four flags make the frame resizable, closable, maximizable and iconifiable.
    super("Untitled", true, true, true, true);

		this.eps = eps;
    thisFrame = this;
    JPanel top = new JPanel();
    top.setBorder(new EmptyBorder(5,5,5,5));
    top.setLayout(new BorderLayout());
		
		ladder = new EPSLadder(eps);
		// Every new ladder starts as IP3416, which setPLCType can change later.
		ladder.PLCType = EPSTypes.IP3416;
		JScrollPane rllScroller = new JScrollPane(ladder);		
		top.add(rllScroller,BorderLayout.CENTER);
		status = new StatusBar(this);
		status.setPLCType();
    top.add(BorderLayout.SOUTH, status);

    setContentPane(top);
  	pack();
		addInternalFrameListener(this);
  	
  	}
  }
