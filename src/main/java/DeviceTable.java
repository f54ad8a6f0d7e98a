/*
 * Keeps a per-PLC-type table of user nicknames for each device (X, Y, C, D, T, R and analog inputs
 * and outputs) and shows it in a modal dialog where the nicknames can be edited. Each device kind
 * has its own Vector of strings, sized by PLC type in setVectors and held at those sizes when the
 * window is activated. The buttons point the shared table model at one Vector through the data,
 * type and AMin fields. saveTable and loadTable stream all eight Vectors in one fixed order.
 * getDeviceInfo looks up a single nickname by device name.
 */
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The eight public Vectors are the only store of nicknames; data is just an alias for whichever
 * one the table is showing.
 */
class DeviceTable extends JDialog {
  public Vector XData=new Vector(),YData=new Vector(),CData=new Vector(),
	  DData=new Vector(),TData=new Vector(),RData=new Vector(),
	  AinData=new Vector(),AoutData=new Vector();
  Vector	data;
  private JTable	userTable;
  String	type;
  int           AMin;
  DeviceTable	deviceTable;
  final String	header[]={ " Device "," Nickname "};
  public JScrollPane scrollpane;
  public int PLCType;
  
  /**
   * Fills each Vector with max+1 single-space strings, so max is the highest device number, not a
   * count. For example, IP1612 gives 16 X, 12 Y, 32 C, 56 D, 32 T, 256 R, 4 Ain and 2 Aout
   * entries. These counts must match the setSize calls in the window listener.
   */
  private void setVectors() {
    int max;
    
    switch (PLCType) {
      case EPSTypes.IP1612:  max=15; break;
      case EPSTypes.IP99: max=8; break;
      default: max=33;
    }
    for (int i=0;i<=max;i++) XData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612: max=11; break;
      case EPSTypes.IP99: max=8; break;
      default: max=15;
    }
    for (int i=0;i<=max;i++) YData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612: max=31; break;
      case EPSTypes.IP99: max=31; break;
      default: max=31;
    }
    for (int i=0;i<=max;i++) CData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612: max=55; break;
      case EPSTypes.IP99: max=31; break;
      default: max=55;
    }
    for (int i=0;i<=max;i++) DData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612: max=31; break;
      case EPSTypes.IP99: max=31; break;
      default: max=31;
    }
    for (int i=0;i<=max;i++) TData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612: max=255; break;
      case EPSTypes.IP99: max=255; break;
      default: max=255;
    }
    for (int i=0;i<=max;i++) RData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612:  max=3; break;
      case EPSTypes.IP99: max=0; break;
      default: max=7;
    }
    for (int i=0;i<=max;i++) AinData.add(new String(" "));
    switch (PLCType) {
      case EPSTypes.IP1612:  max=1; break;
      case EPSTypes.IP99: max=0; break;
      default: max=3;
    }
    for (int i=0;i<=max;i++) AoutData.add(new String(" "));
    
  }
  
  /**
   * A write error reaches the caller, so a save that stopped part way is not taken for a whole one.
   */
  public void saveTable(ObjectOutputStream outStream,JProgressBar progress) throws IOException {
    // The progress maximum is the total element count, for example 34+16+32+56+32+256+8+4 = 438 on
    // the default type. It advances by one per element written.
    progress.setMaximum(XData.size()+YData.size()+CData.size()+DData.size()
    +TData.size()+RData.size()+AinData.size()+AoutData.size());
    int value=0;
    progress.setValue(value);
    
      // The stream format for each Vector, in the order X, Y, C, D, T, R, Ain, Aout, is an Integer
      // count followed by that many objects. loadTable reads back in exactly this order.
      outStream.writeObject(new Integer(XData.size()));
      for (int i=0;i<XData.size();i++) { outStream.writeObject(XData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(YData.size()));
      for (int i=0;i<YData.size();i++) { outStream.writeObject(YData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(CData.size()));
      for (int i=0;i<CData.size();i++) { outStream.writeObject(CData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(DData.size()));
      for (int i=0;i<DData.size();i++) { outStream.writeObject(DData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(TData.size()));
      for (int i=0;i<TData.size();i++) { outStream.writeObject(TData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(RData.size()));
      for (int i=0;i<RData.size();i++) { outStream.writeObject(RData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(AinData.size()));
      for (int i=0;i<AinData.size();i++) { outStream.writeObject(AinData.elementAt(i)); progress.setValue(++value); }
      outStream.writeObject(new Integer(AoutData.size()));
      for (int i=0;i<AoutData.size();i++) { outStream.writeObject(AoutData.elementAt(i)); progress.setValue(++value); }
  }
  
  /**
   * o is the first object, the X count, which the caller has already read from the stream. Loading
   * stops quietly at the first count that is not an Integer, the first element that is not a
   * String, or any read error. Vectors not yet reached keep their current strings.
   */
  public void loadTable(ObjectInputStream inStream,Object o) {
    Integer	in;
    int		size;
    
    try {
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        // Entries past this Vector's size are still read but dropped, so the stream stays aligned
        // with the next section when a file from a larger PLC type is loaded. A shorter saved list
        // leaves the remaining entries unchanged.
        if (i<XData.size()) XData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<YData.size()) YData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<CData.size()) CData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<DData.size()) DData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<TData.size()) TData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<RData.size()) RData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<AinData.size()) AinData.setElementAt(o,i);
      }
      o=inStream.readObject();
      if (!(o instanceof Integer)) return;
      in=(Integer) o;
      size=in.intValue();
      for (int i=0;i<size;i++) {
        o=inStream.readObject();
        if (!(o instanceof String)) return;
        if (i<AoutData.size()) AoutData.setElementAt(o,i);
      }
    }
    catch (IOException e) {
      return;
    } catch (ClassNotFoundException e1) {
      return;
    }
    catch (ClassCastException e2) {
      return;
    }
  }

  public String getDeviceInfo(String device){
    DeviceRepresentation	d;
    
    try {
      // A null name, an unknown device letter and an index outside the Vector all end up returning
      // a single space. A negative index also makes elementAt throw
      // ArrayIndexOutOfBoundsException, which is caught below.
      if (device==null) return " ";
      d=new DeviceRepresentation(device);
      switch (d.deviceChar) {
        case 'X':
          return (String) XData.elementAt(d.deviceNum);
        case 'Y':
          return (String) YData.elementAt(d.deviceNum);
        case 'C':
          return (String) CData.elementAt(d.deviceNum);
        case 'D':
          return (String) DData.elementAt(d.deviceNum);
        case 'T':
          return (String) TData.elementAt(d.deviceNum);
        case 'R':
          return (String) RData.elementAt(d.deviceNum);
        case 'A':
          // Analog devices share one letter, so the number alone decides between the input and
          // output lists. See analogData and analogIndex.
          return (String) analogData(d.deviceNum).elementAt(analogIndex(d.deviceNum));
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {}
    return " ";
  }
	
  // the first analog input number on this PLC type, as the Ain button shows it
  private int firstAin() {
    // These values must match AMin in the Ain button listener, or table labels and getDeviceInfo
    // lookups would disagree.
    return (PLCType==EPSTypes.IP1612) ? 12 : (PLCType==EPSTypes.IP99) ? 8 : 24;
  }

  /**
   * AinData or AoutData, whichever holds analog device A<num>.
   */
  Vector analogData(int num) {
    // A number is an input only if it falls within the AinData range starting at firstAin().
    // Anything else, above or below, is treated as an output. On the default type, A24 to A31 are
    // inputs, while A16 is an output.
    return (num>=firstAin() && num-firstAin()<AinData.size()) ? AinData : AoutData;
  }

  /**
   * The place of A<num> in analogData(num); the outputs start at the number the Aout button shows.
   */
  int analogIndex(int num) {
    // The output offsets, 10 on IP1612 and 16 otherwise, must match AMin in the Aout button
    // listener. For example, on IP1612 A11 maps to AoutData index 1, while A9 gives -1, which
    // getDeviceInfo turns into a blank.
    return (analogData(num)==AinData) ? num-firstAin() : num-((PLCType==EPSTypes.IP1612) ? 10 : 16);
  }

  public DeviceTable (EPSLadder l) {
    this(l.PLCType);
  }
  
  public DeviceTable (int PLCType) {
    JPanel p,main=new JPanel();
    Box b;
    final FontMetrics fM;
    JButton jB;
    int		j;
    TableColumn c;
    
    main.setLayout(new BoxLayout(main,BoxLayout.Y_AXIS));
    this.PLCType=PLCType;
    // The Vectors and data must be set up before the JTable is built, because the model reads data
    // for row counts and values.
    setVectors();
    data=XData;
    type="X";
    // Gives the anonymous listeners a direct reference to the dialog.
    deviceTable=this;
    
    p=new JPanel();
    
    userTable=new JTable(dataModel);

    fM=getFontMetrics(userTable.getTableHeader().getFont());
    // The Device column is fixed at 1.5 times the header text width. The Nickname column takes the
    // rest of the space, because of AUTO_RESIZE_LAST_COLUMN.
    j=(int) (fM.stringWidth(header[0])*1.5);
    c=userTable.getColumn(header[0]);
    c.setPreferredWidth(j);
    c.setMaxWidth(j);
    c.setMinWidth(j);

    userTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    scrollpane=new JScrollPane(userTable);
    p.add(scrollpane);
    
    main.add(p);
	
    // select the device type
    
    b=Box.createHorizontalBox();

    jB=new JButton("X");
    jB.setSelected(true);
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=XData;
			     type="X";
			     // The model fires no change event, so revalidate and repaint are what make the
			     // table redraw with the newly selected Vector.
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);

    jB=new JButton("Y");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=YData;
			     type="Y";
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);

    jB=new JButton("C");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=CData;
			     type="C";
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);

    jB=new JButton("D");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=DData;
			     type="D";
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);

    jB=new JButton("T");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=TData;
			     type="T";
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);

    jB=new JButton("R");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=RData;
			     type="R";
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);

    jB=new JButton("Ain");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=AinData;
			     // AMin is only read when type is "A". It shifts row numbers into device numbers,
			     // so row 0 shows A24 on the default type.
			     type="A";
			     // first analog device number shown in the table
			     switch (deviceTable.PLCType) {
			     	case EPSTypes.IP1612:  AMin=12; break;
			     	case EPSTypes.IP99: AMin=8; break;
			     	default: AMin=24;
				}
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);
    jB=new JButton("Aout");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     data=AoutData;
			     type="A";
			     switch (deviceTable.PLCType) {
			     	case EPSTypes.IP1612:  AMin=10; break;
			     	case EPSTypes.IP99: AMin=16; break;
			     	default: AMin=16;
				}
			     userTable.revalidate();
			     userTable.repaint();
			   }
			 });
    b.add(jB);
    b.add(Box.createHorizontalStrut(15));

    // the "close" button
    
    jB=new JButton("Close");
    jB.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			     // Hiding keeps every Vector intact, so the same dialog can be shown again with
			     // the edits still there. Because the dialog is modal, show blocks the caller
			     // until this runs.
			     deviceTable.hide();
			   }
			 });
    b.add(jB);
    main.add(b);

    getContentPane().add(main);
    setTitle("IP3416 User Look-up Table");
    setModal(true);
    setResizable(true);
    pack();
    
    // Each activation forces the Vectors back to the counts from setVectors. setSize drops extra
    // entries and pads missing ones with null.
    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        switch (deviceTable.PLCType) {
          case EPSTypes.IP1612:
            XData.setSize(16);YData.setSize(12);CData.setSize(32);DData.setSize(56);TData.setSize(32);RData.setSize(256);
	    AinData.setSize(4);AoutData.setSize(2);break;
          case EPSTypes.IP99:
            XData.setSize(9);YData.setSize(9);CData.setSize(32);DData.setSize(32);TData.setSize(32);RData.setSize(256);
	    AinData.setSize(1);AoutData.setSize(1);break;
          default:
            XData.setSize(34);YData.setSize(16);CData.setSize(32);DData.setSize(56);TData.setSize(32);RData.setSize(256);
	    AinData.setSize(8);AoutData.setSize(4);
	}
      }
    });
  }
  
  /**
   * The model is a field initializer, so it exists before the constructor body passes it to the
   * JTable.
   */
  TableModel	dataModel = new AbstractTableModel() {
    public int getColumnCount() {
      return header.length;
    }
    
    public int getRowCount() {
      // The row count follows whichever Vector the last button selected.
      return data.size(); 
    }

    public Object getValueAt(int row, int col) {
      if (col==0) {
        // Builds the Device label from the type letter and the row, offset by AMin for analog
        // devices. For example, Aout on IP1612 at row 1 gives "   A11".
        if (type.charAt(0)=='A')
      	  return new StringBuffer().append("   ").append(type).append(row+AMin).toString();
      	else
      	  return new StringBuffer().append("   ").append(type).append(row).toString();
      } else {
      	// The guard returns an empty string instead of throwing, which lets getColumnClass ask for
      	// row 0 even when the Vector is empty.
      	if (row>=data.size()||row<0) return "";
      	return (String) data.elementAt(row);
      }
    }

    public String getColumnName(int column) { 
      return header[column]; 
    }

    public Class getColumnClass(int c) {
      // Both columns produce Strings, so the class is String either way.
      return getValueAt(0, c).getClass();
    }
    
    public boolean isCellEditable(int row, int col) { 
      // Only the Nickname column is editable; device labels are derived and cannot be edited.
      if (col>0) return true;
      else return false;
    }    
    
    public void setValueAt(Object aValue, int row, int column) {
      if (!(aValue instanceof String)) return;
      String s=(String) aValue;
      // Edits are trimmed before they are stored, so a cleared cell holds an empty string rather
      // than the initial single space.
      data.setElementAt(s.trim(),row);
    }   
  };
}
