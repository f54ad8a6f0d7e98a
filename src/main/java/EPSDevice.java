import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A device lays out its left branch, contact and right branch horizontally. Device 0 has no left
 * branch and devices numbered 5 and up have no right branch, so either branch field may be null.
 */
class EPSDevice extends JPanel implements MouseListener {
	// ------------------------------------------------------------
	// External Objects
	// ------------------------------------------------------------

	EPSLadder ladder;			// reference to the ladder diagram this device is on	

	// ------------------------------------------------------------
	// Devices
	// ------------------------------------------------------------

	protected DeviceDef deviceDef;
	public Contact cont;			// middle component
	public Branch brLeft;			// left component
	public Branch brRight;			// right component
	public Color unselectedColor;
	public boolean selected;

	// ------------------------------------------------------------
	// Globals
	// ------------------------------------------------------------
	
	protected EPSRung rung;

	// ------------------------------------------------------------
	// ladder object string (data)
	// ------------------------------------------------------------
	
	private String obj;

	/**
	 * Both branches get the full size and the contact gets what is left. The width is reduced in
	 * place on the passed Dimension, so the caller's object changes too.
	 */
	public void setPreferredSize(Dimension dim) {
		if (brLeft != null) brLeft.setPreferredSize(dim);
		if (brRight != null) {
			brRight.setPreferredSize(dim);
			// Each example here starts from a width of 100. With a right branch the contact gets
			// 70, without one it gets 85, and widths at or below the cutoff are left unchanged.
			if (dim.width > 30) { dim.width = dim.width - 30; }
		} else { if (dim.width > 15) {dim.width = dim.width - 15;}}
		cont.setPreferredSize(dim);
		cont.setSize(dim);
	}

	/**
	 * Passes a branch setting for the left or right side of this device on to the ladder
	 * and redraws that side.
	**/

	public void setBranch(int newBranch) {
		// Bits 4 to 11 pick the side: 0x0113 masks to 0x0110 and goes left, 0x0123 masks to 0x0120
		// and goes right. Any value that does not mask to 0x0110 is treated as a right setting.
		if ((newBranch & 0x0FF0) == 0x0110) { // Left side setting
			ladder.setLeftBranchOnDevice(rung.getRungNumber(),deviceDef.deviceNum, newBranch);
			if (brLeft != null) {
				brLeft.invalidate();
				brLeft.validate();
				brLeft.repaint();
			}
		} else { // Right side setting
			ladder.setRightBranchOnDevice(rung.getRungNumber(),deviceDef.deviceNum,newBranch);
			if (brRight != null) {
				brRight.invalidate();
				brRight.validate();
				brRight.repaint();
			}
		}

	}

	public String getDeviceType() { return deviceDef.deviceType; }
	public void setDeviceType(String Str) { deviceDef.deviceType = Str; }
	public String getDeviceContents() { return deviceDef.deviceContents; }
	public void setDeviceContents(String Str) { deviceDef.deviceContents = Str; }
	public int getContactType() { return deviceDef.contactType; }
	public void setDeviceDef(DeviceDef d) {
		deviceDef.setDeviceDef(d);
		cont.invalidate();
		if (brLeft != null) brLeft.invalidate();
		if (brRight != null) brRight.invalidate();
		// getRootPane() is null while the device is not in a window, so the relayout is skipped
		// then.
		try {
			getRootPane().getContentPane().validate();
			getRootPane().getContentPane().repaint();
		} catch (NullPointerException e0) { }
	}

	/**
	 * This function accepts a parameter representing the type of a new or modified device. Device
	 * types open an input dialog through inputDeviceInfo, branch types are passed to setBranch,
	 * and any other type clears the device and sets the new type.
	**/

