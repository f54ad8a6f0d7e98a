/*
 * Displays and edits one ladder-logic rung as a Swing panel, and draws the same rung on its own
 * for printing. The constructor builds a row with a zero-padded rung-number label and one
 * EPSDevice per slot, the coil last, and puts a read-only comment area above it. Edits from the
 * device components come back through setContactType and the delete methods, which write the new
 * device definition into the owning EPSLadder. A contact change is checked by the validator for
 * the ladder's PLC type and undone if the check fails. printThis ignores the Swing children and
 * paints comments, rung number, five contacts and the coil straight from rungDef.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class EPSRung extends JPanel
{
	/**
	 * Owning ladder: receives every device change, holds PLCType for validation and carries out
	 * branch deletions.
	 */
	EPSLadder		ladder;
	RungDef			rungDef;
	JLabel			rungLabel;
	Color			unselectedColor,selectedColor;
	/**
	 * One component per slot, MAXDEVICES + 1 long, with the coil at index MAXDEVICES; filled in
	 * the constructor and refreshed by setRungDef.
	 */
	EPSDevice      	devices[];
	Comments		comments;

	/**
	 * Print fonts: cF for comments and coil contents, rF for the rung number, dF for device type,
	 * dIF for device info, and oF for the large coil delimiters; the metrics come from this
	 * component when the field is set up.
	 */
	Font cF = new Font("Dialog", Font.PLAIN, 10);
	FontMetrics cM = getFontMetrics(cF);
	Font rF = new Font("Dialog", Font.BOLD, 13);
	FontMetrics rM = getFontMetrics(rF);

	Font dF = new Font("Dialog", Font.PLAIN, 11);
	FontMetrics dM = getFontMetrics(dF);

	Font dIF = new Font("Dialog", Font.BOLD, 11);

	Font oF = new Font("Dialog", Font.BOLD, 27);
	FontMetrics oM = getFontMetrics(oF);


	/**
	 * Stores the text in rungDef first, so getComments and printThis see it, then resizes the
	 * comment area to its preferred size and relays the panel out. Whitespace-only text still
	 * shows nothing, because Comments.isVisible reports false for it.
	 */
	public void setComments(String s)
	{
		rungDef.setComments(s);

		if(s.length() <= 0)
		{
			comments.setVisible(false);
		}
		else
		{
			comments.setVisible(true);
		}

		comments.setText(s);
		Dimension d = comments.getPreferredSize();
		comments.setSize(d);

		comments.invalidate();
		this.invalidate();
		this.repaint();
	}

	public String getComments()
	{
		return rungDef.getComments();
	}

	/**
	 * number indexes devices[], so it must be 0..MAXDEVICES; the coil is at index MAXDEVICES.
	 */
	public void setFocus(int number)
	{
		devices[number].setColor(selectedColor);
		this.invalidate();
		this.repaint();
	}

	/**
	 * Takes the same index range as setFocus and puts back the panel's original background color.
	 */
	public void unSetFocus(int number)
	{
		devices[number].setColor(unselectedColor);
		this.invalidate();
		this.repaint();
	}

	public RungDef getRungDef()
	{
		return rungDef;
	}

	/**
	 * A null definition is ignored. Otherwise each of the MAXDEVICES + 1 device components gets
	 * the matching definition from the new rung, coil included.
	 */
	public void setRungDef(RungDef rd)
	{
		if(rd == null) return;

		rungDef = rd;

		for(int i = 0; i < EPSTypes.MAXDEVICES + 1; ++i)
			devices[i].setDeviceDef( rungDef.getDeviceDef(i) );

		this.invalidate();
		this.repaint();
	}

	public int getRungNumber()
	{
		return rungDef.getRungNumber();
	}

	/**
	 * Does nothing when the number is unchanged; otherwise updates the label, then rungDef.
	 */
	public void setRungNumber(int number)
	{
		if(number == rungDef.getRungNumber()) return;

		String s;
		s = Integer.toString(number);
		// Pads with leading zeros to at least three digits, so 42 becomes "042   " with its
		// separating spaces, while 1234 is left as is.
		while(s.length() < 3)
			s = new StringBuffer("0").append(s).toString();

		rungLabel.setText( new StringBuffer().append(s).append("   ").toString() );
		rungDef.setRungNumber(number);
	}

	/**
	 * Applies the new type to the device component, stores the result in the ladder and then
	 * validates it. If validation fails, both the ladder and the device are set back to the
	 * definition held before the change.
	 */
	public void setContactType(int type, int selectedDevice)
	{
	    boolean OK = false;

		// Filled from the current definition before the device is changed, so there is a value to
		// restore on rejection.
		DeviceDef old = new DeviceDef();
		old.setDeviceDef(rungDef.getDeviceDef(selectedDevice));

		DeviceDef d = devices[selectedDevice].setContactType(type);

		ladder.setDeviceDef(rungDef.rungNumber - 1, d);  // +- 1

		// Only IP99, IP3416 and IP1612 have a validator here; any other PLCType leaves OK false,
		// so the change is rolled back.
		switch(ladder.PLCType)
		{
			case EPSTypes.IP99:
			{
				OK = IP99Validate.validate(d,devices[selectedDevice]);
				break;
			}
			case EPSTypes.IP3416:
			{
				OK = IP3416Validate.validate(d,devices[selectedDevice]);
				break;
			}
			case EPSTypes.IP1612:
			{
				OK = IP1612Validate.validate(d,devices[selectedDevice]);
				break;
			}

		}

		if(!OK)
		{
			// Set the "ladder" image of the rung device to the previous value
			ladder.setDeviceDef(rungDef.rungNumber - 1, old);  // +- 1

			// Set this devices image to the previous value
			devices[selectedDevice].setDeviceDef(old);
		}


	}

	/**
	 * Does nothing if the device has no left branch; otherwise the ladder removes it, given the
	 * rung number itself rather than rung number minus one.
	 */
	public void deleteLeftBranch(int selectedDevice)
	{
		DeviceDef old = new DeviceDef();
		old.setDeviceDef(rungDef.getDeviceDef(selectedDevice));

		if(old.brLeftType == EPSTypes.BR_LEFT_NONE) return;


		ladder.deleteLeftBranchOnDevice(rungDef.rungNumber, selectedDevice);
	}

	public void deleteRightBranch(int selectedDevice)
	{
		DeviceDef old = new DeviceDef();
		old.setDeviceDef(rungDef.getDeviceDef(selectedDevice));

		if(old.brRightType == EPSTypes.BR_RIGHT_NONE) return;


		ladder.deleteRightBranchOnDevice(rungDef.rungNumber, selectedDevice);
	}


	/**
	 * A NO_CONTACT_RUNG slot is left alone. Any other device becomes EMPTY_CONTACT, which is
	 * stored in the ladder without going through a validator.
	 */
	public void deleteContact(int selectedDevice)
	{
		DeviceDef old = new DeviceDef();
		old.setDeviceDef(rungDef.getDeviceDef(selectedDevice));

		if(old.contactType == EPSTypes.NO_CONTACT_RUNG) return;

		DeviceDef d = devices[selectedDevice].setContactType(EPSTypes.EMPTY_CONTACT);
		ladder.setDeviceDef(rungDef.rungNumber - 1, d);  // +- 1

	}


	/**
	 * Paints the rung inside the clip bounds of g: wrapped comment lines at the top, then a narrow
	 * column with the rung number, then five contact cells and a coil cell that reaches the right
	 * edge.
	 */
	public void printThis(Graphics g)
	{
		Rectangle bounds = g.getClipBounds();

		Rectangle cB = new Rectangle(bounds);

		g.setColor(Color.black);

		int i = 0;

		String s = getComments();

		if((s != null) && (s.length() > 0))
		{
			Rectangle2D commentBounds = cM.getStringBounds(s, g);

			// Wraps the comment by inserting newlines once the added character widths reach the
			// usable width (the bounds width less one maximum advance).
			if(commentBounds.getWidth() > bounds.width - cM.getMaxAdvance())
			{
				StringBuffer sB = new StringBuffer(s);

				int maxWidth = bounds.width - cM.getMaxAdvance();
				int linelen = 0;
				int lines = 0;
				for(int k = 0; k < s.length(); ++k)
				{
					linelen = linelen + cM.charWidth(s.charAt(k));
					if(linelen >= maxWidth)
					{
						linelen = cM.charWidth(s.charAt(k));
						// Adding lines to k allows for the newlines already inserted into sB.
						// Example: usable width 100 and characters 6 px wide, so the seventeenth
						// character reaches 102, a newline goes in before it, and the first line
						// keeps 16 characters (96 px).
						sB.insert(k + lines, '\n');
						lines = lines + 1;
					}
				}
				s = sB.toString();
			}

			// Newlines the text already had are honoured too; empty tokens are skipped, so blank
			// lines take no height.
			StringTokenizer st = new StringTokenizer(s, "\n", false);

			i = 1;
			try
			{
				s = st.nextToken();
			}
			catch (NoSuchElementException e)
			{
				// Only reached when the comment consists solely of newlines, so nothing visible
				// gets drawn.
				s = getComments();
			}

			g.setFont(cF);
			if(s.length() > 0)
			g.drawString(s,
					     bounds.x + cM.getMaxAdvance(),
					     bounds.y + cM.getAscent());

			while(st.hasMoreTokens())
			{
				i = i + 1;
				s = st.nextToken();
				// Line i has its baseline at i ascents below the top of the bounds.
				if(s.length() > 0)
					g.drawString(s,
								 bounds.x + cM.getMaxAdvance(),
								 bounds.y + ( cM.getAscent() * i ));
			}
		}

		// Drawing area moves below the comments by 1.25 ascents per line; with a 10 px ascent and
		// two lines it starts 25 px lower. Without comments i stays 0 and the full bounds are
		// used.
		if(i > 0)
		{
			cB.y = (int)(bounds.y + cM.getAscent() * i * 1.25);
			cB.height = bounds.height - (cB.y - bounds.y);
		}


		Rectangle rungNum = new Rectangle(cB);
		// The number column is half of one part in 7.25 of the width: 725 px wide gives 50 px.
		rungNum.width = (int)(cB.width * .5 / 7.25);

		g.setFont(rF);

		s = String.valueOf(rungDef.rungNumber);
		if(s.length() > 0)
			g.drawString(s,
						 rungNum.x + (cM.getMaxAdvance() / 2),
						 rungNum.y + (rungNum.height / 2) + (cM.getAscent() * i));

		cB.x = rungNum.x + rungNum.width;
		cB.width = cB.width - rungNum.width;


		// Each cell is a tenth of the full bounds width, measured from the end of the number
		// column. With 725 px the cells are 72 px, the contacts start at offsets 0 to 288 and the
		// coil at 360.
		int width = bounds.width / 10;
		int k;
		Rectangle rec = new Rectangle(0,
									  cB.y,
									  width,
									  cB.height);

		for(k = 0; k < 5; ++k)
		{
			rec.x = cB.x + (width * k);

			drawContact(g,
			            rec,
			            rungDef.getDeviceDef(k));
		}

		k = 5;
		rec.x = cB.x + (width * 5);
		// The coil takes whatever width is left up to the right edge of bounds.
		rec.width = bounds.x + bounds.width - rec.x;

		drawCoil(g,
				 rec,
				 rungDef.getDeviceDef(5));
	}

	/**
	 * Splits the cell into a left branch zone (the first 20%), a right branch zone (the last 20%)
	 * and a symbol area in the lower half of the middle 60%. The rung wire runs at three quarters
	 * of the cell height. For x = 0 and width 100, branch verticals fall at 10 and 90 and the
	 * symbol spans 20 to 80.
	 */
	private void drawContact(Graphics g, Rectangle rec, DeviceDef d)
	{
		int brL_end = (int)(rec.x + (rec.width * .20));
		int brL_mid = rec.x + ((brL_end - rec.x) / 2);
		int brR_beg = (int)(rec.x + (rec.width * .80));
		int brR_mid = (((rec.x + rec.width) - brR_beg) / 2) + brR_beg;
		int contact_y = rec.y + (rec.height / 2);
		int c_mid = rec.y + ((rec.height * 3) / 4);

		Rectangle cB = new Rectangle();

		cB.x = brL_end;
		cB.y = contact_y;
		cB.width = brR_beg - brL_end;
		cB.height = rec.height - (contact_y - rec.y);

		int y_mid;
		y_mid = cB.y + (cB.height / 2);

		int x_mid;
		x_mid = cB.x + (cB.width / 2);

		// The contact plates are inset 20% of the symbol height top and bottom, and lead wires of
		// 35% of the symbol width come in from each side.
		int h1 = (cB.height * 2) / 10;
		int w1 = (cB.width * 35) / 100;

		int dCWidth = cM.stringWidth(d.deviceContents);
		int fontMid = y_mid + (oM.getAscent() - oM.getDescent()) / 2;





		g.setColor(Color.black);

		if((d.deviceType != null) && (d.deviceType.length() > 0))
		{
			g.setFont(dF);
			g.drawString(d.deviceType, x_mid - (dM.stringWidth(d.deviceType) / 2), contact_y);
		}

		if((d.deviceInfo != null) && (d.deviceInfo.length() > 0))
		{
			g.setFont(dIF);
			String s = d.deviceInfo;
			int fWidth = dM.stringWidth(s);
			// Cuts the info text by the ratio of room to measured width, so 30 characters
			// measuring 120 px in 80 px of room keep 20.
			if(fWidth > brR_mid - brL_mid)
			{
				float len = (float)(brR_mid - brL_mid);
				len = len / (float)fWidth;
				len = len * (float)(d.deviceInfo.length());
				s = d.deviceInfo.substring(0, (int)len);
			}

			g.drawString(s,
						 x_mid - (dM.stringWidth(s) / 2),
						 (int)(contact_y
								- ((dM.getMaxAscent() +
									dM.getMaxDescent()) * 1.25))
						);


		}

		// BR_LEFT rises from the wire to the top of the cell. BR_LEFT_CONT adds the part below the
		// wire by falling through. BR_LEFT_TERM drops from the wire to the bottom, and
		// BR_LEFT_CONT_UP is a full vertical with no link to the wire. Any other value, such as
		// BR_LEFT_EMPTY, draws nothing on the left.
		switch(d.brLeftType)
		{
			case EPSTypes.BR_LEFT_CONT:
			{
				g.drawLine(brL_mid, rec.y + rec.height, brL_mid, c_mid);
				// go on down, and let BR_LEFT do it's thing
			}
			case EPSTypes.BR_LEFT:
			{
				g.drawLine(brL_end, c_mid, brL_mid, c_mid);
				g.drawLine(brL_mid, c_mid, brL_mid, rec.y);
				break;
			}
			case EPSTypes.BR_LEFT_TERM:
			{
				g.drawLine(brL_mid, c_mid, brL_mid, rec.y + rec.height);
				g.drawLine(rec.x, c_mid, brL_end, c_mid);
				break;
			}
			case EPSTypes.BR_LEFT_NONE:
			{
				g.drawLine(rec.x, c_mid, brL_end, c_mid);
				break;
			}
			case EPSTypes.BR_LEFT_CONT_UP:
			{
				g.drawLine(brL_mid, rec.y, brL_mid, rec.y + rec.height);
				break;
			}
		}

		switch(d.brRightType)
		{
			case EPSTypes.BR_RIGHT_CONT:
			{
				g.drawLine(brR_mid, rec.y + rec.height, brR_mid, c_mid);
				// go on down, and let BR_RIGHT do it's thing
			}
			case EPSTypes.BR_RIGHT:
			{
				g.drawLine(brR_beg, c_mid, brR_mid, c_mid);
				g.drawLine(brR_mid, c_mid, brR_mid, rec.y);
				break;
			}
			case EPSTypes.BR_RIGHT_TERM:
			{
				g.drawLine(brR_mid, c_mid, brR_mid, rec.y + rec.height);
				g.drawLine(brR_beg, c_mid, rec.x + rec.width, c_mid);
				break;
			}
			case EPSTypes.BR_RIGHT_NONE:
			{
				g.drawLine(brR_beg, c_mid, rec.x + rec.width, c_mid);
				break;
			}
			case EPSTypes.BR_RIGHT_CONT_UP:
			{
				g.drawLine(brR_mid, rec.y, brR_mid, rec.y + rec.height);
				break;
			}
		}


		// Normally open, normally closed and pulsed contacts share the two-plate symbol.
		// NO_CONTACT_RUNG leaves the area blank, and any other type is drawn as plain wire across
		// it.
		switch(d.contactType)
		{
			case EPSTypes.NO_CONTACT:
			case EPSTypes.NC_CONTACT:
			case EPSTypes.PULSED_CONTACT:
			{
				g.drawLine(cB.x, y_mid, cB.x + w1, y_mid);
				g.drawLine(cB.x + cB.width, y_mid, cB.x + cB.width - w1 + 1, y_mid);
				g.fillRect(cB.x + w1, cB.y + h1, 2, cB.height - (h1 * 2));
				g.fillRect(cB.x + cB.width - w1, cB.y + h1, 2, cB.height - (h1  * 2));

				// The slash is drawn twice, one pixel apart, to make it two pixels thick.
				if(d.contactType == EPSTypes.NC_CONTACT)
				{
					int x1 = cB.x + w1 - (w1 / 4);
					int x2 = cB.x + cB.width - w1 + (w1 / 4);
					g.drawLine(x1,
							   cB.y + cB.height - h1,
							   x2,
							   cB.y + h1);
					x1++;
					x2++;
					g.drawLine(x1,
							   cB.y + cB.height - h1,
							   x2,
							   cB.y + h1);
				}
				else if(d.contactType == EPSTypes.PULSED_CONTACT)
				{
					// Pulsed contacts add a doubled inverted V with its peak at the top centre of
					// the symbol.
					int x1 = cB.x + w1 + (w1 / 5);
					int x2 = cB.x + cB.width - w1 - (w1 / 5);
					g.drawLine(x_mid,
							   cB.y + h1,
							   x1,
							   y_mid);

					g.drawLine(x_mid,
							   cB.y + h1,
							   x2,
							   y_mid);

					g.drawLine(x_mid, cB.y + h1 + 1, x1, y_mid + 1);
					g.drawLine(x_mid, cB.y + h1 + 1, x2, y_mid + 1);

				}


				break;
			}
			case EPSTypes.NO_CONTACT_RUNG:
			{
				break;
			}
			default:
			{
				g.drawLine(cB.x, y_mid, cB.x + cB.width, y_mid);
				break;

			}
		}

	}

	/**
	 * Same left branch zone as drawContact, but a coil has no right branch zone, so its symbol
	 * area runs to the right edge of the cell. The delimiters, contents, info and type are all
	 * placed relative to the width of the contents.
	 */
	private void drawCoil(Graphics g, Rectangle rec, DeviceDef d)
	{
		int brL_end = (int)(rec.x + (rec.width * .20));
		int brL_mid = rec.x + ((brL_end - rec.x) / 2);
		int contact_y = rec.y + (rec.height / 2);
		int c_mid = rec.y + ((rec.height * 3) / 4);

		Rectangle cB = new Rectangle();

		cB.x = brL_end;
		cB.y = contact_y;
		cB.width = rec.width - (cB.x - rec.x);
		cB.height = rec.height - (contact_y - rec.y);

		g.setColor(Color.black);

		switch(d.brLeftType)
		{
			case EPSTypes.BR_LEFT_CONT:
			{
				g.drawLine(brL_mid, rec.y + rec.height, brL_mid, c_mid);
				// go on down, and let BR_LEFT do it's thing
			}
			case EPSTypes.BR_LEFT:
			{
				g.drawLine(brL_end, c_mid, brL_mid, c_mid);
				g.drawLine(brL_mid, c_mid, brL_mid, rec.y);
				break;
			}
			case EPSTypes.BR_LEFT_TERM:
			{
				g.drawLine(brL_mid, c_mid, brL_mid, rec.y + rec.height);
				g.drawLine(rec.x, c_mid, brL_end, c_mid);
				break;
			}
			case EPSTypes.BR_LEFT_NONE:
			{
				g.drawLine(rec.x, c_mid, brL_end, c_mid);
				break;
			}
			case EPSTypes.BR_LEFT_CONT_UP:
			{
				g.drawLine(brL_mid, rec.y, brL_mid, rec.y + rec.height);
				break;
			}
		}

		String startType = " ";
		String endType = " ";

		// Each coil type has its own pair of delimiters; any other type uses spaces, which keep
		// the same spacing arithmetic.
		switch(d.contactType)
		{
			case EPSTypes.SUBROUTINE_COIL:
			case EPSTypes.JUMP_COIL:
			case EPSTypes.COIL:
			{
				startType = "(";
				endType = ")";
				break;
			}
			case EPSTypes.ARITH_ENTRY:
			{
				startType = "[";
				endType = "]";
				break;
			}
			case EPSTypes.STRING_OUT:
			{
				startType = "\"";
				endType = "\"";
				break;
			}
		}

		Rectangle dCRec = new Rectangle();

		// Contents start after twice the width of the opening delimiter in the large font.
		dCRec.x = cB.x + (oM.stringWidth(startType) * 2);
		dCRec.width = cB.width - (oM.stringWidth(endType) * 2);
		dCRec.y = cB.y;
		dCRec.height = cB.height;

		int dCWidth = 0;

		// A null or empty deviceContents is replaced by a single space on the DeviceDef itself, so
		// the change stays with the definition.
		if(d.deviceContents == null) d.deviceContents = " ";

		if(d.deviceContents.length() > 0)
		{
			dCWidth = cM.stringWidth(d.deviceContents);
		}
		else
		{
			d.deviceContents = " ";
		}

		// Contents are treated as at least as wide as "00000", which keeps short coils from
		// shrinking.
		if(dCWidth < cM.stringWidth("00000"))
		{
			dCWidth = cM.stringWidth("00000");
		}

		int dCMid = 0;

		// Contents that don't fit are split after the first space, '-', '*', '+' or backslash at
		// or past the middle. The break character stays on the first line, and the scan stops once
		// the width reaches dCRec.width or at the end of the contents.
		if(dCWidth < (dCRec.width - (oM.stringWidth(endType))))
		{
			dCMid = dCRec.x + (dCWidth / 2);
			g.setFont(cF);
			g.drawString(d.deviceContents,
						 dCMid - (cM.stringWidth(d.deviceContents) / 2),
						 c_mid + ((cM.getAscent() - cM.getDescent()) / 2));

		}
		else
		{
			// Worked case: "AB+CD EF" starts the scan at index 4; 'D' is skipped and the space at
			// 5 stops it, leaving "AB+CD " and "EF".
			int mid = d.deviceContents.length() / 2;
			int width = cM.stringWidth(d.deviceContents.substring(0, mid));
			boolean done = false;

			// Look for a break character past the middle to split the contents onto two lines
			while((width < dCRec.width) && !done && (mid < d.deviceContents.length()))
			{
				switch(d.deviceContents.charAt(mid))
				{
					case ' ':
					case '-':
					case '*':
					case '+':
					case '\\':
					{
						done = true;
						break;
					}
				}

				width = width + cM.charWidth(d.deviceContents.charAt(mid));
				mid++;
			}

			// dCWidth becomes the width of the longer of the two lines; the closing delimiter and
			// the type text are placed from it.
			String s1 = d.deviceContents.substring(0, mid);
			String s2 = d.deviceContents.substring(mid);

			dCWidth = cM.stringWidth(s1);

			width = cM.stringWidth(s2);

			if(width > dCWidth) dCWidth = width;

			dCMid = dCRec.x + (dCWidth / 2);

			g.setFont(cF);

			g.drawString(s1,
						 dCMid - (cM.stringWidth(s1) / 2),
						 c_mid);

			// The second line sits one full line height below the first, whose baseline is on the
			// rung wire.
			g.drawString(s2,
						 dCMid - (cM.stringWidth(s2) / 2),
						 c_mid +
						 (cM.getMaxAscent() + cM.getMaxDescent()));
		}

		if((d.deviceInfo != null) && (d.deviceInfo.length() > 0))
		{
			g.setFont(dIF);
			g.drawString(d.deviceInfo,
						 cB.x,
						 (int)(contact_y
								- ((dM.getMaxAscent() +
									dM.getMaxDescent()) * 1.25))
						);
		}

		if((d.deviceType != null) && (d.deviceType.length() > 0))
		{
			g.setFont(dF);
			g.drawString(d.deviceType,
						 dCMid - (dM.stringWidth(d.deviceType) / 2),
						 contact_y
						);
		}



		int fontMid = cB.y + (cB.height / 2) + (oM.getAscent() - oM.getDescent()) / 2;

		g.setFont(oF);

		g.drawString(startType, cB.x, fontMid);
		// The closing delimiter goes one delimiter width past the end of the contents.
		g.drawString(endType, dCRec.x + dCWidth + oM.stringWidth(endType), fontMid);

	}

	/**
	 * Read-only, word-wrapped area for a rung's comments. It passes its mouse events to the
	 * containing rung, and a click opens an InputComments dialog whose text is saved through
	 * setComments.
	 */
	private static class Comments extends JTextArea implements MouseListener
	{
		private final EPSRung parentRung;

		/**
		 * Whitespace-only text makes the area invisible whatever setVisible last set.
		 */
		public boolean isVisible()
		{
			if(getText().trim().length() <= 0) return false;
			return super.isVisible();
		}

		/**
		 * Whitespace-only text gives a zero size, so the area takes no room in the vertical
		 * BoxLayout.
		 */
		public Dimension getPreferredSize()
		{
			if(getText().trim().length() <= 0) return new Dimension(0, 0);
			return super.getPreferredSize();
		}

		public void mouseEntered(MouseEvent e)
		{
			redispatch(e);
		}

		public void mouseExited(MouseEvent e)
		{
			redispatch(e);
		}

		public void mousePressed(MouseEvent e)
		{
			redispatch(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			redispatch(e);
		}

		/**
		 * The listener is registered on this component, so the parent is the EPSRung it was added
		 * to; the rung sees each event as if it had happened on itself.
		 */
		private void redispatch(MouseEvent e)
		{
			e.getComponent().getParent().dispatchEvent(e);
		}

		/**
		 * The event goes to the rung first, then the dialog opens with the current text. The text
		 * is stored only when getCloseType reports true.
		 */
		public void mouseClicked(MouseEvent e)
		{
	   		redispatch(e);
			InputComments iC = new InputComments(getText());

			iC.show();

			if(iC.getCloseType())
			{
				parentRung.setComments(iC.getText());
			}
		}

		/**
		 * Reports that it manages its own focus while staying out of focus traversal.
		 */
		public boolean isManagingFocus()
		{
			return true;
		}

		public boolean isFocusTraversable()
		{
			return false;
		}

		public Comments(EPSRung PR, String s)
		{
			super(s);
			parentRung = PR;
			setLineWrap(true);
			setWrapStyleWord(true);
			setEditable(false);
			setBackground(parentRung.unselectedColor);
			addMouseListener(this);
		}
	}

	/**
	 * Lays the comment area out above the row of label and devices, with the comment width matched
	 * to the row.
	 */
	public EPSRung(RungDef r, EPSLadder parent)
	{
		super();

		rungDef = r;

		this.ladder = parent;

		// The panel's default background serves both as the unfocused device color and as the
		// comment background.
		unselectedColor = getBackground();
		selectedColor = new Color(249,240,240);   // device focus color

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		rungLabel = new JLabel();
		String s;
		s = Integer.toString(rungDef.getRungNumber());
		int k = s.length();
		// Pads the rung number with leading zeros to three digits, so 7 shows as "007".
		while(k < 3)
		{
			s = new StringBuffer("0").append(s).toString();
			k = s.length();
		}
		rungLabel.setText( new StringBuffer().append(s).append("   ").toString() );


		devices = new EPSDevice[EPSTypes.MAXDEVICES + 1];  // +1 for the coil

		p.add(rungLabel);

		for(int i = 0; i < (EPSTypes.MAXDEVICES + 1); ++i)
		{
			devices[i] = new EPSDevice(this, rungDef.getDeviceDef(i), i, ladder);
			p.add(devices[i]);
		}

		comments = new Comments(this, r.getComments());

		Dimension d = comments.getPreferredSize();

		Dimension dd = p.getPreferredSize();

		// The comment area gets the device row's preferred width, so wrapped text lines up with
		// the rung.
		d.width = dd.width;

		if(comments.getText().equals("")) comments.setVisible(false);

		comments.setSize(d);

		// Both checks hide the area when the comment is empty; whitespace-only text is hidden by
		// Comments.isVisible.
		if(rungDef.getComments().length() <= 0) comments.setVisible(false);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(comments);
		this.add(p);


	}	// end of constructor
}