	public DeviceDef setContactType(int newType) {
		switch (newType) {
			case EPSTypes.CONTACT:
			  case EPSTypes.NO_CONTACT:
			  case EPSTypes.NC_CONTACT:
			  case EPSTypes.PULSED_CONTACT:
			  case EPSTypes.COIL:
			  case EPSTypes.STRING_OUT:
			  case EPSTypes.ARITH_ENTRY: inputDeviceInfo(newType); break;
			// This clears the type but keeps the contents and the branch sizes, unlike the default
			// case.
			case EPSTypes.NO_CONTACT_RUNG:
				deviceDef.deviceType = "";
				deviceDef.contactType = newType;
				obj = "00000000";
				break;
			case EPSTypes.BR_LEFT:
			  case EPSTypes.BR_LEFT_CONT:
			  case EPSTypes.BR_LEFT_TERM:
			  case EPSTypes.BR_LEFT_NONE:
			  case EPSTypes.BR_LEFT_CONT_UP:
			  case EPSTypes.BR_LEFT_EMPTY:
			  case EPSTypes.BR_RIGHT:
			  case EPSTypes.BR_RIGHT_CONT:
			  case EPSTypes.BR_RIGHT_TERM:
			  case EPSTypes.BR_RIGHT_NONE:
			  case EPSTypes.BR_RIGHT_CONT_UP:
			case EPSTypes.BR_RIGHT_EMPTY: setBranch(newType); break;
			default: {
				deviceDef.deviceType = "";
				deviceDef.deviceContents = "";
				deviceDef.contactType = newType;
				// The branches are reset to the contact's size so the cleared device is redrawn at
				// the plain contact width.
				if (brLeft != null) { 
					brLeft.setPreferredSize(cont.getPreferredSize());
					brLeft.setSize(brLeft.getPreferredSize());
				}
				if (brRight != null) {
					brRight.setPreferredSize(cont.getPreferredSize());
					brRight.setSize(brRight.getPreferredSize());
				}
				cont.computeTotalDim();
				obj = "00000000";
			}
		}
		try {
			getRootPane().getContentPane().validate();
		} catch (NullPointerException e0) { }

		return deviceDef;
	}

	/**
	 * Applies a contact type like setContactType, but without opening the input dialog.
	**/
	
	public void setContactTypeWithNoPrompt(int newType) {
		switch (newType) {
			case EPSTypes.SUBROUTINE_COIL:
			  case EPSTypes.JUMP_COIL: {
			// obj is set before the numeric check, so it changes even when the method returns
			// early.
			obj = "XXXXXXXX";
			Integer value = null;
			// contents must be numeric, otherwise nothing more is done
			try {value = Integer.valueOf(deviceDef.deviceContents);}
			catch (NumberFormatException e) {return;}
			// A non-numeric content returns early, so computeTotalDim and the relayout below are
			// skipped.
			cont.computeTotalDim(); break;
		}
			case EPSTypes.BR_LEFT:
			  case EPSTypes.BR_LEFT_CONT:
			  case EPSTypes.BR_LEFT_TERM:
			  case EPSTypes.BR_LEFT_NONE:
			  case EPSTypes.BR_LEFT_CONT_UP:
			  case EPSTypes.BR_LEFT_EMPTY:
			  case EPSTypes.BR_RIGHT:
			  case EPSTypes.BR_RIGHT_CONT:
			  case EPSTypes.BR_RIGHT_TERM:
			  case EPSTypes.BR_RIGHT_NONE:
			  case EPSTypes.BR_RIGHT_CONT_UP:
			case EPSTypes.BR_RIGHT_EMPTY: 
				// The branch type is stored in deviceDef here before the ladder is told, which
				// setContactType does not do.
				if ((newType & 0x0FF0) == 0x0110) deviceDef.brLeftType = newType;
				else deviceDef.brRightType = newType;
				setBranch(newType); break;
			default: {
				cont.computeTotalDim(); break; 
			}
		}
		try {
			getRootPane().getContentPane().validate();
		} catch (NullPointerException e0) { }

	}

	public void inputDeviceInfo(int newType) {
		InputDeviceDialog d;
		boolean output = false;

		// A type of 0, as passed by mouseClicked, re-edits the device's current contact type.
		if (newType == 0) newType = deviceDef.contactType;
		// Devices numbered 5 and up get a dialog prefilled with the current contents as well as
		// the type.
		if (deviceDef.deviceNum >= 5) output = true;
			if (output) d = new InputDeviceDialog(ladder, deviceDef.deviceType, 
		                              deviceDef.deviceContents, newType);
			else d = new InputDeviceDialog(ladder, deviceDef.deviceType, newType);
		d.setLocationRelativeTo(this);
		d.show();
		// A cancelled dialog leaves the device unchanged.
		if (!d.getCloseType()) return;
		String s = d.getDeviceType();
		String s1= d.getContents();
		int type = d.getContactType();
		DeviceDef temp = new DeviceDef();
		temp.setDeviceDef(deviceDef); // In case of non validity, return back to current settings
		// Now modify temp as appropriate
		temp.contactType = type;
		if (s != null) temp.deviceType = s.toUpperCase();
		// Contents of type 0x0022 keep their case; all other contents are uppercased.
		if (temp.contactType != EPSTypes.STRING_OUT && s1 != null) s1 = s1.toUpperCase();
		temp.deviceContents = s1;
		boolean OK = false;
		// Only PLC types 0, 1 and 3 have a validator. For any other type OK stays false and the
		// edit is dropped.
		switch (ladder.PLCType) {
			case EPSTypes.IP3416: OK = IP3416Validate.validate(temp, this); break;
			case EPSTypes.IP1612: OK = IP1612Validate.validate(temp, this); break;
			case EPSTypes.IP99: OK = IP99Validate.validate(temp, this); break;
		}
		if (OK) deviceDef.setDeviceDef(temp);
		// The info lookup uses deviceDef, which holds the previous settings when validation
		// failed. An index outside the table leaves deviceInfo as it was. An analog device is looked
		// up by the table, which numbers it from the first analog input or output.
		DeviceRepresentation dev = new DeviceRepresentation(deviceDef.deviceType);
		try {
		switch (dev.deviceChar) {
			case 'X': deviceDef.deviceInfo = (String) ladder.deviceTable.XData.elementAt(dev.deviceNum); break;
			case 'Y': deviceDef.deviceInfo = (String) ladder.deviceTable.YData.elementAt(dev.deviceNum); break;
			case 'R': deviceDef.deviceInfo = (String) ladder.deviceTable.RData.elementAt(dev.deviceNum); break;
			case 'T': deviceDef.deviceInfo = (String) ladder.deviceTable.TData.elementAt(dev.deviceNum); break;
			case 'C': deviceDef.deviceInfo = (String) ladder.deviceTable.CData.elementAt(dev.deviceNum); break;
			case 'A': deviceDef.deviceInfo = ladder.deviceTable.getDeviceInfo(deviceDef.deviceType); break;
			case 'D': deviceDef.deviceInfo = (String) ladder.deviceTable.DData.elementAt(dev.deviceNum); break;
		}
		} catch (ArrayIndexOutOfBoundsException e) {}
		cont.computeTotalDim();
	}
	
	public void setObj(String p) { obj = p; }

  public void mouseEntered(MouseEvent e) { redispatch(e); } 
  public void mouseExited(MouseEvent e) { redispatch(e); }
  public void mousePressed(MouseEvent e) { redispatch(e); }
  public void mouseReleased(MouseEvent e) { redispatch(e); } 
  private void redispatch(MouseEvent e) {
  	// Mouse events are forwarded to the parent of the source component so the enclosing container
  	// also sees them.
  	e.getComponent().getParent().dispatchEvent(e); }

  public void mouseClicked(MouseEvent e) { redispatch(e); inputDeviceInfo(0); }

	public void setColor(Color c) {
	      cont.setBackColor(c);
		if (brLeft != null) brLeft.setBackColor(c);
		if (brRight != null) brRight.setBackColor(c);
		

	}

	public int getDeviceNumber() { return deviceDef.deviceNum; }

	// constructor for blank EPSDevice

  public EPSDevice(EPSRung r, int num, EPSLadder l) {
  	  	this(r, new DeviceDef(),num,l);
   }

	// ------------------------------------------------------------
	// constructor for EPSDevice containing a Contact
	// ------------------------------------------------------------

  public EPSDevice(EPSRung r, DeviceDef d, int num, EPSLadder l)
    {
    	ladder = l;
    	deviceDef = d;
    	rung = r;
    	// A null definition is replaced, and the given number always overrides deviceNum.
    	if (deviceDef == null) deviceDef = new DeviceDef();
    	deviceDef.deviceNum = num;
    	// PLC types 1 and 3 start with a 2-character object string; all others start with 8
    	// characters.
    	switch (ladder.PLCType) {
    		case EPSTypes.IP1612: obj = "00"; break;
    		case EPSTypes.IP99: obj = "00"; break;
    		default: obj = "00000000"; break;
    	}
    	// The background is captured before any selection colour is applied, so it can be restored
    	// later.
    	unselectedColor = getBackground();
    	setDoubleBuffered(true);
    	setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
      cont = new Contact(ladder, this);
      if (deviceDef.deviceNum > 0) {
      	brLeft = new Branch(0, cont.getContactDim(),this);
      	brLeft.setPreferredSize(cont.getPreferredSize());
      	add(brLeft);
      } else brLeft = null;
      this.add(cont);
	    if (deviceDef.deviceNum < 5) {
  	    	brRight = new Branch(1,cont.getContactDim(), this);
  	    	brRight.setPreferredSize(cont.getPreferredSize());
      	add(brRight);
      } else brRight = null;

      cont.computeTotalDim();

      this.addMouseListener(this);

    } // end constructor for EPSDevice
} // end class EPSDevice
